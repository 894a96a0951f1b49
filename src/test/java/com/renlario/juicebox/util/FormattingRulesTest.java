/*
 * Pins down the text helpers the screens use: error messages from JuiceBoxException codes,
 * relative times, durations, charger kinds from unit ids, VIN checks, and distance and temperature
 * units. Expected texts are built from StringResources2 entries through text(), so the checks
 * follow those strings rather than fixed wording.
 */
package com.renlario.juicebox.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renlario.juicebox.CoreTestBase;
import com.renlario.juicebox.model.BoxType;
import com.renlario.juicebox.model.JuiceBoxException;
import com.renlario.juicebox.model.StringResources2;
import com.renlario.juicebox.model.UnitIdParser;
import com.renlario.juicebox.network.ServerClient;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The text rules the screens rest on: error messages, times, durations, ids, VINs and units. */
public class FormattingRulesTest extends CoreTestBase {

    @Test
    public void errorCodesBecomeTheirMessagesAndAGivenMessageWins() {
        // Known codes map to their messages when no message is given; an unknown code such as 4242
        // falls back to ServerClient.defaultErrorMessage.
        assertEquals(text(StringResources2.error_invalid_token_message), new JuiceBoxException(1007, null, null).getMessage());
        assertEquals(text(StringResources2.error_incorrect_pin_message), new JuiceBoxException(1500, null, null).getMessage());
        assertEquals(text(StringResources2.error_cannot_connect_message), new JuiceBoxException(1200, null, null).getMessage());
        assertEquals(ServerClient.defaultErrorMessage, new JuiceBoxException(4242, null, null).getMessage());
        // A message passed in is used even when the code has its own text.
        assertEquals("Unit is busy", new JuiceBoxException(1007, "Unit is busy", null).getMessage());
        assertTrue(JuiceBoxException.isCode(new JuiceBoxException(1400, "x", null), 1400));
        // isCode is false for a plain Exception even when the code would otherwise match.
        assertFalse(JuiceBoxException.isCode(new Exception(), 1400));
    }

    @Test
    public void timeAgoPicksThePhraseForEachRange() {
        // Times are in seconds with the earlier one first: 10 s reads "just now", 30 s "less than
        // a minute" and 80 s "about a minute".
        assertEquals(text(StringResources2.time_just_now), TimeAgoFormatter.formatTimeAgo(1000, 1010));
        assertEquals(text(StringResources2.time_less_min_ago), TimeAgoFormatter.formatTimeAgo(1000, 1030));
        assertEquals(text(StringResources2.time_about_min_ago), TimeAgoFormatter.formatTimeAgo(1000, 1080));
        // 150 s gives 3 minutes, so the count is not cut down to 2.
        assertEquals(String.format(text(StringResources2.time_minutes_ago), 3), TimeAgoFormatter.formatTimeAgo(0, 150));
        // 5400 s is 1 hour 30 minutes; at 5 hours 59 seconds the leftover seconds are dropped and
        // only the hours are shown.
        assertEquals(String.format(text(StringResources2.time_hour_and_minutes_format), 1, 30), TimeAgoFormatter.formatTimeAgo(0, 5400));
        assertEquals(String.format(text(StringResources2.time_hours_ago), 5), TimeAgoFormatter.formatTimeAgo(0, 5 * 3600 + 59));
        // 30 hours reads "yesterday", and 80 hours reads 3 days.
        assertEquals(text(StringResources2.time_yesterday), TimeAgoFormatter.formatTimeAgo(0, 30 * 3600));
        assertEquals(String.format(text(StringResources2.time_days_ago), 3), TimeAgoFormatter.formatTimeAgo(0, 80 * 3600));
    }

    @Test
    public void durationsInClockAndUnitForm() {
        // 3725 s is 1 h 2 m 5 s. The clock form pads minutes and seconds to two digits, and the
        // unit form drops the seconds once hours are shown, leaving a trailing space.
        assertEquals("1:02:05", DurationFormatter.formatDuration(3725, true).toString());
        assertEquals("1 h 2 m ", DurationFormatter.formatDuration(3725, false).toString());
        // Without hours the seconds are kept, and under a minute only seconds are shown.
        assertEquals("2 m 5 s", DurationFormatter.formatDuration(125, false).toString());
        assertEquals("45 s", DurationFormatter.formatDuration(45, false).toString());
    }

    @Test
    public void unitIdsGiveTheChargerKind() {
        assertEquals(BoxType.EMULATOR, UnitIdParser.typeOf("3737000000000000000000060"));
        assertEquals(BoxType.JUICE_PLUG, UnitIdParser.typeOf("000000000000000000000006123"));
        assertEquals(BoxType.JUICE_BOX_EU, UnitIdParser.typeOf("000000000000000000000026"));
        assertEquals(BoxType.TESLA_BOX, UnitIdParser.typeOf("000000000000000000000018"));
        assertEquals(BoxType.JUICE_BOX, UnitIdParser.typeOf("1234"));
        // An id ending in a non-digit yields no code.
        assertNull(UnitIdParser.extractCode("00000000000000000000001x"));
        assertTrue(UnitIdParser.isVerifiedJuiceBox("000000000000000000000035"));
        assertFalse(UnitIdParser.isVerifiedJuiceBox("000000000000000000000006"));
    }

    @Test
    public void vinsAreSeventeenCharactersFoundInScannedText() {
        VinValidator v = VinValidator.getInstance();
        // Seventeen characters pass, while 16 characters or an extra dash fail.
        assertTrue(v.isValid("1HGCM82633A004352"));
        assertTrue("an empty field is allowed", v.isValid(""));
        assertFalse(v.isValid("1HGCM82633A00435"));
        assertFalse(v.isValid("1HGCM82633A004352-"));
        assertFalse("VINs have no I, O or Q", v.isValid("1HGCM82633AO04352"));
        assertEquals("1HGCM82633A004352", v.extractVin("VIN: 1HGCM82633A004352 end"));
        assertEquals("1HGCM82633A004352", v.extractVin("I1HGCM82633A004352"));
        assertEquals("", v.extractVin("no vin"));
        assertTrue(v.containsVin("x 1HGCM82633A004352"));
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void distancesFollowTheChosenUnitSystem() {
        // Under the en-GB locale the system read here is imperial.
        UnitSystem britain = UnitSystem.forContext(app());
        assertFalse("GB reads miles", britain.isMetric());
        assertEquals(text(StringResources2.units_miles_short), britain.getShortDistanceUnit());
        // Distances are given in metres: 100000 m shows as 62 miles or as 100 km.
        assertEquals(Integer.valueOf(62), britain.toDisplayDistance(100000));

        // A saved choice overrides the locale for systems created afterwards, while the earlier
        // instance stays imperial, as its temperature shows.
        UnitSystem.savePreference(true, app());
        UnitSystem chosen = UnitSystem.forContext(app());
        assertTrue(chosen.isMetric());
        assertEquals(text(StringResources2.units_kmeters_short), chosen.getShortDistanceUnit());
        assertEquals(Integer.valueOf(100), chosen.toDisplayDistance(100000));
        // 20 °C stays 20 in metric and becomes 68 °F in imperial.
        assertEquals(Integer.valueOf(20), chosen.toDisplayTemperature(20));
        assertEquals(Integer.valueOf(68), britain.toDisplayTemperature(20));
    }
}
