package app.network

import java.util.concurrent.locks.Lock

/**
 * Pairs a lock with the value it guards; this class itself never acquires or releases the lock.
 */
class LockedValue<L : Lock, T>(val lock: L, val value: T)
