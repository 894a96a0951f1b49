/*
 * Tests three Wi-Fi setup screens on their own, with no servers. ManualSetupActivity must stay
 * open and offer system Wi-Fi settings until the phone's SSID is the charger hotspot, then finish
 * with RESULT_OK. SetPasswordActivity must refuse a blank password and otherwise return the
 * network name, password and save choice. WlanEditPasswordActivity must return its edited values
 * under the extra keys it was started with. The phone's network is set through the WifiManager
 * shadow before each activity is built.
 */
package com.renlario.juicebox.wifiSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.EditText;

import com.renlario.juicebox.CoreTestBase;
import com.renlario.juicebox.R;
import com.renlario.juicebox.wifiSetup.wlan_edit_password.WlanEditPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The Wi-Fi setup screens outside the start/dashboard ring: joining the hotspot by hand, giving the password. */
public class WifiSetupScreensTest extends CoreTestBase {

    /** The host's part: the phone's Wi-Fi is on this network. */
    private static void joinWifi(String ssid) {
        // Uses the Robolectric application directly, since this class has no app field of its own.
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void manualSetupEndsOnceThePhoneIsOnTheChargersHotspot() {
        // Home is not the hotspot name, so the screen built next must not finish.
        joinWifi("Home");
        ManualSetupActivity manual = Robolectric.buildActivity(ManualSetupActivity.class).setup().get();
        assertFalse(manual.isFinishing());
        manual.findViewById(R.id.settings).performClick();
        // The settings button starts the system Wi-Fi settings for a result; both the action and
        // request code 614 are pinned.
        ShadowActivity.IntentForResult settings = shadowOf(manual).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.intent.getAction());
        assertEquals(614, settings.requestCode);

        // A new activity is built because the SSID is read during setup; with the hotspot name it
        // finishes at once.
        joinWifi("JuiceBox-1A2");
        manual = Robolectric.buildActivity(ManualSetupActivity.class).setup().get();
        assertTrue(manual.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manual).getResultCode());
    }

    @Test
    public void thePasswordScreenReturnsThePasswordAndTheSaveChoice() {
        // wlan.name is the only extra given, and the same key carries the name back in the result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPasswordActivity.class).putExtra("wlan.name", "Home");
        SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        // With the field still empty, join shows the enter-password toast and leaves the screen
        // open.
        screen.findViewById(R.id.join).performClick();
        assertEquals(screen.getString(R.string.set_pass_enter_password), ShadowToast.getTextOfLatestToast());
        assertFalse("a blank password is refused", screen.isFinishing());

        ((EditText) screen.findViewById(R.id.password_input)).setText("correct horse");
        // One click turns the box on from its unchecked start, which the result's boolean extra
        // then reports as true.
        screen.findViewById(R.id.check_box_save_credential).performClick();
        screen.findViewById(R.id.join).performClick();
        // The result is read only after the second join, the one with a password typed in.
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Home", result.getStringExtra("wlan.name"));
        assertEquals("correct horse", result.getStringExtra("password.result"));
        assertTrue(result.getBooleanExtra("isSaveCredentialChecked.result", false));
    }

    @Test
    public void theOldFirmwarePasswordScreenReturnsWhatWasEdited() {
        // The result is read back under these same three keys; the save flag starts true and the
        // password starts as "old".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WlanEditPasswordActivity.class)
                .putExtra("WLAN_IS_SAVE_CREDENTIAL_CHECKED_INTENT_EXTRA_KEY", true)
                .putExtra("WLAN_NAME_INTENT_EXTRA_KEY", "Home").putExtra("WLAN_PASSWORD_INTENT_EXTRA_KEY", "old");
        WlanEditPasswordActivity screen = Robolectric.buildActivity(WlanEditPasswordActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.wlan_password_edit)).setText("correct horse");
        screen.findViewById(R.id.button_done).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        // Done finishes the screen with the typed password in place of "old", while the name and
        // save flag come back unchanged.
        assertTrue(screen.isFinishing());
        assertEquals("Home", result.getStringExtra("WLAN_NAME_INTENT_EXTRA_KEY"));
        assertEquals("correct horse", result.getStringExtra("WLAN_PASSWORD_INTENT_EXTRA_KEY"));
        assertTrue(result.getBooleanExtra("WLAN_IS_SAVE_CREDENTIAL_CHECKED_INTENT_EXTRA_KEY", false));
    }
}
