/*
 * Story record that screens pass to each other as a Parcelable. Its parcel format is written and
 * read by hand, and the two sides must stay in step.
 */
package torranix.shortvideo.tiktop.model

import android.os.Parcel
import android.os.Parcelable

data class StoriesDataModel(
    val storyId: Long,
    val storyUrl: String,
    val storyThumbUrl: String,
    val storyDescription: String,
    val musicCoverTitle: String,
    val musicCoverImageLink: String,
    val userId: String,
    val userProfilePicUrl: String,
    val userName: String,
    val likesCount: Long,
    val commentsCount: Long,
    val contentWarning: String,
    val emailid: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(storyId)
        // The eight string fields travel as one string list. createFromParcel reads them back by
        // index, so this order must match the indexes used there.
        parcel.writeStringList(
            listOf(
                storyUrl, storyThumbUrl, storyDescription, musicCoverTitle, musicCoverImageLink,
                userId, userProfilePicUrl, userName
            )
        )
        // The two counts and the last two strings follow the list. Reads must take them in exactly
        // this order.
        parcel.writeLong(likesCount)
        parcel.writeLong(commentsCount)
        parcel.writeString(contentWarning)
        parcel.writeString(emailid)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<StoriesDataModel> {
        override fun createFromParcel(parcel: Parcel): StoriesDataModel {
            val storyId = parcel.readLong()
            // readStringList fills the given list. Indexes 0 to 7 follow the order writeToParcel
            // used.
            val texts = ArrayList<String>().also { parcel.readStringList(it) }
            return StoriesDataModel(
                storyId, texts[0], texts[1], texts[2], texts[3], texts[4], texts[5], texts[6], texts[7],
                parcel.readLong(), parcel.readLong(), parcel.readString()!!, parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<StoriesDataModel?> = arrayOfNulls(size)
    }
}
