/*
 * Turns a platform code into its label, or returns the code itself when unmapped.
 */
package cn.ixtezo.anleapp.ui.screen.search

internal class PlatformLabelLookup(
    private val platformLabel: Map<String, String>
) : (String) -> String {
    override fun invoke(platform: String): String {
        return platformLabel[platform] ?: platform
    }
}
