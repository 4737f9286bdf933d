package torranix.shortvideo.tiktop.ui.main.activity

import android.app.Activity
import androidx.core.content.ContextCompat

/**
 * Sets the window's status bar color from a color resource id.
 */
fun Activity.changeStatusBarColor(colorRes: Int) {
    window.statusBarColor = ContextCompat.getColor(this, colorRes)
}
