package com.galravex.cloudphone.view

/** A tip bubble's settings (the ball keeps none yet). */
class TipConfig
