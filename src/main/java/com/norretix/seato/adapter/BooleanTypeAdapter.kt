/*
 * A Gson adapter that turns any JSON token into a non-null Boolean. read chooses a branch from
 * peek(), and write emits false wherever the value is null.
 */
package com.norretix.seato.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

// 读取时把 null、空串和无法解析的值统一当作 false，数字也可以以字符串给出
class BooleanTypeAdapter : TypeAdapter<Boolean?>() {

    override fun read(reader: JsonReader?): Boolean {
        try {
            // A JSON number also reaches the else branch through nextString. So 1 and " TRUE "
            // both give true, while 1.0, 2 and "yes" all give false, because only the exact text
            // "1" or a case-free "true" counts.
            return when (reader?.peek()) {
                null -> false
                JsonToken.NULL -> {
                    reader.nextNull()
                    false
                }
                JsonToken.BOOLEAN -> reader.nextBoolean()
                else -> reader.nextString().trim().let { it == "1" || it.equals("true", true) }
            }
        } catch (e: IllegalStateException) {
            // An object or array is skipped whole, so the fields after it are still read.
            reader?.skipValue()
            return false
        }
    }

    override fun write(writer: JsonWriter?, value: Boolean?) {
        // A null field is written as false, so null and false cannot be told apart after a write
        // and read.
        writer?.value(value ?: false)
    }
}
