/*
 * Wraps one read-only value of any type, null included, in an object that can be passed or stored
 * in place of the bare value.
 */
package com.dordezo.vpnlite.utils

class ValueHolder<T>(val value: T)
