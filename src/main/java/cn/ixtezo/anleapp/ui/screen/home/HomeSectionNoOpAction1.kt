package cn.ixtezo.anleapp.ui.screen.home

/**
 * Stateless singleton; invoking it has no effect and returns Unit.
 */
private object HomeSectionNoOpAction1 : () -> Unit {
    override fun invoke() {
        // Default section action: does nothing.
    }
}
