/*
 * Zero-argument callback that forwards the new collection name, skipping names that are empty or
 * all whitespace.
 */
package cn.ixtezo.anleapp.ui.screen.allmusic

internal class CreateCollectionAction(
    private val newCollectionName: String,
    private val onSelectCollection: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (newCollectionName.isNotBlank()) {
            onSelectCollection(newCollectionName)
        }
    }
}
