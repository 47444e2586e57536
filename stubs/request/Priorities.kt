// Stand-in for Play-services' Priority check: only the PRIORITY_* constants are valid.
package request

object Priorities {
    fun validate(priority: Int) {
        require(priority == 100 || priority == 102 || priority == 104 || priority == 105) {
            "priority $priority must be a Priority.PRIORITY_* constant"
        }
    }
}
