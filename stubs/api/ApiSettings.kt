// Stand-in for Play-services' GoogleApi.Settings.DEFAULT_SETTINGS.
package api

class ApiSettings private constructor() {
    companion object {
        @JvmField
        val defaults = ApiSettings()
    }
}
