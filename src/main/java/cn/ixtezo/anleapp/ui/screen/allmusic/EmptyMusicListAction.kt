/*
 * A callback that takes a list of Music and ignores it, for unused hooks.
 */
package cn.ixtezo.anleapp.ui.screen.allmusic

import cn.ixtezo.anleapp.data.model.Music

object EmptyMusicListAction : (List<Music>) -> Unit {
        override fun invoke(musics: List<Music>) {
        }
    }
