package app.error

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Rules for the date of birth field, written dd.MM.yyyy. */
object ScanValidator {
    /** The form's date format, dd.MM.yyyy, as digits and dots. */
    internal val DATE = Regex("\\d{2}\\.\\d{2}\\.\\d{4}")

    /** A real calendar date: 31.02.1990 is not. */
    fun isValidDate(value: String): Boolean = parse(value) != null

    /** A valid date that is not in the future. */
    fun isValidDateOfBirth(value: String): Boolean = parse(value)?.after(Date()) == false

    private fun parse(value: String): Date? {
        if (!DATE.matches(value)) return null
        // Not lenient, so days and months out of range fail instead of rolling over.
        val format = SimpleDateFormat("dd.MM.yyyy", Locale.US).apply { isLenient = false }
        return try {
            format.parse(value)
        } catch (e: ParseException) {
            null
        }
    }
}
