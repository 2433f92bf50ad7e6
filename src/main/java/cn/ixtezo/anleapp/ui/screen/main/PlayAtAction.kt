/*
 * Binds a fixed index into a no-argument callback that calls playerViewModel.playAt.
 */
package cn.ixtezo.anleapp.ui.screen.main

import cn.ixtezo.anleapp.viewmodel.PlayerViewModel

/**
 * 播放指定索引歌曲
 */
internal class PlayAtAction(
    private val playerViewModel: PlayerViewModel,
    private val index: Int
) : () -> Unit {
    override fun invoke() = playerViewModel.playAt(index)
}
