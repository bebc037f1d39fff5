package com.dordezo.vpnlite.utils

import f.b.b_2
import f.b.e_2
import f.b.r
import f.b.u

object RxSchedulers {

    private object IoTransformer : u<Any, Any> {
        override fun a(upstream: r<Any>): r<Any> {
            val scheduler = f.b.c0.b_2.b()
            return upstream.b(scheduler).a(f.b.v.b.a_2.a())
        }
    }

    private object CompletableIoTransformer : e_2 {
        override fun a(upstream: b_2): b_2 {
            val scheduler = f.b.c0.b_2.b()
            return upstream.b(scheduler).a(f.b.v.b.a_2.a())
        }
    }

    /**
     * One shared object serves every T. Its code only passes the stream through two calls and
     * never touches items, so the unchecked cast holds.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getObservableTransformer(): u<T, T> = IoTransformer as u<T, T>

    fun getCompletableTransformer(): e_2 = CompletableIoTransformer

}
