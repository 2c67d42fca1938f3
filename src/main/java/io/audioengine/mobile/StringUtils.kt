package io.audioengine.mobile

/**
 * A series of utilities to help calling developers pull meaningful strings out of audio book
 * metadata.
 */
object StringUtils {
    /**
     * Take a list of string attributes and combine them into a single string, suitable for
     * display to a user. Returns the empty string for an empty list.
     *
     * @param list List of attributes.
     * @return A string concatenated with commas.
     */
    @JvmStatic
    fun concatAttributeList(list: List<String>): String {
        val joined = StringBuffer()
        for (attribute in list) {
            // Each item gets a ", " prefix, and the leading two characters are removed afterwards.
            // Example: ["a","b"] becomes "a, b".
            joined.append(", $attribute")
        }

        // An empty list leaves the buffer empty, and substring(2) would throw, so the empty string
        // is returned directly.
        return if (joined.isNotEmpty()) {
            joined.substring(2)
        } else {
            joined.toString()
        }
    }

    /**
     * Take a chapter duration (in milliseconds) and display it in a human readable format, i.e.
     * HH:MM:SS, or MM:SS when there are no full hours.
     *
     * @param millis Chapter duration in milliseconds.
     * @return The chapter duration in hours, minutes and seconds.
     */
    @JvmStatic
    fun getTimeString(millis: Long): String {
        val output = StringBuffer()

        val millisPerHour = (1000 * 60 * 60).toLong()
        val millisPerMinute = (1000 * 60).toLong()
        val millisPerSecond = 1000.toLong()

        // Hours are not wrapped at 24. Example: 3723000 ms gives 01:02:03, while 63000 ms gives
        // 01:03.
        val hours = (millis/millisPerHour).toInt()
        var millisRemaining = millis%millisPerHour
        val minutes = (millisRemaining/millisPerMinute).toInt()
        millisRemaining = (millisRemaining%millisPerMinute)
        // Leftover milliseconds are dropped rather than rounded, so 59999 ms shows as 00:59.
        val seconds = (millisRemaining/millisPerSecond).toInt()

        if (hours != 0) {
            output.append(String.format("%02d", hours)).append(":")
        }

        output.append(String.format("%02d", minutes)).append(":")
        output.append(String.format("%02d", seconds))

        return output.toString()
    }
}
