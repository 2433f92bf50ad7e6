/*
 * Zero-argument callback that passes a fixed collection name to onSelectCollection.
 */
package cn.ixtezo.anleapp.ui.screen.allmusic

internal class SelectCollectionAction(
    private val onSelectCollection: (String) -> Unit,
    private val name: String
) : () -> Unit {
    override fun invoke() {
        onSelectCollection(name)
    }
}
