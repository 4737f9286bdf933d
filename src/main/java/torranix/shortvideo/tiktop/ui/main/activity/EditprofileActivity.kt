/*
 * Lets the user edit first name, last name and username, prefilled from the launching intent's
 * extras, and sends the changes to the server. On submit, all three fields must be non-empty. A
 * POST then carries the email from MainActivity.emailid and the three values as URL-encoded query
 * parameters, and the screen closes once a JSON response arrives. If the request fails, the error
 * is logged and shown as a toast, and the form stays open for another try.
 */
package torranix.shortvideo.tiktop.ui.main.activity

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener

import com.google.android.material.imageview.ShapeableImageView

import torranix.shortvideo.tiktop.R
import torranix.shortvideo.tiktop.utils.Constants
import torranix.shortvideo.tiktop.utils.loadCenterCropImageFromUrl

import org.json.JSONObject

class EditprofileActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        // Hides the action bar; the !! throws if the theme provides none.
        supportActionBar!!.hide()
        var profilepic = findViewById<ShapeableImageView>(R.id.iv_profile_edit)
        profilepic.loadCenterCropImageFromUrl(
            intent.getStringExtra("profile_pic")
        )


        var et_firstname = findViewById<EditText>(R.id.et_firstname)
        et_firstname.setText(intent.getStringExtra("firstname"))
        var et_lastname = findViewById<EditText>(R.id.et_lastname)
        et_lastname.setText(intent.getStringExtra("lastname"))
        var et_username = findViewById<EditText>(R.id.et_username)
        // The username extra must be present, or the !! throws. Every @ is stripped so the name is
        // edited without it; for example, "@abc" becomes "abc".
        et_username.setText(intent.getStringExtra("username")!!.replace("@", ""))
        var tv_emailid = findViewById<TextView>(R.id.tv_email)
        // The email is shown as plain text, not as an editable field, and is the same value the
        // submit request sends as the email parameter.
        tv_emailid.setText(MainActivity.emailid)
        findViewById<Button>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only length is checked, so a field holding nothing but spaces still passes.
                if (findViewById<EditText>(R.id.et_firstname).text.length != 0 && findViewById<EditText>(
                        R.id.et_lastname
                    ).text.length != 0
                    && findViewById<EditText>(R.id.et_username).text.length != 0
                ) {
                    // Each value goes through Uri.encode so that spaces, & or = in user input
                    // cannot break up the query string; for example, "a b" is sent as a%20b.
                    AndroidNetworking.post(Constants.SERVER_URL + "/editprofile?email=" + Uri.encode(MainActivity.emailid) + "&firstname=" + Uri.encode(findViewById<EditText>(
                        R.id.et_firstname
                    ).text.toString()) + "&lastname=" + Uri.encode(findViewById<EditText>(R.id.et_lastname).text.toString()) + "&username=" + Uri.encode(findViewById<EditText>(
                        R.id.et_username
                    ).text.toString())
                    )
                        .setTag("test")
                        .setPriority(Priority.LOW)
                        .build()
                        .getAsJSONObject(object : JSONObjectRequestListener {
                            override fun onResponse(response: JSONObject?) {
                                // Any successful JSON response closes the screen; the response
                                // body is not inspected.
                                finish()
                            }

                            override fun onError(anError: ANError?) {

                                // The !! assumes the networking library always passes an error
                                // object to this callback.
                                Log.e("error", "" + anError!!.message)
                                Toast.makeText(
                                    this@EditprofileActivity,
                                    "Profile update failed",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        })

                } else {
                    Toast.makeText(
                        this@EditprofileActivity,
                        "Please fill all fields",
                        Toast.LENGTH_SHORT
                    ).show()

                }
            }


        })

        // The back control in the layout triggers the same action as the system back button.
        findViewById<FrameLayout>(R.id.fm_edit_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })


    }

}
