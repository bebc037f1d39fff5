/*
 * Pairs a value with a lock; neither reference changes afterwards.
 */
package app.network

import java.util.concurrent.locks.Lock

class LockedValue<L : Lock, T>(private val lock: L, private val value: T) {

    fun getLock() = lock

    fun getValue() = value
}
