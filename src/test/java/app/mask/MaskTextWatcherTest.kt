/*
 * Robolectric tests of MaskTextWatcher wired to a real EditText, as FormField wires it. After each
 * keystroke they check what the field shows and what the listener reports. The cases are the
 * passport mask with PINFL auto-detection, a PINFL-only mask, and a date mask with fixed dots.
 */
package app.mask

import android.text.SpannedString
import android.widget.EditText
import app.mrz.extract.ExtractionMode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MaskTextWatcherTest {
    /**
     * Square brackets hold input slots, where A is a letter and 0 a digit. Braces hold fixed
     * characters that the watcher inserts itself, as the dots of the date mask show.
     */
    private val passport = "[AA][0000000]"
    private val pinfl = "[000][000][000][000][00]"
    /**
     * Holds the listener's last report as (isFinished, extractedValue, formattedValue); calls
     * counts how many reports were made.
     */
    private var last = Triple(false, "", "")
    private var calls = 0

    /** A field masked as FormField does it. */
    private fun field(mask: String, vararg extra: String) = EditText(RuntimeEnvironment.getApplication()).apply {
        addTextChangedListener(
            MaskTextWatcher(
                mainMask = mask,
                additionalMaskAutoDetect = extra.toList(),
                hiddenSymbols = emptyList(),
                extractionMode = ExtractionMode.WHOLE_STRING,
                keepMaskWhenExtracting = true,
                mainMaskAutoDetect = false,
                editText = this,
                hintList = null,
                maskValueListener = object : MaskTextWatcher.MaskValueListener {
                    override fun onValueChanged(isFinished: Boolean, extractedValue: String, formattedValue: String) {
                        last = Triple(isFinished, extractedValue, formattedValue)
                        calls++
                    }
                },
                lowerCaseEnabled = false
            )
        )
    }

    /** Types [chars] at the cursor; the last listener call, made once per keystroke. */
    private fun EditText.type(chars: String): Triple<Boolean, String, String> {
        calls = 0
        for (c in chars) text.insert(selectionEnd, c.toString())
        // Exactly one listener report per typed character, even when the character is rejected.
        // The formatted value must equal what the field shows.
        assertEquals(chars.length, calls)
        assertEquals(last.third, text.toString())
        return last
    }

    @Test
    fun passportMask() {
        // Five keys give five reports: the letters are upper-cased, "-" is dropped, and four of
        // nine slots are filled, so the value is not finished.
        assertEquals(Triple(false, "AB12", "AB12"), field(passport, pinfl).type("ab-12"))
        // The tenth character finds no free slot and is dropped; all nine slots are full, so the
        // value is finished.
        assertEquals(Triple(true, "AB1234567", "AB1234567"), field(passport, pinfl).type("AB12345678"))
        // The filter alone keeps Latin letters, upper-cased, and digits; it drops both "-" and the
        // Cyrillic letter.
        assertEquals("A1", MaskFilter().filter("a-1ж", 0, 4, SpannedString(""), 0, 0).toString())
    }

    @Test
    fun pinflMaskIsDetected() {
        // Digits cannot fill the passport mask's letter slots, so the extra PINFL mask is picked
        // and all 14 digits are kept.
        assertEquals(Triple(true, "31502900010012", "31502900010012"), field(passport, pinfl).type("31502900010012"))
        // With only the PINFL mask, the letter is dropped and three digits remain.
        assertEquals(Triple(false, "315", "315"), field(pinfl).type("3a15"))
    }

    @Test
    fun dateMaskInsertsDots() {
        val edit = field("[00]{.}[00]{.}[0000]")
        assertEquals(Triple(true, "01021990", "01.02.1990"), edit.type("01021990"))
        // A formatted date set at once, as the passport handler does, stays and the cursor ends up last.
        edit.setText("15.02.1990")
        assertEquals(Triple(true, "15021990", "15.02.1990"), last)
        // The cursor sits at 10, the length of "15.02.1990".
        assertEquals(10, edit.selectionEnd)
    }
}
