/*
 * Top bar action icons: search calls the navigation callback, and refresh calls refresh on the
 * home view model.
 */
package cn.ixtezo.anleapp.ui.screen.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

import cn.ixtezo.anleapp.viewmodel.HomeViewModel

/** 顶部栏右侧操作按钮 */
internal class HomeScreenTopBarActions(
    private val onNavigateToSearch: () -> Unit,
    private val viewModel: HomeViewModel
) {
    @Composable
    operator fun RowScope.invoke() {
        IconButton(onClick = onNavigateToSearch) {
            // The content descriptions are the labels that accessibility services announce,
            // because these icon buttons show no text.
            Icon(Icons.Default.Search, contentDescription = "搜索")
        }
        IconButton(onClick = { viewModel.refresh() }) {
            Icon(Icons.Default.Refresh, contentDescription = "刷新")
        }
    }
}
