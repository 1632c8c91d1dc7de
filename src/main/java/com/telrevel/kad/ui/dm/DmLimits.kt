/*
 * Holds one conversation's send and request counters against their caps, and derives whether
 * messaging, number requests and the share prompt are available.
 */
package com.telrevel.kad.ui.dm

data class DmLimits(
    val myMessageCount: Int = 0,
    val myRequestCount: Int = 0,
    val partnerRequestCount: Int = 0,
    val hasSharedNumber: Boolean = false,
    val messageLimit: Int = 10,
    val requestLimit: Int = 2
) {
    val canSendMessage get() = myMessageCount < messageLimit
    val canRequestNumber get() = myRequestCount < requestLimit
    val shouldShowShareNumber get() = partnerRequestCount > 0 && !hasSharedNumber
}
