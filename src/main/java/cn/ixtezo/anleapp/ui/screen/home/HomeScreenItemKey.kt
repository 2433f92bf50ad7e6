/*
 * Maps a list index to the key of the item there.
 */
package cn.ixtezo.anleapp.ui.screen.home

/** 按下标取列表项并计算其 key */
internal class HomeScreenItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
