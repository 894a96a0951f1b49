/*
 * Shows charging history as a selectable list next to a session chart. create inflates the layout
 * and binds its views, and setJuiceBox then starts the first fetch and wires pull-to-refresh,
 * scroll paging and the gray-out provider. While the box is plugged in or charging, each status
 * update through setJuiceBoxState keeps a synthetic in-progress session at row 0. Picking a row
 * sets the chart's session; with no selection, the first row is charted and highlighted. While
 * awaitingRotation is set, turning the device sideways opens RecentPageChartActivity with the
 * chart data.
 */
package com.renlario.juicebox.grid_tab;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlario.juicebox.R;
import com.renlario.juicebox.Facility;
import com.renlario.juicebox.FacilityView;
import com.renlario.juicebox.FacilityListener;
import com.renlario.juicebox.model.BoxStatus;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.gray_out.GrayOutView;
import com.renlario.juicebox.gray_out.GrayOutDataSource;

import java.util.Date;
import java.util.List;

public class RecentPage extends RelativeLayout
    implements FacilityView {
    /**
     * Column modes that the energy column cycles through. next wraps around, so Co2State (ordinal
     * 3) becomes (3 + 1) % 4 = 0, which is EnergyState.
     */
    public static enum DisplayMode {
        EnergyState, CostState, JuiceState, Co2State;

        public DisplayMode next() {
            return values()[(1 + ordinal()) % values().length];
        }
    }

    private SessionChartPresenter chart;
    private HistoryAdapter        adapter;
    private SwipeRefreshLayout    swipeRefresh;
    private ListView              historyList;
    private Context               context;
    private View                  footerView;
    private String                nextPageToken;

    private ProgressBar loadingIndicator;
    private TextView    historyIndicator;
    private Charger juiceBox;
    private TextView    chargeTimeLabel;
    private TextView    plugInLabel;
    private TextView    energyColumnLabel;
    private TextView    plugOutLabel;
    private com.renlario.juicebox.model.ChargingSession  selectedCell;
    private GrayOutView grayOutView;
    private GrayOutDataSource chartProvider;

    com.renlario.juicebox.model.ChargingSession pendingCell = null;
    private LineGrid            lineChart;
    OrientationEventListener    orientationListener;
    /**
     * True while a list request is outstanding. The scroll listener checks it, so no next-page
     * load starts during a first-page fetch, a refresh or another page load.
     */
    Boolean                     loadingMore    = false;
    /**
     * resumeAdapter does nothing unless this is true.
     */
    private boolean             active         = true;


    /**
     * Gates the orientation listener. startAwaitingRotation sets it, and a successful launch of
     * the landscape chart clears it, so each arming opens the chart at most once.
     */
    private boolean awaitingRotation = false;

    private void setLoadingHistoryIndicator(final boolean visible) {
        if (visible) {
            loadingIndicator.setVisibility(View.VISIBLE);
            historyIndicator.setVisibility(View.VISIBLE);
        }
        else {
            loadingIndicator.setVisibility(View.INVISIBLE);
            historyIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public Facility getFacility() {
        return Facility.HISTORY;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean hasFacility(final Facility facility) {
        return Facility.HISTORY.equals(facility);
    }

    /**
     * Requires create to have run, because it uses chart, swipeRefresh and historyList, which
     * create binds. The first fetch is issued here before the refresh and scroll listeners are
     * attached.
     */
    @Override
    public void setJuiceBox(final Charger juiceBox) {
        this.juiceBox = juiceBox;
        chart.setService(juiceBox);

        showLoading();
        swipeRefresh.setOnRefreshListener(() -> refreshHistory() );

        // onScroll only records positions. The load check runs on scroll-state changes, when the
        // user starts, flings or stops scrolling.
        historyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            int firstVisible;
            int visibleCount;
            int totalCount;

            // loads the next page once fewer than three rows remain below the visible ones
            private void checkLoadMore() {
                // Counts rows below the visible window, including the footer once it is attached.
                // Example: with 20 items, the first visible at 10 and 8 visible, 20 - 18 = 2 is
                // below 3, so the next page is requested.
                int pos = totalCount - (firstVisible + visibleCount);
                if (pos < 3 && !loadingMore) {
                    loadMoreHistory();
                }
            }

            @Override
            public void onScroll(final AbsListView view,
                                 final int firstVisibleItem,
                                 final int visibleItemCount,
                                 final int totalItemCount) {
                firstVisible = firstVisibleItem;
                visibleCount = visibleItemCount;
                totalCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                checkLoadMore();
            }

        });
        // Creates the provider on the first call, so it is never null when it is handed to
        // grayOutView.
        updateChartProvider();
        grayOutView.setProvider(chartProvider);
    }


    @Override
    public void setManager(final FacilityListener facilityListener) {
    }

    @Override
    public void setVisibility(final float alpha) {

    }

    /**
     * Keeps row 0 in step with the live status, and does nothing until the first successful fetch
     * has built the adapter. If a pending row existed and the box is now unplugged, the list is
     * reloaded without the indicator. If the box is still plugged in, row 0 is swapped for a fresh
     * pending row. If there was no pending row and the box is now plugged in, one is inserted at
     * the top.
     */
    @Override
    public void setJuiceBoxState(BoxStatus newState) {
        if (adapter == null) {
            return;
        }
        if (pendingCell != null) {
            updatePendingCell(newState);
            if (pendingCell == null) {
                // A selection with a null session id is the pending row that just ended, so it is
                // cleared and the chart falls back to the first row.
                if (selectedCell != null && selectedCell.getSessionId() == null) {
                    selectedCell = null;
                }
                startLoading(false);
            }
            else {
                // Assumes row 0 is the pending row inserted by an earlier update or by
                // fetchHistory.
                adapter.remove(adapter.getItem(0));
                adapter.insert(pendingCell, 0);
                adapter.notifyDataSetChanged();
            }
        }
        else {
            updatePendingCell(newState);
            if (pendingCell != null) {
                adapter.insert(pendingCell, 0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A null selection charts the first row when the list has any rows. Otherwise the chart gets
     * the selection as given, which is null before any rows exist.
     */
    public void setSelectedCell(com.renlario.juicebox.model.ChargingSession selectedCell) {
        this.selectedCell = selectedCell;
        if (selectedCell == null && adapter != null && adapter.getCount() > 0) {
            chart.setSession(adapter.getItem(0));
        }
        else {
            chart.setSession(selectedCell);
        }
    }

    /**
     * A null status counts as not plugged in.
     */
    private boolean isPluggedIn(BoxStatus status) {
        if (status != null &&
                (status.state == BoxStatus.ChargeState.CHARGING ||
                 status.state == BoxStatus.ChargeState.PLUGGED)) {
            return true;
        }
        return false;
    }

    private void showDataUnavailable() {
        loadingIndicator.setVisibility(INVISIBLE);
        historyIndicator.setVisibility(VISIBLE);
        historyIndicator.setText(R.string.data_unavailable);
    }

    /**
     * Runs only when a continuation token exists and the first page has built the adapter. The
     * footer spinner is inflated once and reused until the last page removes it.
     */
    private void loadMoreHistory() {
        if (nextPageToken != null && adapter != null) {
            if (footerView == null) {
                footerView = LayoutInflater.from(getContext()).inflate(R.layout.history_footer, null, false);
                historyList.addFooterView(footerView);
                footerView.setVisibility(VISIBLE);
            }
            else {
                footerView.setVisibility(VISIBLE);
            }

            loadingMore = true;
            juiceBox.fetchRecord(nextPageToken,
                                    history -> {
                                        loadingMore = false;
                                        footerView.setVisibility(GONE);
                                        // On an error or an empty page, the token is left
                                        // unchanged, so the next scroll-state change retries the
                                        // same page.
                                        if (history.getException() != null
                                            || history.getValue().size() == 0) {
                                            Toast.makeText(getContext(),
                                                           R.string.recent_page_cant_load_history,
                                                           Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        adapter.appendCells(history.getValue());
                                        // The token comes from the returned page, and null means
                                        // there are no more pages, so the footer is detached for
                                        // good.
                                        nextPageToken = history.getValue().getContinuityToken();
                                        if (nextPageToken == null) {
                                            historyList.removeFooterView(footerView);
                                            footerView = null;

                                        }
                                    });
        }
    }

    /**
     * The layout's root must be a RecentPage for the cast to work. This factory binds the child
     * views and builds the chart presenter, which the constructors do not, so a page built any
     * other way has null views.
     */
    public static RecentPage create(final Context context) {
        final RecentPage page = (RecentPage)LayoutInflater.from(context).inflate(R.layout.recent_page,
                                                                                  null);
        page.context = context;
        page.historyList = page.findViewById(android.R.id.list);
        page.loadingIndicator = page.findViewById(R.id.history_progress_indicator);
        page.historyIndicator = page.findViewById(R.id.text_history_indicator);
        page.swipeRefresh = page.findViewById(R.id.swiperefresh);
        page.lineChart = (LineGrid)page.findViewById(R.id.line_chart);
        page.chart = new SessionChartPresenter(page.lineChart, page);
        page.energyColumnLabel = page.findViewById(R.id.energy_column_label);
        page.chargeTimeLabel = page.findViewById(R.id.charge_time_label);
        page.plugOutLabel = page.findViewById(R.id.plug_out_label);
        page.plugInLabel = page.findViewById(R.id.plug_in_label);
        page.grayOutView = page.findViewById(R.id.gray_out_view);
        return page;
    }

    /**
     * The orientation listener is enabled from construction and on attach, disabled on detach, and
     * acts only while awaitingRotation is set.
     */
    public RecentPage(Context context) {
        super(context);
        this.context = context;
        setupOrientationListener();
    }

    public RecentPage(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupOrientationListener();
    }

    /**
     * Called from both constructors, so the listener exists before the view is attached. It
     * launches the chart only when awaitingRotation is set, the chart has loaded data, and the
     * orientation is strictly between 50 and 310 degrees. Example: 90 launches, while 30 or 330
     * does nothing.
     */
    private void setupOrientationListener() {

        orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                if (!awaitingRotation) {
                    return;
                }
                if (chart.isLoaded()) {
                    if (orientation > 50 && orientation < 310) {
                        try {
                            RecentPageChartActivity.launch((Activity) context,
                                                           chart.getChartData(),
                                                           chart.isRefreshing(),
                                                           juiceBox.getId());
                            // Cleared only after a successful launch, so if launch throws, the
                            // flag stays set and the next orientation event tries again.
                            awaitingRotation = false;
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        if (orientationListener.canDetectOrientation()) {
            Log.v("Orientation", "Can detect orientation");
            orientationListener.enable();
        }
        else {
            Log.v("Orientation", "Cannot detect orientation");
            orientationListener.disable();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-enables the listener after a detach, but only on devices that can report orientation.
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disabled on detach, so sensor events stop while the page is off screen.
        if (orientationListener != null) {
            orientationListener.disable();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Builds a session with a null id, which the list and click logic treat as the in-progress
     * row. Charge time is read from juiceBox's current state, not from newState, so juiceBox must
     * be set. The plug-in time is (plugUnplugTime + time offset) seconds × 1000 ms. The energy
     * added is multiplied by 1000 and truncated, so 7.5 becomes 7500.
     */
    private void updatePendingCell(final BoxStatus newState) {
        if (isPluggedIn(newState)) {
            pendingCell = new com.renlario.juicebox.model.ChargingSession(null,
                                                                            Long.valueOf(juiceBox.getState().secondsCharging),
                                                                            new Date((newState.plugUnplugTime + newState.getTimeOffset()) * 1000L),
                                                                            null,
                                                                            (new Double(1000.0
                                                                                        * newState.getEnergyOf(BoxStatus.EnergyKind.ADDED))).intValue());
        }
        else {
            pendingCell = null;
        }
    }

    private void startLoading(boolean showIndicator) {
        if (showIndicator) {
            setLoadingHistoryIndicator(true);
        }
        // The first page gets up to three attempts.
        fetchHistory(3);
    }

    /**
     * retryCount is the total number of attempts. Example: fetchHistory(3) fails, calls
     * fetchHistory(2), then fetchHistory(1), which has next = 0, so after three failed requests it
     * stops. With no juiceBox it shows the unavailable text at once.
     */
    private void fetchHistory(int retryCount) {
        final int next = retryCount - 1;
        if (juiceBox == null) {
            showDataUnavailable();
            chart.setSession(null);
            return;
        }
        juiceBox.fetchRecord(null, history ->{
            swipeRefresh.setRefreshing(false);
            loadingMore = false;
            // The pending row is prepended before the empty check, so while the box is plugged in
            // an empty server result still counts as success and shows just that row.
            if (isPluggedIn(juiceBox.getState())) {
                updatePendingCell(juiceBox.getState());
                history.getValue().add(0, pendingCell);
            }
            if (history.getException() != null
                || history.getValue().size() == 0) {

                // The chart is cleared on every failed attempt, even if later retries succeed.
                chart.setSession(null);
                if (next > 0) {
                    fetchHistory(next);
                }
                else if (adapter == null || adapter.getCount() ==0) {
                    setLoadingHistoryIndicator(false);
                    showDataUnavailable();
                }
                return;
            }
            setLoadingHistoryIndicator(false);
            loadingMore = false;
            // With no selection yet, the first row is selected, and that is the pending row when
            // the box is plugged in.
            if (selectedCell == null) {
                setSelectedCell(history.getValue().get(0));
            }
            // The adapter is built once; later fetches replace its contents, so its display mode
            // survives a refresh.
            if (adapter == null) {
                adapter = new HistoryAdapter(context, history.getValue());
                historyList.setAdapter(adapter);
            }
            else {
                adapter.replaceCells(history.getValue());
            }
            nextPageToken = history.getValue().getContinuityToken();
        });
    }

    private void showLoading() {
        startLoading(true);

    }

    /**
     * A pull-to-refresh gets one attempt. loadingMore blocks scroll paging until the fetch
     * callback clears it along with the spinner.
     */
    private void refreshHistory() {
        loadingMore = true;
        swipeRefresh.setRefreshing(true);
        fetchHistory(1);
    }

    private void setCellTextColor(int color, HistoryAdapter.CellHolder cellHolder) {
        cellHolder.startDateView.setTextColor(color);
        cellHolder.stopDateView.setTextColor(color);
        cellHolder.durationView.setTextColor(color);
        cellHolder.energyView.setTextColor(color);
    }

    public void pauseChart() {
        if (chart == null) {
            return;
        }
        chart.attachContainer();
    }

    /**
     * Advances the column mode by one step, and only once the adapter exists.
     */
    public void resumeAdapter() {
        if (!active) {
            return;
        }
        if (adapter != null) {
            adapter.cycleState();

        }

    }

    /**
     * Reloads the first history page without the loading indicator.
     */
    public void reloadAdapter() {
        startLoading(false);
    }

    public void startAwaitingRotation() {
        awaitingRotation = true;
    }

    public void stopAwaitingRotation() {
        awaitingRotation = false;
    }

    private void updateChartProvider() {
        if (chartProvider == null) {
            final GrayOutDataSource newChartProvider = new GrayOutDataSource();
            chartProvider = newChartProvider;
            chartProvider.setListener(grayOutView);
        }
        if(juiceBox != null && juiceBox.getCurrentUser() != null && juiceBox.getCurrentUser().getRestrictions() != null) {
            chartProvider.setData(juiceBox.getCurrentUser().getRestrictions().getHistory());
        }
    }

    @Override
    public void setJuiceBoxInfo(final Device meta) {

    }

    /**
     * Row adapter for sessions, bound to the page's header labels, selectedCell and adapter field.
     * The header becomes a mode toggle only if some session has juice points when the adapter is
     * built.
     */
    public class HistoryAdapter extends ArrayAdapter<com.renlario.juicebox.model.ChargingSession> {
        private DisplayMode displayMode = DisplayMode.EnergyState;
        boolean clickable;
        RecentRowBinder rowBinder = new RecentRowBinder.SessionRowBinder();

        Context context;
        public HistoryAdapter(final Context context, final List<com.renlario.juicebox.model.ChargingSession> objects) {
            super(context, R.layout.cell_item, objects);
            this.context = context;

            computeClickable();
            if (isClickable()) {
                energyColumnLabel.setOnClickListener((v) -> {
                    cycleState();
                });
            }
            else {
                energyColumnLabel.setOnClickListener(null);
            }
        }

        /**
         * Steps to the next mode and swaps in the matching row binder, which also rewrites the
         * four header labels. It notifies through the page's adapter field, which holds this
         * instance once fetchHistory has stored it.
         */
        private void cycleState() {
            displayMode = displayMode.next();
            if (displayMode == DisplayMode.JuiceState) {
                rowBinder =  new RecentRowBinder.EnergyRowBinder();
            } else if (displayMode == DisplayMode.Co2State) {
                rowBinder = new RecentRowBinder.TransactionRowBinder();
            } else if (displayMode == DisplayMode.CostState) {
                rowBinder = new RecentRowBinder.CostRowBinder();
            } else {
                rowBinder = new RecentRowBinder.SessionRowBinder();
            }
            rowBinder.setHeaders(chargeTimeLabel,plugOutLabel,plugInLabel,
                                 energyColumnLabel);
            adapter.notifyDataSetChanged();
        }

        /**
         * Recomputed at construction and after appendCells. replaceCells leaves the flag as it
         * was.
         */
        private void computeClickable() {
            clickable = hasSessionData();

        }

        public class CellHolder {
            TextView startDateView;
            TextView stopDateView;
            TextView durationView;
            TextView energyView;
            View     dividerView;
        }

        /**
         * Reuses rows through a CellHolder kept in the view tag. Inflation casts the adapter's
         * context to Activity, so the page must be created with an Activity context.
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            CellHolder    cellHolder;
            View          rowView    = convertView;
            final
            com.renlario.juicebox.model.ChargingSession cell = super.getItem(position);
            if (rowView == null) {
                rowView = ((Activity) context).getLayoutInflater().inflate(R.layout.cell_item, parent, false);
                cellHolder = new CellHolder();
                cellHolder.startDateView = rowView.findViewById(R.id.start_date_field);
                cellHolder.stopDateView = rowView.findViewById(R.id.stop_date_field);
                cellHolder.durationView = rowView.findViewById(R.id.duration_time_field);
                cellHolder.energyView = rowView.findViewById(R.id.energy_field);
                cellHolder.dividerView = rowView.findViewById(R.id.divider_cell_item);
                rowView.setTag(cellHolder);
            }
            else {
                cellHolder = (CellHolder)rowView.getTag();
            }
            rowBinder.bindRow(cellHolder, cell);
            if (isClickable()) {
                cellHolder.energyView.setOnClickListener((v) -> {
                    cycleState();
                });
            }
            // A click changes the selection only when it moves from nothing, or from the pending
            // row, to a row with an id, or from one id to a different id. So clicking the pending
            // row or the row already selected does nothing.
            rowView.setOnClickListener(v -> {
                if (((selectedCell == null || selectedCell.getSessionId() == null) && cell.getSessionId() != null) ||
                    (selectedCell != null &&
                     selectedCell.getSessionId() != null &&
                     !selectedCell.getSessionId().equals(cell.getSessionId()))) {
                    setSelectedCell(cell);
                    notifyDataSetChanged();
                }
            });
            // With no selection, or with the pending row selected, position 0 is highlighted;
            // otherwise the row whose id equals the selected id is. The highlighted row hides its
            // divider.
            if ((selectedCell == null && position == 0)||
                (selectedCell != null &&
                 selectedCell.getSessionId() == null &&
                 position == 0) ||
                (selectedCell != null &&
                 selectedCell.getSessionId() != null &&
                 selectedCell.getSessionId().equals(cell.getSessionId()))) {
                rowView.setBackgroundColor(getResources().getColor(R.color.dark_violet));
                setCellTextColor(getResources().getColor(R.color.white), cellHolder);
                cellHolder.dividerView.setVisibility(INVISIBLE);

            }
            else {
                rowView.setBackgroundColor(getResources().getColor(R.color.white));
                setCellTextColor(getResources().getColor(R.color.very_dark_gray), cellHolder);
                cellHolder.dividerView.setVisibility(VISIBLE);
            }
            return rowView;
        }

        /**
         * True as soon as any non-null session has juice points; false for an empty list.
         */
        private boolean hasSessionData() {
            if (super.getCount() == 0) {
                return false;
            }
            for (int i = 0; i < getCount(); i++) {
                com.renlario.juicebox.model.ChargingSession session = getItem(i);
                if (session != null &&
                    session.getJuicePoints() != null) {
                    return true;
                }
            }
            return false;
        }
        public void appendCells(final List<com.renlario.juicebox.model.ChargingSession> list) {
            addAll(list);
            computeClickable();
        }

        public void replaceCells(final List<com.renlario.juicebox.model.ChargingSession> list) {
            clear();
            addAll(list);
        }

        public boolean isClickable() {
            return clickable;
        }
    }

}
