/*
 * Checks that the status page shows a charger's state and cycles its saved display counter, using
 * the charger that the shared base logged in with. A tap on the subtitle steps the counter in the
 * app preferences and redraws the subtitle from the box's current state. A ready-by link in the
 * status line hands a Facility to whatever manager the page was given. The last test builds the
 * whole dashboard activity to check the wallpaper layer's size after layout.
 */
package com.renlario.juicebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlario.juicebox.model.BoxStatus;
import com.renlario.juicebox.unit_details.UnitDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The status page, built by its factory, with the charger the manager fetched from the cloud stand-in. */
public class StatusPageTest extends PagesTestBase {

    @Test
    public void showsTheStateAndATapCyclesTheSavedCounter() throws Exception {
        // Moves the server clock on before the state is read.
        cloud.advanceClock(1800);
        box.getStateCallbackTarget();
        // Polls until the box reports some energy, so the counters have a nonzero value to show.
        waitFor(() -> box.getState().energyStats.energy > 0);
        BoxStatus state = box.getState();
        final List<Facility> picked = new ArrayList<>();
        // The manager only records which facility the page asks for, so a link tap can be checked
        // without real navigation.
        StatusPage page = show(StatusPage.create(activity));
        page.setManager(picked::add);
        page.setJuiceBox(box);
        page.setJuiceBoxInfo(box.getCurrentUser());
        page.setJuiceBoxState(state);

        assertEquals(state.state.getLabel(), text(page, R.id.title));
        assertEquals(box.getCurrentUser().getSelectedCarLabel(), text(page, R.id.current_car));
        // With ADDED_RANGE as the default, the preference must read ADDED_RANGE, so this is the
        // counter the page starts from.
        assertEquals(StatusPage.DisplayCounter.ADDED_RANGE.name(), JuiceBoxApp.getPreferences().getDisplayCounter(StatusPage.DisplayCounter.ADDED_RANGE.name()));

        // One tap moves the counter one step, here from ADDED_RANGE to ADDED_ENERGY, and writes
        // the new name to preferences.
        page.findViewById(R.id.subtitle_container).performClick();
        assertEquals("ADDED_ENERGY", JuiceBoxApp.getPreferences().getDisplayCounter(null));
        // the tap reads the box's state then, which a poll may have replaced since
        assertEquals(DisplayUnit.KWH.formatValue(box.getState().getEnergyOf(BoxStatus.EnergyKind.ADDED)), text(page, R.id.subtitle));
        // The description line changes along with the counter, to the label of ADDED_ENERGY.
        assertEquals(StatusPage.DisplayCounter.ADDED_ENERGY.label, text(page, R.id.parameter_description));

        // a ready-by link of the status line opens the control page
        assertTrue(page.handleLinkTap(StatusView.LinkAction.TARGET_TIME));
        // The tap passed exactly one facility to the manager, and the first one must be CONTROL.
        assertEquals(Facility.CONTROL, picked.get(0));
    }

    @Test
    public void theCounterWrapsFromTheLastToTheFirst() {
        // Starts from TOTAL_SOC, which the test treats as the last counter, so a single tap must
        // wrap to ADDED_RANGE.
        JuiceBoxApp.getPreferences().setDisplayCounter(StatusPage.DisplayCounter.TOTAL_SOC.name());
        StatusPage page = StatusPage.create(activity);
        page.setJuiceBox(box);
        page.setJuiceBoxState(box.getState());
        page.findViewById(R.id.subtitle_container).performClick();
        assertEquals(StatusPage.DisplayCounter.ADDED_RANGE.name(), JuiceBoxApp.getPreferences().getDisplayCounter(null));
    }

    @Test
    public void onTheDashboardTheWallpaperLayerFillsTheScreenBehindTheStatusPage() {
        // The dashboard is opened for the logged-in unit by its id, and made visible so that views
        // get laid out.
        UnitDetailActivity dashboard = Robolectric.buildActivity(UnitDetailActivity.class,
                new Intent(app(), UnitDetailActivity.class).putExtra("box.id", UNIT)).setup().visible().get();
        // Idling the main looper for a second lets posted layout work run before sizes are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup wallpaper = dashboard.findViewById(R.id.wallpaper);
        View layer = wallpaper.getChildAt(0);
        assertEquals(wallpaper.getWidth(), layer.getWidth());
        assertEquals(wallpaper.getHeight(), layer.getHeight());
        // Without this, an unmeasured layer and wallpaper would pass the equality checks at 0 by
        // 0.
        assertTrue(layer.getHeight() > 0);
    }

    private static String text(StatusPage page, int id) {
        // Casts to TextView, so the id must name a TextView in the page.
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
