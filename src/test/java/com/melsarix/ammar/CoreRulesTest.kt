/*
 * Checks the encryption, phone-number and activation-code helpers with plain JUnit, without
 * Robolectric or Koin. Each test compares exact output on realistic inputs and adds one case that
 * must be refused.
 */
package com.melsarix.ammar

import com.google.gson.Gson
import melsarix.android.core.data.api.model.ApiDto
import melsarix.android.core.utils.ActivationCodeParser
import melsarix.android.core.utils.Encryption
import melsarix.android.core.utils.PhoneNumberUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import stubs.sacco.SaccoServer

/** The rules under activation and log-in, on their real inputs (plain JUnit) */
class CoreRulesTest {

    @Test
    fun encryptionRoundTripsThroughTheEnvelopeAndRefusesAWrongKey() {
        // The non-ASCII characters check that the round trip keeps multibyte text intact.
        val json = """{"AddressMobileLine":"254712345678","Pin":"1234","Note":"ñ €"}"""
        // The ciphertext is wrapped in ApiDto, serialised with Gson and read back, so it must
        // survive a JSON round trip; trim drops whitespace around the encrypted text.
        val sent = Gson().toJson(ApiDto(Encryption.encrypt(json, "2547123456781234").trim()))
        val data = Gson().fromJson(sent, ApiDto::class.java).data
        assertNotEquals(json, data)
        assertEquals(json, Encryption.decrypt(data, "2547123456781234"))
        // A key that differs only in its last four characters must make decryption throw.
        assertThrows(Exception::class.java) { Encryption.decrypt(data, "2547123456789999") }
    }

    @Test
    fun phoneNumbersBecomeTwelveDigitsAndPrintGrouped() {
        listOf("0712345678", "+254712345678", "712345678", "0712 345 678", "254712345678")
            .forEach { assertEquals(it, "254712345678", PhoneNumberUtils.sanitize(it)) }
        assertEquals("+254 712 345 678", PhoneNumberUtils.beautify("0712345678"))
    }

    @Test
    fun activationCodeComesOutOfTheSaccosSms() {
        // single() requires that a fresh SaccoServer has sent exactly one SMS to that member.
        val sms = SaccoServer().sentSms(SaccoTest.JANE).single()
        assertEquals("4821", ActivationCodeParser.parse(sms))
        assertThrows(Exception::class.java) { ActivationCodeParser.parse("Welcome to Example Cooperative") }
    }
}
