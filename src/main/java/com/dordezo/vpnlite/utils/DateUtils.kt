/*
 * Tells whether two epoch-millisecond times fall on the same calendar day in the device's default
 * time zone, by comparing year and day of year.
 */
package com.dordezo.vpnlite.utils

import java.util.Calendar

class DateUtils {
    companion object {

        fun isSameDay(time1: Long, time2: Long): Boolean {
            // Zero or negative times, such as the 0 that PrefsStore.getLong returns for a missing
            // key, always give false.
            if (time1 > 0 && time2 > 0) {
                val cal1 = Calendar.getInstance()
                cal1.timeInMillis = time1

                val cal2 = Calendar.getInstance()
                cal2.timeInMillis = time2

                return cal1[Calendar.YEAR] == cal2[Calendar.YEAR] && cal1[Calendar.DAY_OF_YEAR] == cal2[Calendar.DAY_OF_YEAR]
            }

            return false
        }
    }
}
