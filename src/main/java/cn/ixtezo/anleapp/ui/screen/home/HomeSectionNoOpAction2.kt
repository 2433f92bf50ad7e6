package cn.ixtezo.anleapp.ui.screen.home

/**
 * Same no-op as HomeSectionNoOpAction1; invoking it changes no state.
 */
private object HomeSectionNoOpAction2 : () -> Unit {
    override fun invoke() {
        // Default section action: does nothing.
    }
}
