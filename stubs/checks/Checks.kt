// Stand-in for Play-services' Preconditions.
package checks

object Checks {
    fun checkArgument(message: String, condition: Boolean) {
        require(condition) { message }
    }
}
