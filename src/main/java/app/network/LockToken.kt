package app.network

/**
 * Holds nothing; it fills the value slot of the LockedValue that VpnApiClient's Retrofit setup
 * runs under.
 * value is a constructor parameter, not a property, so instances do not keep it.
 */
class LockToken(value: Int = 42)
