/*
 * Serializable data class wrapping one mutable id string, with equality based on id.
 */
package com.norretix.seato.mvp.model.entity

import java.io.Serializable

data class AddBankCardEntity(var id:String):Serializable
