package com.dordezo.vpnlite.utils

/**
 * Read-only wrapper; the value may be null when T is nullable.
 */
class ValueHolder<T>(private val value: T) {

    fun getValue() = value
}
