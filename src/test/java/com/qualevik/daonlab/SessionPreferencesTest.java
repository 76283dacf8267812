/*
 * Checks the two clearing methods of SessionPreferences. Each test stores values, reads a few
 * back, clears, and then checks which keys fall back to their defaults and which survive.
 * removeSessionData drops subject-level state but keeps login and project. removeAllSessionData
 * also drops login, token expiry, Wi-Fi and mode, but keeps the domain and the device-token flag.
 */
package com.qualevik.daonlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionPreferencesTest {

    @Test
    public void sessionDataIsClearedButLoginStays() {
        SessionPreferences.saveOauthToken("token");
        SessionPreferences.saveProjectId("7");
        SessionPreferences.saveSubjectId("12");
        SessionPreferences.saveSubjectJson("{\"id\":12}");
        SessionPreferences.savePayRefIndex(3);
        SessionPreferences.saveTempPayRefIndex(2);
        assertEquals(3, SessionPreferences.getPayRefIndex());
        assertEquals("{\"id\":12}", SessionPreferences.getSubjectJson());

        // Cleared keys come back as defaults, not null: empty strings for subject id and JSON, 0
        // for the pay reference index, -1 for the temporary one and the text "-1" for the cancel
        // start time.
        SessionPreferences.removeSessionData();
        assertEquals("", SessionPreferences.getSubjectId());
        assertEquals("", SessionPreferences.getSubjectJson());
        assertEquals(0, SessionPreferences.getPayRefIndex());
        assertEquals(-1, SessionPreferences.getTempPayRefIndex());
        assertEquals("-1", SessionPreferences.getCancelStartTime());
        // Token and project id, saved before the clear, must survive it unchanged.
        assertEquals("token", SessionPreferences.getOauthToken());
        assertEquals("7", SessionPreferences.getProjectId());
    }

    @Test
    public void supervisorDataIsClearedButDomainAndDeviceFlagsStay() {
        SessionPreferences.saveDomain("http://127.0.0.1:8080/");
        SessionPreferences.saveOauthToken("token");
        SessionPreferences.saveTokenExpireDate("1700000000000");
        SessionPreferences.saveWiFiOnly(true);
        SessionPreferences.saveUserMode("SUPERVISOR");
        SessionPreferences.deviceTokenSend(true);
        SessionPreferences.setPauseTimeNumberSession(90000L);
        assertTrue(SessionPreferences.isWiFiOnly());
        assertEquals(90000L, SessionPreferences.getPauseTimeNumberSession());

        // The token expire date resets to the text "0" rather than an empty string, and Wi-Fi-only
        // falls back to false.
        SessionPreferences.removeAllSessionData();
        assertEquals("", SessionPreferences.getOauthToken());
        assertEquals("0", SessionPreferences.getTokenExpireDate());
        assertFalse(SessionPreferences.isWiFiOnly());
        assertEquals("", SessionPreferences.getUserMode());
        assertEquals("http://127.0.0.1:8080/", SessionPreferences.getDomain());
        assertTrue(SessionPreferences.isDeviceTokenSend());
    }
}
