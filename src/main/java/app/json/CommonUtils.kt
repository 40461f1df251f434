/*
 * Small shared helpers: exception swallowing, blank-to-null conversion, a JSON syntax check, and
 * formatting a count of seconds as localized hour, minute and second text. The unit words are
 * chosen from MyIdSdkConfig.locale's language, with the default branch used for any language other
 * than "en" or "ru".
 */
package app.json

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.locale.MyIdSdkConfig

/**
 * Catches every Throwable, errors included, prints its stack trace and returns normally. Callers
 * never learn that the action failed.
 */
internal fun runSafely(onAction: () -> Unit) {
    runCatching { onAction() }
        .onFailure(Throwable::printStackTrace)
}

internal fun String?.nullIfBlank(): String? {
    // An empty or whitespace-only string becomes null.
    return this?.ifBlank { null }
}

/**
 * Tries the text first as a JSON object and then as an array. It is true if either parse succeeds
 * and false only when both throw.
 */
internal fun String?.isJson(): Boolean {
    try {
        JSONObject(this ?: "")
    } catch (e: JSONException) {
        try {
            JSONArray(this ?: "")
        } catch (ex: JSONException) {
            return false
        }
    }
    return true
}

/** Sekundlarni `h soat m daqiqa s soniya` formatiga o'tkazadi. */
internal fun Long.formatDuration(): String {
    // Example: 3725 gives hours 1, minutes 2, seconds 5, which in English yields a string with
    // "hour", "minutes" and "seconds" and a trailing space. Zero parts are omitted, so 0 returns
    // an empty string. Negative parts are never 1 or above 0, so they are dropped too.
    val hours: Long = this / 3600
    val minutes: Long = (this % 3600) / 60
    val seconds: Long = this % 60
    val hourString = if (hours == 1L) "${hours.formatTwoDigits()} ${
        when (MyIdSdkConfig.locale.language) {
            "en" -> "hour"
            "ru" -> "час"
            else -> "soat"
        }
    } " else if (hours > 0) "${hours.formatTwoDigits()} ${
        when (MyIdSdkConfig.locale.language) {
            "en" -> "hours"
            "ru" -> "час"
            else -> "soat"
        }
    } " else ""
    val minuteString = if (minutes == 1L) "${minutes.formatTwoDigits()} ${
        when (MyIdSdkConfig.locale.language) {
            "en" -> "minute"
            "ru" -> "мин"
            else -> "daqiqa"
        }
    } " else if (minutes > 0) "${minutes.formatTwoDigits()} ${
        when (MyIdSdkConfig.locale.language) {
            "en" -> "minutes"
            "ru" -> "мин"
            else -> "daqiqa"
        }
    } " else ""
    val secondString = if (seconds == 1L) "${seconds.formatTwoDigits()} ${
        when (MyIdSdkConfig.locale.language) {
            "en" -> "second"
            "ru" -> "сек"
            else -> "soniya"
        }
    } " else if (seconds > 0) "${seconds.formatTwoDigits()} ${
        when (MyIdSdkConfig.locale.language) {
            "en" -> "seconds"
            "ru" -> "сек"
            else -> "soniya"
        }
    } " else ""
    return (hourString + minuteString + secondString)
}

internal fun Long.formatTwoDigits(): String = TimeFormatter.formatTwoDigits(this)
