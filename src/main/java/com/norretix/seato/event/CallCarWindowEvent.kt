/*
 * Immutable event pairing an optional order id with a show flag.
 */
package com.norretix.seato.event

data class CallCarWindowEvent(val orderId:String?,val isShow:Boolean)
