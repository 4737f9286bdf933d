/*
 * Small Kotlin extensions for text views, error logging under a class name tag, and compact number
 * formatting, which is passed on to Utility.
 */
package torranix.shortvideo.tiktop.utils

import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

fun AppCompatTextView.setTextOrHide(
    value : String ?= null
){
    // A null, empty or whitespace-only value sets GONE, so the view also gives up its layout
    // space.
    if(value.isNullOrBlank()){
        this.visibility = View.GONE
    }else{
        this.text = value
        this.visibility = View.VISIBLE
    }
}

fun <T> Class<in T>.logError(message : String){
    Log.e(this.name , message)
}

fun Any.logError(message : String){
    Log.e(this.javaClass.name , message)
}


fun Long.formatNumberAsReadableFormat() : String{
    return Utility.formatNumberAsNumberFormat(this)
}
