package app.network

/**
 * value is a constructor parameter, not a property, so instances do not keep it.
 */
class IntDefaults(value: Int = 42)
