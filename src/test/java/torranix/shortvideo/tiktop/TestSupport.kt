package torranix.shortvideo.tiktop

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds: answers from other threads arrive as main-thread posts. */
fun waitUntil(seconds: Long = 10, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** The texts a user sees on [view]: every shown TextView's text, in layout order. */
fun visibleTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
    else -> emptyList()
}

/**
 * Starts the app's startup provider (its manifest's WorkManager initializer) as a device does at launch;
 * Robolectric creates manifest providers only on demand. WorkManager then lives for the whole JVM.
 */
fun startAppProviders() {
    if (WorkManagerImpl.getInstance() == null) {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "torranix.shortvideo.tiktop.androidx-startup")
    }
}
