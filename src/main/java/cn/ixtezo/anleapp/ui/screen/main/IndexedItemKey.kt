package cn.ixtezo.anleapp.ui.screen.main

/**
 * Maps a list index to the key computed from the index and the item at that position.
 */
internal class IndexedItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * items[index] throws IndexOutOfBoundsException when index is outside 0 until items.size.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
