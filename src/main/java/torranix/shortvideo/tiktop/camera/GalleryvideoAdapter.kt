/*
 * Shows video file paths as thumbnails loaded by Glide and opens the video cutter screen for
 * whichever item is tapped, passing that item's path along.
 */
package torranix.shortvideo.tiktop.camera

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import torranix.shortvideo.tiktop.R
import torranix.shortvideo.tiktop.ui.main.activity.VideocutterActivity

/**
 * videolist holds one path string per item, and its size is the item count; the caller owns the
 * list, so later changes need a notify call before they show.
 */
class GalleryvideoAdapter internal constructor(var context: Context, var videolist: ArrayList<String>) :
    RecyclerView.Adapter<GalleryvideoAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_thum: ImageView = itemView.findViewById(R.id.iv_galleryvideo_thum)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_galleryvideo, parent, false)
        )

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

         val video: String = videolist[position]
        // Glide decodes a frame of the video at this path as the thumbnail and cancels any earlier
        // load still bound to the recycled view.
        Glide.with(context).load(video ).into(holder.iv_thum)

        holder.iv_thum.setOnClickListener {
            val intent = Intent(context, VideocutterActivity::class.java)
            // The path travels under the "path" extra key, so the receiving screen must read that
            // same key.
            intent.putExtra("path",video)
            context .startActivity(intent)

        }


  }


    override fun getItemCount() = videolist.size

}
