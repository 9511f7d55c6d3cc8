/*
 * A Gson adapter that turns any JSON token into a non-null Long. read chooses a branch from
 * peek(), and write emits 0 where the value is null.
 */
package com.norretix.seato.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

// 读取时把 null、空串和无法解析的值统一当作 0，数字也可以以字符串给出
class LongTypeAdapter : TypeAdapter<Long?>() {

    override fun read(reader: JsonReader?): Long {
        try {
            // Parsing uses toLongOrNull, so a fraction such as "1.5" gives 0.
            // "9223372036854775808", one past Long.MAX_VALUE, also gives 0 rather than wrapping. A
            // boolean gives 1 or 0.
            return when (reader?.peek()) {
                null -> 0L
                JsonToken.NULL -> {
                    reader.nextNull()
                    0L
                }
                JsonToken.BOOLEAN -> if (reader.nextBoolean()) 1L else 0L
                else -> reader.nextString().trim().toLongOrNull() ?: 0L
            }
        } catch (e: IllegalStateException) {
            // An object or array is skipped whole, so the fields after it are still read.
            reader?.skipValue()
            return 0L
        }
    }

    override fun write(writer: JsonWriter?, value: Long?) {
        // A null value is written as 0L, so it reads back as 0L.
        writer?.value(value ?: 0L)
    }
}
