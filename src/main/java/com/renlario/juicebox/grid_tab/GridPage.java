/*
 * Grid tab page showing two readings, energy and rate, each split from its series title into a
 * label and a value. setJuiceBox binds both chart presenters to the charger, installs listeners
 * and starts only the energy load; the rate load starts from the energy callback, so the two run
 * in sequence. Pull-to-refresh reloads both, and charger status updates refresh both at most once
 * per ten minutes. Manager, device-info and visibility-phase calls are ignored.
 */
package com.renlario.juicebox.grid_tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlario.juicebox.Facility;
import com.renlario.juicebox.FacilityView;
import com.renlario.juicebox.FacilityListener;
import com.renlario.juicebox.R;
import com.renlario.juicebox.model.BoxStatus;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.model.PointSeries;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GridPage
    extends SwipeRefreshLayout
    implements FacilityView,
               SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Group 1 is a bracketed run of non-space characters; group 2 is one whitespace then word
     * characters, whitespace or pipes to the end. E.g. "[A] Peak hours" gives "[A]" for the label
     * and " Peak hours", leading space kept, for the value.
     */
    private static final Pattern TITLE_PATTERN = Pattern.compile("(\\[\\S+\\])(\\s[\\w||\\s]+)");

    private TextView energyLabel;
    private TextView energyValue;

    private TextView rateLabel;
    private TextView rateValue;

    private Charger juiceBox;
    private StubChartPresenter energyLoader;
    private StubChartPresenter rateLoader;
    /**
     * Time of the last load or refresh in ms, zero until setJuiceBox runs; used to throttle
     * status-driven refreshes.
     */
    private long lastUpdateTime = 0;
    private static final long REFRESH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(10);

    public GridPage(Context context)
    {
        super(context);
        setOnRefreshListener(this);
    }

    public GridPage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOnRefreshListener(this);
    }

    @Override
    public View getView()
    {
        return this;
    }

    @Override
    public void setManager(FacilityListener listener)
    {
    }

    @Override
    public Facility getFacility()
    {
        return Facility.GRID;
    }

    @Override
    public boolean hasFacility(Facility facility)
    {
        return facility == Facility.GRID;
    }

    @Override
    public void onRefresh()
    {
        energyLoader.reload();
        rateLoader.reload();
        // The spinner is cleared straight away, not when the reloads finish.
        setRefreshing(false);
    }

    @Override
    public void setJuiceBox(Charger juiceBox)
    {
        if (juiceBox == null)
            return;

        this.lastUpdateTime = System.currentTimeMillis();
        this.juiceBox = juiceBox;

        energyLoader.setService(juiceBox);
        energyLoader.setDataListener(new DataListener()
        {
            @Override
            public void onDataChanged(PointSeries points)
            {
                points.setShowTime(true);
                showValue(points, energyLabel, energyValue);
                // Rate is requested only after energy data has arrived.
                rateLoader.load();
            }
        });

        rateLoader.setDataListener(new DataListener()
        {
            @Override
            public void onDataChanged(PointSeries points)
            {
                points.setShowTime(true);
                showValue(points, rateLabel, rateValue);
            }
        });
        // Rate shows as loading from the start, since its load waits on the energy callback.
        rateLoader.setLoading(true);
        energyLoader.load();
    }

    @Override
    public void setJuiceBoxState(BoxStatus state)
    {
        // E.g. with a load at t=0, a status at 9 min is ignored and one at 10 min refreshes both
        // and resets the clock.
        if (System.currentTimeMillis() - lastUpdateTime >= REFRESH_INTERVAL_MS)
        {
            energyLoader.refresh();
            this.lastUpdateTime = System.currentTimeMillis();
            rateLoader.refresh();
        }
    }

    public void showValue(PointSeries points, TextView label, TextView value)
    {
        // A missing series or title writes the unknown text to the label only, leaving the old
        // value shown.
        if (points == null || points.getSlap() == null)
        {
            label.setText(R.string.grid_page_unknown);
            return;
        }

        String slap = points.getSlap();

        // splits the title into a bracketed tag and the text after it
        java.util.regex.Matcher matcher = TITLE_PATTERN.matcher(slap);

        // There is no return here: on a mismatch control goes on into the try, where group()
        // throws IllegalStateException and the catch writes the same fallback.
        if(!matcher.matches()) {
            label.setText(points.getSlap());
            value.setText("");
        }

        try
        {
            String labelText = matcher.group(1);
            String valueText = matcher.group(2);

            label.setText(labelText);
            value.setText(valueText);
        }
        catch (Exception e)
        {
            label.setText(points.getSlap());
            value.setText("");
        }

    }

    @Override
    public void setJuiceBoxInfo(Device juiceBoxInfo)
    {
    }

    @Override
    public void setVisibility(float floatingPhase)
    {
    }

}
