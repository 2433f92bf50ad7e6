package cn.ixtezo.anleapp.ui.screen.home

/** 默认空回调 */
internal object HomeScreenEmptyAction : () -> Unit { override fun invoke() {} }
