/*
 * A reusable callback that does nothing, for parameters that require a () -> Unit.
 */
package cn.ixtezo.anleapp.ui.screen.allmusic

object EmptyAction : () -> Unit {
        override fun invoke() {}
    }
