package com.galravex.customerservice.callback

/** What the customer-service page tells the app (through the pops' JS bridge). */
interface NewMsgCallback {
    fun sessionStopNotify()

    fun unReadMessageNum(num: Int)

    fun onHandleNewMsg(msgJson: String)
}
