package com.galravex.lib.bean

/**
 * The parameters kept for a reserve domain's request.
 */
class ReserveDomainParameter
