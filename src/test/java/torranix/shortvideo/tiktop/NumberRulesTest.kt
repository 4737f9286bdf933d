/*
 * Plain JUnit checks, without Robolectric, of how counts and song durations become short text.
 */
package torranix.shortvideo.tiktop

import org.junit.Assert.assertEquals
import org.junit.Test
import torranix.shortvideo.tiktop.camera.SdCardSongAdapter
import torranix.shortvideo.tiktop.utils.Utility

class NumberRulesTest {

    @Test
    fun countsReadAsShortNumbers() {
        // Values below 1000 stay as they are. 1000 gives 1k with no decimal, 1500 keeps one
        // decimal, and 1,234,567 gives 1.2M. Negatives keep their sign, and even Long.MIN_VALUE
        // gives a fixed string.
        assertEquals("999", Utility.formatNumberAsNumberFormat(999))
        assertEquals("1k", Utility.formatNumberAsNumberFormat(1000))
        assertEquals("1.5k", Utility.formatNumberAsNumberFormat(1500))
        assertEquals("1.2M", Utility.formatNumberAsNumberFormat(1_234_567))
        assertEquals("-1.5k", Utility.formatNumberAsNumberFormat(-1500))
        assertEquals("-9.2E", Utility.formatNumberAsNumberFormat(Long.MIN_VALUE))
    }

    @Test
    fun songDurationsShowWholeSeconds() {
        // 3,725,000 ms is 3725 s, which is 1 h 2 min 5 s. 239,999 ms gives 3:59, so partial
        // seconds are dropped, not rounded. Only the seconds are zero padded.
        assertEquals("1:2:05", SdCardSongAdapter.convertDuration(3_725_000))
        assertEquals("2:05", SdCardSongAdapter.convertDuration(125_000))
        assertEquals("0:09", SdCardSongAdapter.convertDuration(9_000))
        assertEquals("3:59", SdCardSongAdapter.convertDuration(239_999))
    }
}
