/*
 * Checks that the String, int, double and boolean adapters let Gson read loose server JSON. Nulls
 * and empty strings become defaults, numbers sent as strings are parsed, and a value of the wrong
 * shape falls back without stopping the rest of the object.
 */
package com.norretix.seato.adapter

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.norretix.seato.mvp.model.entity.HttpResultEntity
import com.norretix.seato.mvp.model.entity.UnpayCountEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TypeAdaptersTest {

    /**
     * Int, Double and Boolean are registered by primitive type because Kotlin non-null fields of
     * those types are Java primitives.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(String::class.java, NullableStringAdapter())
        .registerTypeAdapter(Int::class.javaPrimitiveType, IntTypeAdapter())
        .registerTypeAdapter(Double::class.javaPrimitiveType, DoubleTypeAdapter())
        .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanTypeAdapter())
        .create()

    @Test
    fun envelopeWithNullsAndNumbersAsStringsParses() {
        val json = """{"status":"succ","code":"200","msg":null,
            "data":{"total_num":"3","shipping_num":null,"truck_num":""}}"""
        val type = object : TypeToken<HttpResultEntity<UnpayCountEntity>>() {}.type
        val result: HttpResultEntity<UnpayCountEntity> = gson.fromJson(json, type)

        assertEquals(200, result.code)
        assertEquals("", result.msg)
        // "3" reads as 3, while null and an empty string both read as 0.
        assertEquals(UnpayCountEntity(3, 0, 0), result.data)
    }

    @Test
    fun unreadableValuesFallBackWithoutBreakingTheRest() {
        // Every default differs from its expected result, so each assertion shows the adapter
        // wrote the field.
        class Flags(var port: String = "x", var ids: Int = 1, var on: Boolean = true, var price: Double = 1.0, var count: Int = 1, var name: String = "x")
        val flags = gson.fromJson("""{"port":{"id":"1"},"ids":[1,2],"on":"1","price":"abc","count":true,"name":7}""", Flags::class.java)

        assertEquals("", flags.port)
        assertEquals(0, flags.ids)
        assertEquals(true, flags.on)
        assertEquals(0.0, flags.price, 0.0)
        assertEquals(1, flags.count)
        assertEquals("7", flags.name)
    }
}
