package app.string

import org.junit.Assert.assertEquals
import org.junit.Test

class DocumentReadersTest {
    // Made-up documents, check digits worked out by hand.
    private val td1 = listOf(
        "I<UZBAB1234567131203901234567<", "9001022M3001019UZB<<<<<<<<<<<2", "TESTOV<<ALI<<<<<<<<<<<<<<<<<<<"
    )
    private val td3 = listOf(
        "P<UZBTESTOVA<<MALIKA<<<<<<<<<<<<<<<<<<<<<<<<", "FA76543211UZB8503150F31010124150385000001508"
    )
    private val got = mutableListOf<Pair<String, String>>()
    private val action: (String, String) -> Unit = { pinfl, dob -> got += pinfl to dob }

    // Reads every growing prefix of the joined elements, as the OCR analyzers do.
    private fun prefixes(elements: List<String>, read: (String) -> Unit) =
        elements.indices.forEach { read(elements.take(it + 1).joinToString("")) }

    @Test
    fun idCardQrReadsTd1WithOrWithoutLineBreaks() {
        MrzScanAction(ActionDispatcher(), "https://example.uz/x, " + td1.joinToString("\r\n"), action)()
        MrzScanAction(ActionDispatcher(), td1.joinToString(""), action)()
        assertEquals(List(2) { "31203901234567" to "02.01.1990" }, got)
    }

    @Test
    fun passportTd3InRunningTextIsPassedOnOncePerDocument() {
        val store = ActionDispatcher()
        val elements = listOf("PASSPORT", "TESTOVA", "MALIKA", "15.03.1985") + td3.flatMap { it.chunked(11) }
        repeat(2) { prefixes(elements) { PassportScanAction(it, store, action)() } }
        // Another document through the same store still goes on.
        MrzScanAction(store, td1.joinToString("\n"), action)()
        assertEquals(listOf("41503850000015" to "15.03.1985", "31203901234567" to "02.01.1990"), got)
    }

    @Test
    fun licenceTextGivesFirstFourteenDigitsAndFirstDate() {
        val elements = listOf(
            "1.TESTOV", "3.", "15.03.1985", "TOSHKENT", "4a.01.02.2020", "4b.01.02.2030", "4d.",
            "41503850000015", "5.AF1234567"
        )
        prefixes(elements) { TextScanAction(it, action)() }
        assertEquals(List(2) { "41503850000015" to "15.03.1985" }, got)
    }

    @Test
    fun badCheckDigitIsNotPassedOn() {
        // TD1: a PINFL digit changed, which only the composite covers. TD3: birth date changed
        // and the composite fixed up, so only the birth date's own check digit is wrong.
        val qr = td1.joinToString("").replace("31203901234567", "31203901234568")
        runCatching { MrzScanAction(ActionDispatcher(), qr, action)() }
        val passport = td3[0] + "FA76543211UZB8503160F31010124150385000001505"
        runCatching { PassportScanAction(passport, ActionDispatcher(), action)() }
        assertEquals(emptyList<Pair<String, String>>(), got)
    }

    @Test
    fun nothingIsPassedOnWithoutADocument() {
        // Passport line 1 alone: no line 2, no 14-digit run.
        val text = "TESTOV ALI 15.03.1985 AB1234567" + td3[0]
        MrzScanAction(ActionDispatcher(), text, action)()
        PassportScanAction(text, ActionDispatcher(), action)()
        TextScanAction(text, action)()
        assertEquals(emptyList<Pair<String, String>>(), got)
    }
}
