package torranix.shortvideo.tiktop.utils

object Constants {
    const val KEY_STORIES_LIST_DATA = "KEY_STORY_DATA"
    const val KEY_STORY_DATA = "KEY_STORY_DATA"
}
