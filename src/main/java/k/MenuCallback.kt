package k

/** Told when a menu closes and when a sub menu opens. */
interface MenuCallback {
    fun onCloseMenu(menu: MenuItem, allMenusAreClosing: Boolean)

    /** Returns true if the callback handled the opening. */
    fun onOpenSubMenu(menu: MenuItem): Boolean
}
