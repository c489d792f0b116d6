package com.galravex.login.callback

/** Kept by SDKLoginManager.refreshToken for the game. */
interface RefreshTokenCallback
