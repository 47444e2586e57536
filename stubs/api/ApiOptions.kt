// Stand-in for Play-services' Api.ApiOptions.NoOptions.
package api

class ApiOptions private constructor() {
    companion object {
        @JvmField
        val none = ApiOptions()
    }
}
