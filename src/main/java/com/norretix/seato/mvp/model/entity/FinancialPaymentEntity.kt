/*
 * Serializable record of an id, uid and name, with no phone field.
 */
package com.norretix.seato.mvp.model.entity

import java.io.Serializable

data class FinancialPaymentEntity(var id: String, var uid: String, var name: String): Serializable
