/*
 * Checks three settings screens against the seeded account: minimal charge, the utility and tariff
 * pickers, and the app's unit system. Values entered on a screen are followed either to the
 * cloud's copy of the unit info or to the text another screen shows. Results between screens are
 * passed by hand with receiveResult, since each activity is built on its own.
 */
package com.renlario.juicebox.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.juicebox.PolicyActivity;
import com.renlario.juicebox.R;
import com.renlario.juicebox.app_settings.AppSettingsActivity;
import com.renlario.juicebox.electricity_tariff.tariffs.TariffsListActivity;
import com.renlario.juicebox.electricity_tariff.utilities.UtilitiesListActivity;
import com.renlario.juicebox.minimal_charge.MinimalChargeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsScreensTest extends SettingsTestBase {

    @Test
    public void theMinimalChargeIsClampedToTheCarAndSavedOnLeaving() throws Exception {
        MinimalChargeActivity minimal = open(MinimalChargeActivity.class);
        ((CheckBox) minimal.findViewById(R.id.switch_min_charge)).setChecked(true);
        EditText value = minimal.findViewById(R.id.et_min_charge_value);
        value.setText("500");
        double rate = box.getCurrentUser().getSelectedCarRate();
        // A typed 500 is replaced by the selected car's rate, so the field cannot exceed it; at
        // that value the info text reads 100 %.
        assertEquals(String.valueOf(rate), value.getText().toString());
        assertTrue(((TextView) minimal.findViewById(R.id.tv_charge_info)).getText().toString().contains("100 %"));

        // Leaving asks for confirmation, and the positive button saves.
        minimal.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cloud keeps the minimal charge as the rate times 1000, truncated to int and stored
        // as text: a rate of 11.5 gives "11500".
        waitFor(() -> String.valueOf((int) (rate * 1000)).equals(cloudInfo("minimal_charge")));
        assertEquals(Activity.RESULT_OK, shadowOf(minimal).getResultCode());
    }

    @Test
    public void pickingAUtilityAndATariffSavesIt() throws Exception {
        UtilitiesListActivity utilities = open(UtilitiesListActivity.class);
        ListView list = utilities.findViewById(R.id.electricity_tariff_list_view);
        // The list fills in the background, and the single seeded utility gives exactly one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(utilities).getNextStartedActivity();

        TariffsListActivity tariffs = open(TariffsListActivity.class, next);
        ListView rows = tariffs.findViewById(R.id.electricity_tariff_list_view);
        // The utility carries the two seeded tariffs, and the test picks the second row, index 1.
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        waitFor(tariffs::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tariffs).getResultCode());
        // The saved tariff is JSON text, so its id is matched with quotes; the failure message
        // shows the whole value.
        assertTrue(cloudInfo("utility_tariff"), cloudInfo("utility_tariff").contains("\"tariff_id\":\"pge-2\""));
        // Passing the tariff screen's result back makes the utilities screen finish with RESULT_OK
        // as well.
        shadowOf(utilities).receiveResult(next, Activity.RESULT_OK, shadowOf(tariffs).getResultIntent());
        assertTrue(utilities.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(utilities).getResultCode());
    }

    @Test
    public void switchingToImperialChangesTheShownDistanceUnit() throws Exception {
        AppSettingsActivity settings = open(AppSettingsActivity.class);
        settings.findViewById(R.id.metric).performClick();
        // Each reading opens a new minimal charge screen, so it uses the unit system in effect
        // when that screen was created.
        String metric = chargeInfoFor("10");
        settings.findViewById(R.id.imperial).performClick();
        String imperial = chargeInfoFor("10");

        assertTrue(metric, metric.endsWith(app().getString(R.string.units_kmeters_short)));
        assertTrue(imperial, imperial.endsWith(app().getString(R.string.units_miles_short)));
        assertNotEquals(metric, imperial);
    }

    /**
     * Turns on the minimal charge, types the given value and returns the charge info text, which
     * ends with the distance unit.
     */
    private String chargeInfoFor(String kwh) {
        MinimalChargeActivity minimal = open(MinimalChargeActivity.class);
        ((CheckBox) minimal.findViewById(R.id.switch_min_charge)).setChecked(true);
        ((EditText) minimal.findViewById(R.id.et_min_charge_value)).setText(kwh);
        return ((TextView) minimal.findViewById(R.id.tv_charge_info)).getText().toString();
    }
}
