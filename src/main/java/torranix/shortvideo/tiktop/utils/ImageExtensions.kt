/*
 * Loads an image from a URL into a shaped image view with Glide, center-cropped.
 */
package torranix.shortvideo.tiktop.utils

import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView

fun ShapeableImageView.loadCenterCropImageFromUrl(imageUrl: String?) {
    Glide.with(this)
        .load(imageUrl)
        .centerCrop()
        .into(this)
}
