/*
 * WorkManager task that warms the player cache for the story URLs in its input data. Each URL is
 * opened through a cache-backed data source over HTTP, so the bytes read are stored in
 * MyApp.simpleCache as they pass. URLs are handled one after another, and a failure on one does
 * not stop the others.
 */
package torranix.shortvideo.tiktop.work

import android.content.Context
import android.net.Uri
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.util.Util
import torranix.shortvideo.tiktop.app.MyApp
import torranix.shortvideo.tiktop.utils.Constants
import torranix.shortvideo.tiktop.utils.logError
import java.io.IOException

/**
 * Reads the first PRE_CACHE_SIZE bytes of each story URL through the player cache, so a story starts from it.
 */
class PreCachingService(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {
        /**
         * 512 KiB, which is 524,288 bytes. A story shorter than this, such as a 5000-byte file, is
         * cached whole.
         */
        const val PRE_CACHE_SIZE = 512 * 1024L
    }

    override fun doWork(): Result {
        val cacheDataSourceFactory = CacheDataSourceFactory(
            MyApp.simpleCache,
            DefaultHttpDataSourceFactory(Util.getUserAgent(applicationContext, "exo"))
        )
        // With no URL array in the input, nothing is read and the work still succeeds.
        inputData.getStringArray(Constants.KEY_STORIES_LIST_DATA)?.forEach { url ->
            val dataSource = cacheDataSourceFactory.createDataSource()
            try {
                // Position 0, length PRE_CACHE_SIZE and no custom cache key, so only that first
                // range is requested.
                dataSource.open(DataSpec(Uri.parse(url), 0, PRE_CACHE_SIZE, null))
                val buffer = ByteArray(16 * 1024)
                // The loop only drains the source. Reading is what writes the bytes into the
                // cache, until -1 marks the end of the range.
                while (dataSource.read(buffer, 0, buffer.size) != -1) {
                }
            } catch (e: IOException) {
                // The failing URL is logged and skipped. The work still reports success, which the
                // profile pager test relies on when one file is missing.
                logError("preCacheVideo $url: ${e.message}")
            } finally {
                // Runs after every open attempt, including ones that threw.
                dataSource.close()
            }
        }
        return Result.success()
    }
}
