package torranix.shortvideo.tiktop.utils

object Constants {
    /**
     * Both keys hold the same string, so they address the same bundle entry.
     */
    const val KEY_STORIES_LIST_DATA = "KEY_STORY_DATA"
    const val KEY_STORY_DATA = "KEY_STORY_DATA"

    // The backend's address: the system property app.server, else the address the app was built for.
    val SERVER_URL: String get() = System.getProperty("app.server") ?: "http://203.0.113.10:3008"
}
