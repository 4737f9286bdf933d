/*
 * Shows a list of story entries as thumbnail rows whose images Glide loads from each entry's
 * storyThumbUrl. A tap on a thumbnail is passed to the caller through the Imageclick callback,
 * with the index of that row. The list and callback are supplied at construction, and the adapter
 * only reads the list by position.
 */
package torranix.shortvideo.tiktop.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import torranix.shortvideo.tiktop.R
import torranix.shortvideo.tiktop.model.StoriesDataModel

class Profilevideo_Adapter(
    var context: Context,
    val dataList: List<StoriesDataModel>,
    var imageclick: Imageclick
) : RecyclerView.Adapter<Profilevideo_Adapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_video_image = itemView.findViewById<ImageView>(R.id.iv_video_thum)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_profile_video, parent, false)
        )
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val storiesuserdata = dataList[position]
        Glide.with(context)
            .load(storiesuserdata.storyThumbUrl)
            .into(holder.iv_video_image)

        holder.iv_video_image.setOnClickListener(object : View.OnClickListener {

            override fun onClick(p0: View?) {
              // Sends the position captured when this row was bound, so the caller can index the
              // same dataList with it.
              imageclick.onclick(position)

            }

        })
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The owner implements this to receive the index in dataList of the tapped thumbnail.
     */
    interface Imageclick {
        fun onclick(pos: Int)
    }
}
