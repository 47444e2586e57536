package s4

/** A field's state while it gains and loses focus: whether it has focus and whether an update is pending. */
abstract class FieldController {
    var focused = false

    var pending = false

    /** Shows the field's state anew. */
    abstract fun refresh()

    abstract fun updateSelection(selected: Boolean)
}
