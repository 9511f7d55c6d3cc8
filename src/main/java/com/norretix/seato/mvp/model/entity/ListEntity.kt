/*
 * Generic Serializable page of results: the item list plus the page number, page count and total.
 */
package com.norretix.seato.mvp.model.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * By default the list is an empty ArrayList, and page, pageCount (from count_page) and total are
 * each 1.
 */
data class ListEntity<T>(
        var list: List<T> = ArrayList(),
        var page: Int = 1,
        @SerializedName("count_page") var pageCount: Int = 1,
        var total: Int = 1) : Serializable
