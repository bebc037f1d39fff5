package app.async

/**
 * Has no members; it only carries the type parameter T.
 */
interface Marker<T>
