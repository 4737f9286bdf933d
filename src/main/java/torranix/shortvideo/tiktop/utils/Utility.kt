/*
 * Formats a long as a short string with a magnitude suffix. It finds the largest threshold not
 * above the value and keeps one decimal place when there is one. Negative values get a leading
 * minus sign. Values below 1000 are returned unchanged.
 */
package torranix.shortvideo.tiktop.utils

import java.util.NavigableMap
import java.util.TreeMap

object Utility {
    private val suffixes: NavigableMap<Long, String> = TreeMap<Long, String>()

    /**
     * Called on every format call; writing the same keys again leaves the map as it was.
     */
    private fun setSuffixes(){
        suffixes[1_000L] = "k"
        suffixes[1_000_000L] = "M"
        suffixes[1_000_000_000L] = "B"
        suffixes[1_000_000_000_000L] = "T"
        suffixes[1_000_000_000_000_000L] = "P"
        suffixes[1_000_000_000_000_000_000L] = "E"
    }
    fun formatNumberAsNumberFormat(value: Long): String {
        setSuffixes()

        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return formatNumberAsNumberFormat(Long.MIN_VALUE + 1)
        if (value < 0) return "-" + formatNumberAsNumberFormat(-value)
        if (value < 1000) return value.toString() //deal with easy case
         val e: Map.Entry<Long, String> = suffixes.floorEntry(value)
        val divideBy = e.key
        val suffix = e.value
        // Dividing by a tenth of the threshold keeps one extra digit, e.g. 1,234,567 with
        // threshold 1,000,000 gives 12.
        val truncated = value / (divideBy / 10)
        val hasDecimal =
            truncated < 100 && truncated / 10.0 != (truncated / 10).toDouble()
        return if (hasDecimal) (truncated / 10.0).toString() + suffix else (truncated / 10).toString() + suffix
    }

}
