package app.async

/**
 * Base of the screens' view interfaces, tied to their presenter type T.
 * Has no members; it only carries the type parameter T.
 */
interface BaseView<T>
