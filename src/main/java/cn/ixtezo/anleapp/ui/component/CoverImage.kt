/*
 * Shows a song's cover by fetching its URL with the component's OkHttp client off the main thread
 * and decoding the bytes into a bitmap. A music-note icon shows while loading, on failure, or when
 * there is no URL.
 */
package cn.ixtezo.anleapp.ui.component

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import cn.ixtezo.anleapp.IxteZoApp
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.di.NetworkModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * 歌曲封面：经应用的 OkHttp 客户端加载（已缓存的封面直接读本地），没有封面时显示音符
 */
@Composable
fun CoverImage(music: Music, modifier: Modifier = Modifier) {
    val url = music.getCoverUrl(NetworkModule.SERVER_URL)
    val client = (LocalContext.current.applicationContext as IxteZoApp).component.okHttpClient()
    // Keyed on url, so a new cover URL restarts the load; an empty URL leaves the state unchanged.
    val bitmap by produceState<ImageBitmap?>(null, url) {
        if (url.isNotEmpty()) {
            value = withContext(Dispatchers.IO) {
                // Network and decode errors are swallowed into null, which shows the icon.
                runCatching {
                    // use closes the response whatever happens inside the block.
                    client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                        val bytes = response.body?.bytes()
                        if (response.isSuccessful && bytes != null) {
                            // decodeByteArray returns null for bytes that are not an image, which
                            // also leads to the icon.
                            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
                        } else null
                    }
                }.getOrNull()
            }
        }
    }
    Box(modifier.background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) {
        // Copied to a local so the delegated state can be smart-cast to non-null.
        val image = bitmap
        if (image != null) {
            Image(image, contentDescription = music.name, contentScale = ContentScale.Crop, modifier = Modifier.matchParentSize())
        } else {
            Icon(Icons.Default.MusicNote, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        }
    }
}
