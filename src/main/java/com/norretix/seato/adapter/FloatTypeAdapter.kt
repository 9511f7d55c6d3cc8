/*
 * A Gson adapter that turns any JSON token into a non-null Float. read chooses a branch from
 * peek(), and write emits 0 where the value is null.
 */
package com.norretix.seato.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

// 读取时把 null、空串和无法解析的值统一当作 0，数字也可以以字符串给出
class FloatTypeAdapter : TypeAdapter<Float?>() {

    override fun read(reader: JsonReader?): Float {
        try {
            // true becomes 1f and false becomes 0f. Text is trimmed and then parsed, so " 1e3 "
            // gives 1000f, and an empty or malformed string gives 0f.
            return when (reader?.peek()) {
                null -> 0f
                JsonToken.NULL -> {
                    reader.nextNull()
                    0f
                }
                JsonToken.BOOLEAN -> if (reader.nextBoolean()) 1f else 0f
                else -> reader.nextString().trim().toFloatOrNull() ?: 0f
            }
        } catch (e: IllegalStateException) {
            // An object or array is skipped whole, so the fields after it are still read.
            reader?.skipValue()
            return 0f
        }
    }

    override fun write(writer: JsonWriter?, value: Float?) {
        // A null value goes out as 0f, so after a round trip it cannot be told apart from a real
        // zero.
        writer?.value(value ?: 0f)
    }
}
