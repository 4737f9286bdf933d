package torranix.shortvideo.tiktop

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri

/** The device's media library for a test: the rows it puts in, served under MediaStore's uris (authority "media"). */
class MediaRows : ContentProvider() {
    companion object {
        /**
         * Keyed by exact uri. A query for any other uri returns null, which callers see as no
         * cursor.
         */
        val rows = HashMap<Uri, MatrixCursor>()
    }

    override fun onCreate() = true
    /**
     * Projection, selection and sort are ignored, so rows come back in the order they were added.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) = rows[uri]
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
