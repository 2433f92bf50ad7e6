/*
 * Declares the Dagger component that wires the app together. It is built from an Application and
 * installs the network, database and per-ViewModel modules. It hands out the ViewModel factory,
 * the shared OkHttp client, and injectors for MainActivity and the playback service. The
 * per-ViewModel modules feed the class-name-keyed provider map that ViewModelFactory looks up, so
 * a ViewModel left out of this list cannot be created through it.
 */
package cn.ixtezo.anleapp.di

import android.app.Application
import android.content.Context
import cn.ixtezo.anleapp.MainActivity
import cn.ixtezo.anleapp.service.MusicPlaybackService_GeneratedInjector
import cn.ixtezo.anleapp.viewmodel.AllMusicViewModel_HiltModules
import cn.ixtezo.anleapp.viewmodel.AuthViewModel_HiltModules
import cn.ixtezo.anleapp.viewmodel.ChangePasswordViewModel_HiltModules
import cn.ixtezo.anleapp.viewmodel.CollectionViewModel_HiltModules
import cn.ixtezo.anleapp.viewmodel.CommentViewModel_HiltModules
import cn.ixtezo.anleapp.viewmodel.CookieSettingsViewModel_HiltModules
import cn.ixtezo.anleapp.viewmodel.EditProfileViewModel_HiltModules
import cn.ixtezo.anleapp.viewmodel.HomeViewModel_HiltModules
import cn.ixtezo.anleapp.viewmodel.OfflineViewModel_HiltModules
import cn.ixtezo.anleapp.viewmodel.PlayerViewModel_HiltModules
import cn.ixtezo.anleapp.viewmodel.PlaylistViewModel_HiltModules
import cn.ixtezo.anleapp.viewmodel.SearchViewModel_HiltModules
import cn.ixtezo.anleapp.viewmodel.SingerViewModel_HiltModules
import cn.ixtezo.anleapp.viewmodel.ThemeViewModel_HiltModules
import dagger.Binds
import dagger.BindsInstance
import dagger.Component
import dagger.Module
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton
import okhttp3.OkHttpClient

/**
 * 应用级依赖容器，由 IxteZoApp 在 onCreate 中创建
 */
@Singleton
@Component(
    modules = [
        AppComponent.ApplicationModule::class,
        NetworkModule::class,
        DatabaseModule::class,
        AllMusicViewModel_HiltModules.BindsModule::class, AllMusicViewModel_HiltModules.KeyModule::class,
        AuthViewModel_HiltModules.BindsModule::class, AuthViewModel_HiltModules.KeyModule::class,
        ChangePasswordViewModel_HiltModules.BindsModule::class, ChangePasswordViewModel_HiltModules.KeyModule::class,
        CollectionViewModel_HiltModules.BindsModule::class, CollectionViewModel_HiltModules.KeyModule::class,
        CommentViewModel_HiltModules.BindsModule::class, CommentViewModel_HiltModules.KeyModule::class,
        CookieSettingsViewModel_HiltModules.BindsModule::class, CookieSettingsViewModel_HiltModules.KeyModule::class,
        EditProfileViewModel_HiltModules.BindsModule::class, EditProfileViewModel_HiltModules.KeyModule::class,
        HomeViewModel_HiltModules.BindsModule::class, HomeViewModel_HiltModules.KeyModule::class,
        OfflineViewModel_HiltModules.BindsModule::class, OfflineViewModel_HiltModules.KeyModule::class,
        PlayerViewModel_HiltModules.BindsModule::class, PlayerViewModel_HiltModules.KeyModule::class,
        PlaylistViewModel_HiltModules.BindsModule::class, PlaylistViewModel_HiltModules.KeyModule::class,
        SearchViewModel_HiltModules.BindsModule::class, SearchViewModel_HiltModules.KeyModule::class,
        SingerViewModel_HiltModules.BindsModule::class, SingerViewModel_HiltModules.KeyModule::class,
        ThemeViewModel_HiltModules.BindsModule::class, ThemeViewModel_HiltModules.KeyModule::class,
    ]
)
/**
 * Extending the generated injector gives the component the injectMusicPlaybackService method that
 * the service calls in onCreate.
 */
interface AppComponent : MusicPlaybackService_GeneratedInjector {

    fun inject(activity: MainActivity)

    // Each call builds a new factory over the same provider map; ViewModel instances are cached by
    // their store owner, not here.
    fun viewModelFactory(): ViewModelFactory

    // Returns the @Singleton client that the Retrofit APIs also use, so callers outside injection
    // share its token and cache interceptors.
    fun okHttpClient(): OkHttpClient

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance application: Application): AppComponent
    }

    @Module
    interface ApplicationModule {
        /**
         * Binds rather than provides, so no new object is made: the Context is the Application
         * itself.
         */
        @Binds
        @ApplicationContext
        fun bindContext(application: Application): Context
    }
}
