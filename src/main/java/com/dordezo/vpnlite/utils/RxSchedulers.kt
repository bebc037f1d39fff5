/*
 * Gives RxJava transformers that subscribe on the io scheduler and deliver results on the Android
 * main thread, for Single and Completable streams.
 */
package com.dordezo.vpnlite.utils

import io.reactivex.Completable
import io.reactivex.CompletableTransformer
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxSchedulers {

    /**
     * One shared instance, typed Any, serves every element type.
     */
    private object IoTransformer : SingleTransformer<Any, Any> {
        override fun apply(upstream: Single<Any>): Single<Any> {
            val scheduler = Schedulers.io()
            return upstream.subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread())
        }
    }

    private object CompletableIoTransformer : CompletableTransformer {
        override fun apply(upstream: Completable): Completable {
            val scheduler = Schedulers.io()
            return upstream.subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread())
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getSingleTransformer(): SingleTransformer<T, T> = IoTransformer as SingleTransformer<T, T>

    fun getCompletableTransformer(): CompletableTransformer = CompletableIoTransformer

}
