/*
 * Shows the videos held in the shared BaseCameraActivity.allvideolist field in a three-column
 * grid, with a back control that acts like the system back button. The list is read when the
 * activity is created, so it must be filled before this screen opens; later changes are not
 * observed here.
 */
package torranix.shortvideo.tiktop.ui.main.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import torranix.shortvideo.tiktop.R
import torranix.shortvideo.tiktop.camera.BaseCameraActivity
import torranix.shortvideo.tiktop.camera.GalleryvideoAdapter

import androidx.appcompat.app.AppCompatActivity

class GalleryvideoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_galleryvideo)
        supportActionBar!!.hide()
        var galleryvideoAdapter = GalleryvideoAdapter(this, BaseCameraActivity.allvideolist)
        findViewById<RecyclerView>(R.id.rv_galleryvideo).layoutManager =
            GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rv_galleryvideo).adapter = galleryvideoAdapter

        findViewById<FrameLayout>(R.id.fm_video_back).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
    }
}
