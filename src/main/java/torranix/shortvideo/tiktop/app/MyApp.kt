/*
 * Publishes the application context and one ExoPlayer disk cache through companion fields, so
 * other code can reach them statically once onCreate has run.
 */
package torranix.shortvideo.tiktop.app

import android.app.Application
import android.content.Context
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class MyApp:  Hilt_MyApp() {

    override fun onCreate() {
        super.onCreate()


        context = this
        // 90 * 1024 * 1024 = 94,371,840 bytes; past that size the least recently used cached media
        // is evicted first.
        val evictor= LeastRecentlyUsedCacheEvictor(90 *1024 * 1024)
        val exoplayerDatabaseProvider = ExoDatabaseProvider(context!!)
        if (simpleCache== null){
            simpleCache= SimpleCache(cacheDir,evictor,exoplayerDatabaseProvider)
        }
    }

    companion object {
        var simpleCache : SimpleCache ?= null
        var context : Context? = null


    }
}
