/*
 * Turns the bundled JSON array of demo stories into StoriesDataModel objects, in array order. Hilt
 * builds it with the application context, and it reads the whole resource again on every call.
 */
package torranix.shortvideo.tiktop.mock

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import org.json.JSONArray
import torranix.shortvideo.tiktop.R
import torranix.shortvideo.tiktop.model.StoriesDataModel
import javax.inject.Inject

/**
 * The demo stories bundled in res/raw/mock_stories.json, with the keys of the server's story objects.
 */
class Mock @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * Returns a fresh list on each call. A missing key makes getString throw a JSONException. A
     * non-numeric storyId, likesCount or commentsCount makes toLong throw a NumberFormatException.
     * Either way, one bad entry fails the whole load.
     */
    fun loadMockData(): ArrayList<StoriesDataModel> {
        val json = context.resources.openRawResource(R.raw.mock_stories).bufferedReader().use { it.readText() }
        val stories = JSONArray(json)
        val dataList = ArrayList<StoriesDataModel>()
        for (i in 0 until stories.length()) {
            val story = stories.getJSONObject(i)
            // getString also returns JSON numbers as text, so both "1500" and 1500 become 1500L
            // here. The JSON key email fills the emailid field.
            dataList.add(
                StoriesDataModel(
                    storyId = story.getString("storyId").toLong(),
                    storyUrl = story.getString("storyUrl"),
                    storyThumbUrl = story.getString("storyThumbUrl"),
                    storyDescription = story.getString("storyDescription"),
                    musicCoverTitle = story.getString("musicCoverTitle"),
                    musicCoverImageLink = story.getString("musicCoverImageLink"),
                    userId = story.getString("userId"),
                    userProfilePicUrl = story.getString("userProfilePicUrl"),
                    userName = story.getString("userName"),
                    likesCount = story.getString("likesCount").toLong(),
                    commentsCount = story.getString("commentsCount").toLong(),
                    contentWarning = story.getString("contentWarning"),
                    emailid = story.getString("email")
                )
            )
        }
        return dataList
    }
}
