package cn.ixtezo.anleapp.ui.screen.search

internal class PlatformLabelLookup(
    private val platformLabel: Map<String, String>
) : (String) -> CharSequence {
    override fun invoke(platform: String): CharSequence {
        // Unknown platforms fall back to their raw identifier as the label.
        return platformLabel[platform] ?: platform
    }
}
