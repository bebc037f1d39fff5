package app.async

/**
 * Base of the screens' presenters; V is the view the presenter drives.
 */
interface BasePresenter<V> {
    /**
     * Hands the presenter its view; the screen calls it once it is created.
     */
    fun attachView(view: V)
}
