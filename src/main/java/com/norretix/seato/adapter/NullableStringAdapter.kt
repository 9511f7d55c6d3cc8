/*
 * Gson string adapter that never hands back null: a JSON null and any value that cannot be read as
 * a string both become "". A null or empty value is written as "". read and write only pass
 * through to readString and writeString.
 */
package com.norretix.seato.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

// 读写时把 null 和空值统一当作空字符串
class NullableStringAdapter : TypeAdapter<String?>() {

    override fun read(reader: JsonReader?): String {
        return readString(reader)

    }

    override fun write(writer: JsonWriter?, value: String?) {
        writeString(writer, value)
    }

    fun readString(reader: JsonReader?): String {
        try {
            // A null token must be consumed with nextNull before returning, or the reader stays on
            // it and the next read fails.
            if (reader?.peek() == JsonToken.NULL) {
                reader?.nextNull()
                return ""
            }
            // A number token such as 12 comes back as "12". An object, array or boolean throws and
            // falls to the catch.
            return reader?.nextString() ?: ""
        } catch (e: IllegalStateException) {
            // An object or array is skipped whole, so the fields after it are still read.
            reader?.skipValue()
            return ""
        }
    }

    fun writeString(writer: JsonWriter?, s: String?) {
        writer?.value(if (s.isNullOrEmpty()) "" else s)
    }
}
