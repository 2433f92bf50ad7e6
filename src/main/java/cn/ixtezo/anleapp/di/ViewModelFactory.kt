/*
 * Creates ViewModels from the component's provider map keyed by class name, and lets composables
 * fetch them through the application's component.
 */
package cn.ixtezo.anleapp.di

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.ixtezo.anleapp.IxteZoApp
import javax.inject.Inject
import javax.inject.Provider

/**
 * 按类名从依赖容器的 ViewModel 表中创建 ViewModel
 */
class ViewModelFactory @Inject constructor(
    private val providers: Map<String, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {
    /**
     * getValue throws NoSuchElementException for a class that is not registered. The cast relies
     * on each key's provider producing that same class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        providers.getValue(modelClass.name).get() as T
}

/**
 * 界面中取 ViewModel：按当前的 ViewModelStoreOwner（Activity 或导航目的地）缓存
 */
@Composable
inline fun <reified T : ViewModel> appViewModel(): T =
    viewModel(factory = (LocalContext.current.applicationContext as IxteZoApp).component.viewModelFactory())
