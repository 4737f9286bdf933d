/*
 * Binds the shared song list to rows showing name and formatted duration, previews a song on tap
 * and offers a use button on the row last tapped. Playback goes through the companion mediaPlayer
 * from MusicActivity, which this adapter stops, releases, nulls and replaces.
 * currentSelectedPosition marks the previewing row, and a full rebind after each tap moves the use
 * button there. Pressing use stops playback and hands the song's path and title to the
 * MediaInterface.
 */
package torranix.shortvideo.tiktop.camera

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import torranix.shortvideo.tiktop.R
import torranix.shortvideo.tiktop.camera.MusicActivity.Companion.mediaPlayer

class SdCardSongAdapter internal constructor(
    var context: Context,
    var mediaInterface: MediaInterface
) :
    RecyclerView.Adapter<SdCardSongAdapter.ViewHolder>() {
    /**
     * Released by MusicActivity.onDestroy; it is separate from the shared companion player.
     */
    var mp = MediaPlayer()
    /**
     * -1 means no row has been tapped yet, so no row shows the use button.
     */
    private var currentSelectedPosition = -1

    @SuppressLint("RecyclerView")
    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // This is the index just past the last slash, or 0 when there is no slash, so fileName
        // becomes the text after the final separator.
        val nameStart =
            MusicActivity.sdCardSongModels[position].songtitle.lastIndexOf("/") + 1
        val fileName = MusicActivity.sdCardSongModels[position].songtitle.substring(nameStart)
        holder.name.text = MusicActivity.sdCardSongModels[position].songtitle
        val duration = convertDuration(MusicActivity.sdCardSongModels[position].getduration)
        // Durations come from the media store in milliseconds.
        holder.duration.text = duration
        Log.d(
            "getname",
            "getname" + MusicActivity.sdCardSongModels[position].songtitle + "   " + fileName
        )

        holder.itemView.setOnClickListener {
            // Any existing player, playing or idle, is stopped and released first, so only one
            // song plays at a time; then the tapped song is loaded and started.
            if (mediaPlayer != null) {
                stopPlaying()
                // MediaPlayer.create returns an already prepared player, so start can follow at
                // once.
                mediaPlayer = MediaPlayer.create(
                    context,
                    Uri.parse(MusicActivity.sdCardSongModels[position].geturl)
                )
                // A song that the platform can't open gives no player: an idle one takes its place, as
                // when the screen opens, and nothing plays.
                if (mediaPlayer != null) mediaPlayer!!.start() else mediaPlayer = MediaPlayer()
                // Rebinding every row moves the use button to the tapped row and hides it on all
                // the others.
                currentSelectedPosition = position
                notifyDataSetChanged()
            } else if (mediaPlayer?.isPlaying == true) {
                if (currentSelectedPosition == position) {
                    stopPlaying()
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer = MediaPlayer.create(
                            context, Uri.parse(
                                MusicActivity.sdCardSongModels[position].geturl
                            )
                        )
                        mediaPlayer!!.start()
                        currentSelectedPosition = position
                        notifyDataSetChanged()
                    }
                }
            }
        }
        // Set on every bind so a recycled view never keeps the use button of another row.
        if (currentSelectedPosition == position) {
            holder. btn_use.visibility = View.VISIBLE
            // Tapping use stops playback before the chosen song is handed back through MediaData.
            holder.btn_use.setOnClickListener {
                stopPlaying()
                mediaInterface.MediaData(
                    MusicActivity.sdCardSongModels[position].geturl,
                    MusicActivity.sdCardSongModels[position].songtitle
                )
            }
        } else {
            holder.btn_use.visibility = View.GONE
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_sdsong, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return MusicActivity.sdCardSongModels.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.song_name)
        var duration: TextView = itemView.findViewById(R.id.music_duration)
        var li: LinearLayout
        var btn_use: Button
        var frame_layout: FrameLayout

        init {
            li = itemView.findViewById(R.id.linearLayout_selected)
            btn_use = itemView.findViewById(R.id.btn_use)
            frame_layout = itemView.findViewById(R.id.frame_layout)
        }
    }

    /**
     * Stopping and then releasing frees the player's native resources, and nulling the shared
     * field records that no player exists.
     */
    private fun stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    /**
     * Implemented by MusicActivity, which receives the chosen song's path and title.
     */
    interface MediaInterface {
        fun MediaData(songurl: String?, songname: String?)
    }

    companion object {
        /**
         * Splits milliseconds into hours, minutes and seconds by integer division; minutes are not
         * padded, while seconds show two digits, so 65,000 ms gives hour 0, minute 1 and seconds
         * 5, which is "1:05".
         */
        fun convertDuration(duration: Long): String? {
            val m_s: String? = null
            val hour: Long
            try {
                hour = duration / 3600000
            } catch (e: Exception) {
                e.printStackTrace()
                return m_s
            }
            val millisLeft = duration - 3600000 * hour
            val minute = millisLeft / 60000
            var formattedTime: String = minute.toString()
            val b: Boolean = formattedTime.equals(0)
            var second1 = "00"
            if (b) {
                formattedTime = "00"
            }
            // the remaining whole seconds, two digits
            val secondsLeft = ((millisLeft - minute * 60000) / 1000).toString().padStart(2, '0')
            // Seconds are below 60 once whole minutes are removed, so the padded string has
            // exactly two digits and is taken whole.
            if (secondsLeft.length >= 2) {
                second1 = secondsLeft.substring(0, 2)
            }
            // The hour is shown only when it is positive, so 3,725,000 ms gives "1:2:05" and
            // 125,000 ms gives "2:05".
            return if (hour > 0) {
                "$hour:$formattedTime:$second1"
            } else "$formattedTime:$second1"
        }
    }
}
