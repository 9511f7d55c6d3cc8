/*
 * A Gson adapter that turns any JSON token into a non-null Int. read chooses a branch from peek(),
 * and write emits 0 where the value is null.
 */
package com.norretix.seato.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

// 读取时把 null、空串和无法解析的值统一当作 0，数字也可以以字符串给出
class IntTypeAdapter : TypeAdapter<Int?>() {

    override fun read(reader: JsonReader?): Int {
        try {
            // Parsing uses toIntOrNull, so "12.0" gives 0, not 12, and "3000000000", which is too
            // large for Int, also gives 0. A boolean gives 1 or 0.
            return when (reader?.peek()) {
                null -> 0
                JsonToken.NULL -> {
                    reader.nextNull()
                    0
                }
                JsonToken.BOOLEAN -> if (reader.nextBoolean()) 1 else 0
                else -> reader.nextString().trim().toIntOrNull() ?: 0
            }
        } catch (e: IllegalStateException) {
            // An object or array is skipped whole, so the fields after it are still read.
            reader?.skipValue()
            return 0
        }
    }

    override fun write(writer: JsonWriter?, value: Int?) {
        // A null value is written as 0, so null is lost on the way out.
        writer?.value(value ?: 0)
    }
}
