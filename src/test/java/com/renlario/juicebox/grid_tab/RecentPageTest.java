/*
 * Tests the charging history page against sessions held by the local cloud server: the list shows
 * a live row above the stored sessions, and tapping a stored session loads its plot into the
 * page's chart. A second test opens the full-screen chart activity with a three-point series and
 * checks that a touch in the middle marks the middle point's time. The chart must be laid out and
 * drawn before touch positions map to points.
 */
package com.renlario.juicebox.grid_tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.juicebox.PagesTestBase;
import com.renlario.juicebox.R;
import com.renlario.juicebox.model.ChargingSession;
import com.renlario.juicebox.model.PointSeries;
import com.renlario.juicebox.util.UnitSystem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The history page, built by its factory, against the cloud stand-in's sessions. */
public class RecentPageTest extends PagesTestBase {

    @Test
    public void listsTheSessionsAndATapChartsOne() throws Exception {
        // Shown through the base helper, then given the box, which starts the session load.
        RecentPage page = show(RecentPage.create(activity));
        page.setJuiceBox(box);
        ListView list = page.findViewById(android.R.id.list);
        // the live row (plugged in) over the two stored sessions, newest first
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // The live row has no session id; stored sessions do.
        assertNull(((ChargingSession) list.getAdapter().getItem(0)).getSessionId());
        ChargingSession oldest = (ChargingSession) list.getAdapter().getItem(2);
        // The last row is the oldest, matching the first session the server holds.
        assertEquals(cloud.unit(UNIT).sessions.get(0).id, oldest.getSessionId());

        // Clearing the request log lets the check below see only the plot request made by the tap.
        cloud.log.clear();
        // Gives the list a size before rows are built and clicked.
        list.layout(0, 0, 480, 800);
        View row = list.getAdapter().getView(2, null, list);
        row.performClick();
        LineGrid chart = page.findViewById(R.id.line_chart);
        waitFor(() -> cloud.log.contains("get_plot") && chart.getLineChart().getData() != null);
        // One x value per stored point of the tapped session.
        assertEquals(cloud.unit(UNIT).sessions.get(0).points.size(), chart.getLineChart().getData().getXValCount());
        assertEquals(View.GONE, chart.findViewById(R.id.no_data_indicator).getVisibility());
    }

    @Test
    public void theFullScreenChartMarksTheTouchedPoint() throws Exception {
        PointSeries series = new PointSeries();
        // Points at 1000, 1060 and 1120 s, 60 s apart, so the middle one is at 1060 s.
        series.add(new com.renlario.juicebox.model.ChargePoint(1000L, 2.0));
        series.add(new com.renlario.juicebox.model.ChargePoint(1060L, 7.5));
        series.add(new com.renlario.juicebox.model.ChargePoint(1120L, 3.0));
        // The series goes in as JSON text in an intent extra, along with the unit id.
        Intent intent = new Intent(activity, RecentPageChartActivity.class)
                .putExtra("plot.point.container", series.toJson().toString())
                .putExtra("box.id", UNIT);
        RecentPageChartActivity chartActivity = Robolectric.buildActivity(RecentPageChartActivity.class, intent).setup().visible().get();
        LineGrid grid = chartActivity.findViewById(R.id.line_chart);
        // Layout and one draw into a 600 by 300 bitmap set the chart's size and scales, so
        // highlightAt can map pixels to values.
        grid.getLineChart().layout(0, 0, 600, 300);
        grid.getLineChart().draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));
        // a touch in the middle highlights the second point: the label shows that point's time
        grid.getLineChart().highlightAt(300, 150);
        SimpleDateFormat df = UnitSystem.forContext(app()).getDateTimeFormatWithSeconds();
        // The expected text is formatted in GMT, and the label must show the same.
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        TextView timeLabel = chartActivity.findViewById(R.id.time_indicator_viewer);
        assertEquals(View.VISIBLE, timeLabel.getVisibility());
        // 1060 s is 1 060 000 ms for Date; the label is upper-cased, so the expected text is too.
        assertEquals(df.format(new Date(1060 * 1000L)).toUpperCase(), timeLabel.getText().toString());
    }
}
