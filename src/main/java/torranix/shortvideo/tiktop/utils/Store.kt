/*
 * Stores one boolean flag under the key "adsshow" in private shared preferences named after the
 * app's name string.
 */
package torranix.shortvideo.tiktop.utils

import android.content.Context
import android.content.SharedPreferences
import torranix.shortvideo.tiktop.R

class Store(context: Context)  {
    var context: Context? = null
    private val preferences =   context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);

    // Editor for Shared preferences
    private val editor = preferences.edit()
    fun putsplashads(issplash : Boolean?) {
        // The !! makes a null argument throw, so callers must pass a value.
        editor.putBoolean("adsshow", issplash!!)
        editor.apply()
    }

    /**
     * Reads false if the flag has never been written.
     */
    val issplashads :Boolean
        get() = preferences.getBoolean("adsshow", false)
   }
