package cn.ixtezo.anleapp.ui.screen.home

import cn.ixtezo.anleapp.data.model.Music

/** 音乐列表的默认空回调 */
internal object HomeScreenEmptyMusicListAction : (List<Music>) -> Unit { override fun invoke(it: List<Music>) {} }
