/*
 * Lists the device's music files from the media store and returns the one the user picks to the
 * calling screen. onCreate fills the shared song list before the adapter is attached, and the
 * adapter reads that list and the shared player straight from the companion object. A chosen song
 * comes back through MediaData, which sets the result and closes the screen, and onDestroy then
 * releases the players.
 */
package torranix.shortvideo.tiktop.camera

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.provider.MediaStore
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import torranix.shortvideo.tiktop.R

class MusicActivity : AppCompatActivity(), SdCardSongAdapter.MediaInterface {
    var sdCardSongAdapter: SdCardSongAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music)
        supportActionBar!!.hide()
        // An idle player so that the adapter's first tap, which only checks that this is non-null,
        // can stop it and start a song.
        mediaPlayer = MediaPlayer()
        // Must run before the adapter is created, since getItemCount reads the list this fills.
        GetAllMediaMp3Files()
        val fm_music_back = findViewById<FrameLayout>(R.id.fm_music_back)
        fm_music_back.setOnClickListener {
            onBackPressed() }

        findViewById<RecyclerView>(R.id.local_music_recycler).layoutManager =
            LinearLayoutManager(this)
        sdCardSongAdapter = SdCardSongAdapter(this, this)
        findViewById<RecyclerView>(R.id.local_music_recycler).adapter = sdCardSongAdapter
    }

    fun GetAllMediaMp3Files() {
        // Cleared first because the list is static, so reopening the screen would otherwise append
        // the same songs again.
        sdCardSongModels.clear()
        val mediaColumns = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION

        )
        // Keeps only rows the media store flags as music.
        var select = MediaStore.Audio.Media.IS_MUSIC + " != 0"
        val musicCursor = contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaColumns,
            select, null, MediaStore.Audio.Media.TITLE + " ASC"
        )

        if (musicCursor != null && musicCursor.moveToFirst()) {
            val titleColumn = musicCursor
                .getColumnIndex(MediaStore.Audio.Media.TITLE)
            val pathColumn = musicCursor
                .getColumnIndex(MediaStore.Audio.Media.DATA)

            var getname: String
            var geturl: String
            var getduration: Long
            do {
                // Columns are read by their place in mediaColumns: 4 is DISPLAY_NAME, 3 is DATA
                // and 5 is DURATION in milliseconds, so the stored title is the file's display
                // name.
                getname = musicCursor.getString(4)
                geturl = musicCursor.getString(3)
                getduration = musicCursor.getLong(5)
                sdCardSongModels.add(SdCardSongModel(getname, geturl, getduration))
            } while (musicCursor.moveToNext())

        }
        musicCursor?.close()

    }

    class SdCardSongModel internal constructor(
        var songtitle: String,
        var geturl: String,
        var getduration: Long
    )

    companion object {
        var sdCardSongModels = ArrayList<SdCardSongModel>()
        var mediaPlayer: MediaPlayer? = null
    }

    override fun MediaData(songurl: String?, songname: String?) {
        val intent = Intent()
        intent.putExtra("path", songurl)
        intent.putExtra("musicname", songname)
        // Result code 500, with the path under "path" and the name under "musicname".
        setResult(500, intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is stopped and released here; it stays assigned in the companion object.
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
        }
        sdCardSongAdapter?.mp?.release()
    }

}
