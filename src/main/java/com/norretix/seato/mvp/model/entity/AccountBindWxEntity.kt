/*
 * Same shape as the QQ record: a raw Int bind plus a nick string.
 */
package com.norretix.seato.mvp.model.entity

import java.io.Serializable

data class AccountBindWxEntity(var bind:Int,
                               var nick:String):Serializable
