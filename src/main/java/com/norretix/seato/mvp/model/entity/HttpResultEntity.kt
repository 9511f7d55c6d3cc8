/*
 * Generic response wrapper with a status, an Int code, a message and a typed data payload.
 */
package com.norretix.seato.mvp.model.entity

import java.io.Serializable

/**
 * status is declared nullable, and msg defaults to an empty string.
 */
data class HttpResultEntity<T>(var status: String?, var code: Int, var msg: String = "", var data: T) : Serializable
