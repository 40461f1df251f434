package app.mrz.parse

import app.date.DateFormats
import app.mrz.MrzFormat
import app.mrz.MrzParseException
import app.string.MrzResult

/**
 * Reads TD1 and TD3. Always strict, whatever the options: a check digit that doesn't match
 * (ICAO 9303: weights 7, 3, 1; A-Z = 10-35, '<' = 0) throws MrzParseException.
 */
internal object StrictMrzParser : MrzParser {
    // Ranges in the joined lines, each check digit right after its last range; composite last.
    private val td1 = listOf(listOf(5..13), listOf(30..35), listOf(38..43), listOf(5..36, 38..44, 48..58))
    private val td3 = listOf(
        listOf(44..52), listOf(57..62), listOf(65..70), listOf(72..85), listOf(44..53, 57..63, 65..86)
    )

    override fun parse(mrzLines: List<String>, options: MrzParserOptions): MrzResult {
        val format = if (mrzLines.size == 3) MrzFormat.TD1 else MrzFormat.TD3
        if (mrzLines.size != format.lineCount || mrzLines.any { it.length != format.lineLength }) {
            throw MrzParseException()
        }
        val mrz = mrzLines.joinToString("")
        val isTd1 = format == MrzFormat.TD1
        for (ranges in if (isTd1) td1 else td3) {
            val sum = ranges.flatten().withIndex().sumOf { (i, at) -> value(mrz[at]) * intArrayOf(7, 3, 1)[i % 3] }
            if (sum % 10 != value(mrz[ranges.last().last + 1])) throw MrzParseException()
        }
        // TD1: line 1's optional data and line 2's yyMMdd; TD3: line 2's personal number and yyMMdd.
        val number = if (isTd1) mrz.substring(15, 30) else mrz.substring(72, 86)
        val dob = if (isTd1) mrz.substring(30, 36) else mrz.substring(57, 63)
        return MrzResult(number.trimEnd('<'), DateFormats.parser.parse(dob))
    }

    private fun value(c: Char): Int = when (c) {
        in '0'..'9' -> c - '0'
        in 'A'..'Z' -> c - 'A' + 10
        '<' -> 0
        else -> throw MrzParseException()
    }
}
