/*
 * Shows the terms and conditions string as the whole screen, using a plain TextView built in code
 * without any layout file.
 */
package torranix.shortvideo.tiktop.ui.main.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import torranix.shortvideo.tiktop.R

class Terms_condition : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.terms_condition_text) })
    }
}
