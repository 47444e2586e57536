package s4

/** A selection that is shown as [updateSelection] sets it and worked out anew by [currentSelection]. */
interface SelectionController {
    fun updateSelection(selected: Boolean)

    fun currentSelection(): Boolean
}
