package app.error

/** Rules for the passport field: a passport series and number, or a PINFL. */
object ScanChecker {
    private val PASSPORT = Regex("[A-Z]{2}[0-9]{7}")
    private val PINFL = Regex("[3-6][0-9]{13}")

    /** A PINFL: 14 digits, the first the century (3–4: 1900s, 5–6: 2000s), then the birth date as ddMMyy. */
    fun isValidPinfl(value: String): Boolean = PINFL.matches(value) && ScanValidator.isValidDate(birthDateOfPinfl(value))

    /** The PINFL's birth date as dd.MM.yyyy. */
    fun birthDateOfPinfl(value: String): String {
        val century = if (value[0] < '5') "19" else "20"
        return value.substring(1, 3) + "." + value.substring(3, 5) + "." + century + value.substring(5, 7)
    }

    /** Two letters and seven digits (`AA1234567`), or a valid PINFL. */
    fun isValidPassport(value: String): Boolean = PASSPORT.matches(value) || isValidPinfl(value)
}
