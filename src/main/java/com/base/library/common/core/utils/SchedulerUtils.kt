/*
 * Provides one reusable transformer for compose(). Subscription work moves to the io pool, and
 * every item, error and completion is then handed to the Android main looper.
 */
package com.base.library.common.core.utils

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Runs the request on the io scheduler and delivers its result on the main thread.
 */
object SchedulerUtils {
    fun <T> ioToMain(): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
