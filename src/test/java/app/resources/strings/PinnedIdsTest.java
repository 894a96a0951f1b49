package app.resources.strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The numeric ids the code holds (string table, plurals, literal drawable ids) name the resources
 * public.xml pins to them.
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedIdsTest {

    @Test
    public void numericIdsResolveToTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("Yes", res.getString(StringResources.yes));
        assertEquals("a_fresh_new_look_text", res.getResourceEntryName(StringResources.a_fresh_new_look_text));
        assertEquals("unit_miles", res.getResourceEntryName(StringResources.unit_miles));
        assertEquals("2 h 5 min ago", res.getString(StringResources.time_hour_and_minutes_format, 2, 5));
        // model/StringResources: plurals 0x7f0f0000..05
        assertEquals("3 chargers found", res.getQuantityString(2131689473, 3, 3));
        assertEquals("set_pass_enter_at_least_more", res.getResourceEntryName(2131689477));
        // literal drawable ids: TariffListAdapter, SelectPhaseActivity, WlanConnectingFragment
        for (int id : new int[] {2131230937, 2131230938, 2131230939, 2131230941, 2131231766}) {
            assertNotNull(res.getDrawable(id, null));
        }
    }
}
