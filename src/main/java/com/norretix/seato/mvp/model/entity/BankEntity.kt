/*
 * Holds a bank's id, name and code as a Serializable record.
 */
package com.norretix.seato.mvp.model.entity

import java.io.Serializable

data class BankEntity(
        var id: String,
        var name: String,
        var code: String
): Serializable
