package app.async

/**
 * Basic callback interface for results.
 */
interface ResultCallback<T> {
    /**
     * Receives the result of type T once it is available.
     */
    fun onResult(result: T)
}
