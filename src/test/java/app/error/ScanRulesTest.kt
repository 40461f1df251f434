/*
 * Plain JUnit tests, with no Android runtime, of the PINFL, passport and date rules in ScanChecker
 * and ScanValidator.
 */
package app.error

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ScanRulesTest {
    @Test
    fun pinflGivesBirthDate() {
        // In "31502900010012" the digits after the first give day 15, month 02 and year 90, and
        // the leading 3 puts the year in the 1900s. A leading 5 gives the 2000s, so "…05…" becomes
        // 2005.
        assertEquals("15.02.1990", ScanChecker.birthDateOfPinfl("31502900010012"))
        assertEquals("15.02.2005", ScanChecker.birthDateOfPinfl("51502050010012"))
    }

    @Test
    fun pinflAndPassportValidity() {
        assertTrue(ScanChecker.isValidPinfl("31502900010012"))
        // 13 digits instead of 14 fail. In the next two cases, a first digit of 7 fails and day 31
        // of February fails.
        assertFalse(ScanChecker.isValidPinfl("3150290001001"))
        assertFalse(ScanChecker.isValidPinfl("71502900010012"))
        assertFalse(ScanChecker.isValidPinfl("33102900010012"))
        assertTrue(ScanChecker.isValidPassport("AA1234567"))
        // A valid PINFL also passes as passport data, while a single letter followed by 8 digits
        // does not.
        assertTrue(ScanChecker.isValidPassport("31502900010012"))
        assertFalse(ScanChecker.isValidPassport("A12345678"))
    }

    @Test
    fun dateValidity() {
        assertTrue(ScanValidator.isValidDate("29.02.2000"))
        assertFalse(ScanValidator.isValidDate("31.02.1990"))
        assertFalse(ScanValidator.isValidDate("1.02.1990"))
        assertTrue(ScanValidator.isValidDateOfBirth("01.02.1990"))
        // A birth date must be a real calendar date that is not in the future.
        assertFalse(ScanValidator.isValidDateOfBirth("01.01.2999"))
        assertFalse(ScanValidator.isValidDateOfBirth("31.02.1990"))
    }
}
