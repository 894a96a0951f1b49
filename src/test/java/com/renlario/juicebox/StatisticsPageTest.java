/*
 * Tests the statistics page: it shows the session figures of the charger's state, switches to
 * lifetime figures when that tab is clicked, and stays empty until it has been given a state.
 */
package com.renlario.juicebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renlario.juicebox.model.BoxStatus;
import com.renlario.juicebox.util.DurationFormatter;

import org.junit.Test;

/** The statistics page, built by its factory, with the charger's state from the cloud stand-in. */
public class StatisticsPageTest extends PagesTestBase {

    @Test
    public void showsTheSessionAndLifetimeFiguresOfTheState() throws Exception {
        cloud.advanceClock(1800);
        box.getStateCallbackTarget();
        waitFor(() -> box.getState().energyStats.energy > 0);
        BoxStatus state = box.getState();
        StatisticsPage page = show(StatisticsPage.create(activity));
        page.setJuiceBox(box);
        page.setJuiceBoxInfo(box.getCurrentUser());
        page.setJuiceBoxState(state);

        // The page starts on the session figures. Each one is compared with the state's own text
        // or the shared decimal format.
        assertEquals(DurationFormatter.decimalFormat.format(state.energyStats.energy), value(page, R.id.stats_energy_value));
        assertEquals(state.getStateText().toString(), value(page, R.id.charging_state_value));
        assertEquals(state.getVoltageText().toString(), value(page, R.id.charging_voltage_value));

        page.findViewById(R.id.lifetime).performClick();
        assertTrue(page.findViewById(R.id.lifetime).isActivated());
        assertEquals(DurationFormatter.decimalFormat.format(state.lifetimeStats.energy), value(page, R.id.stats_energy_value));
        // After the lifetime tab is clicked, the charging time shows three en dashes.
        assertEquals("\u2013\u2013\u2013", value(page, R.id.stats_charging_time_value));
    }

    @Test
    public void waitsForTheFirstStateBeforeShowingFigures() {
        // The page is built but not shown. With a null state, clicking the lifetime tab leaves the
        // energy field empty.
        StatisticsPage page = StatisticsPage.create(activity);
        page.setJuiceBoxState(null);
        page.findViewById(R.id.lifetime).performClick();
        assertEquals("", value(page, R.id.stats_energy_value));
    }

    private static String value(StatisticsPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
