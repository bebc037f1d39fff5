package app.callbacks

/**
 * Simple progress listener.
 */
interface ProgressListener {
    /**
     * The range of progress is set by whoever reports it.
     */
    fun onProgress(progress: Int)
}
