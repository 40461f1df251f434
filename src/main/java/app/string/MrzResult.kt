package app.string

import java.util.Date

/** What an MrzParser reads: the personal number (fillers dropped) and the birth date. */
data class MrzResult(val personalNumber: String, val birthDate: Date)
