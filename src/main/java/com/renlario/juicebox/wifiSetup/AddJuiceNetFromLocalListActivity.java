/*
 * Lists the chargers a box sync returns and lets the user pick one to continue setup. onCreate
 * wires swipe-to-refresh, a tappable empty view, row clicks and a receiver for Wi-Fi network state
 * changes. onResume, a swipe, a tap on the empty text and a connected-network broadcast all lead
 * into openUnitList. openUnitList allows one sync at a time through loadTask, which the sync
 * callback clears and onPause cancels. A picked row's unit id goes to retrySetup, and a non-OK
 * result from the device-adding screen hides the connecting screen.
 */
package com.renlario.juicebox.wifiSetup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.model.BoxManager;
import com.renlario.juicebox.model.UnitInfo;
import com.renlario.juicebox.network.ServerApi;
import com.renlario.juicebox.util.CancellableTaskRunner;
import com.renlario.juicebox.util.DeviceAdder;

public class AddJuiceNetFromLocalListActivity extends AddBoxActivity {

    /**
     * Its adapter stays null until a sync returns at least one unit, and onResume uses that to
     * choose between the full-screen scan message and the pull spinner.
     */
    protected ListView listView;

    /**
     * The list shows this while it has no adapter or no rows. The sync callback writes either the
     * error message or the empty-list text into it, and a tap on it starts a new scan.
     */
    TextView emptyText;
    private SwipeRefreshLayout refreshLayout;

    private UnitInfo selectedUnit;

    /**
     * Non-null while a sync is running. openUnitList uses it as a guard, so overlapping triggers
     * start only one sync; the sync callback and cancelLoad clear it.
     */
    private CancellableTaskRunner<?, ?> loadTask;

    private BoxManager loader;

    /**
     * True between onResume and onPause. The network receiver stays registered until onDestroy, so
     * it reloads only while this is true.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_local_units_list);

        // The shared box manager creates the sync tasks and supplies the server connection whose
        // name the adapter shows.
        loader = JuiceBoxApp.getBoxes();

        refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AddJuiceNetFromLocalListActivity.this.refreshUnits();
            }
        });

        emptyText = (TextView) findViewById(android.R.id.empty);
        emptyText.setOnClickListener(new View.OnClickListener()
                                       {
                                           @Override
                                           public void onClick(View v) {
                                               // Shows the scan message before starting a sync. If
                                               // a sync is already running, openUnitList returns at
                                               // once and the message stays until that sync's
                                               // callback hides it.
                                               AddJuiceNetFromLocalListActivity.this.showScanMessage();
                                               AddJuiceNetFromLocalListActivity.this.openUnitList();
                                           }
                                       }
        );

        listView = (ListView) this.findViewById(R.id.list);
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                        {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // The adapter item at the tapped row is a UnitInfo;
                                                // it is kept in selectedUnit, and its unit id starts
                                                // setup for that charger.
                                                AddJuiceNetFromLocalListActivity.this.selectedUnit = (UnitInfo) listView.getAdapter().getItem(position);
                                                AddJuiceNetFromLocalListActivity.this.selectUnit(AddJuiceNetFromLocalListActivity.this.selectedUnit.unitId);
                                            }
                                        }
        );

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Top edge of the first child, or 0 when the list has no children, so an empty
                // list counts as scrolled to the top.
                int topRowVerticalPosition =
                        (listView == null || listView.getChildCount() == 0) ?
                                0 : listView.getChildAt(0).getTop();
                // Pull-to-refresh is enabled only while the first row sits fully at the top, so a
                // downward drag in mid-list scrolls instead of reloading. Example:
                // firstVisibleItem 0 with a top of -12 disables it, and a top of 0 enables it.
                refreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });

        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The receiver is unregistered only in onDestroy, so broadcasts also arrive while paused;
        // the resumed flag filters those out.
        registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Cancels any running sync and clears loadTask. Without the clear, the guard in
        // openUnitList would block the fresh sync that onResume starts.
        cancelLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // With no adapter, no units have been shown yet, so the full-screen scan message is used;
        // once a list is on screen, only the pull spinner appears over it.
        if (listView.getAdapter() == null) {
            showScanMessage();
        } else {
            refreshLayout.setRefreshing(true);
        }
        openUnitList();
    }

    private void cancelLoad() {
        // Does nothing when no sync is running.
        if (loadTask == null) return;
        loadTask.cancelAll(true);
        loadTask = null;
    }

    private void refreshUnits() {
        refreshLayout.setRefreshing(true);
        openUnitList();
    }

    private void showScanMessage() {
        showConnectingFragment(getString(R.string.scan_loading_message));
    }

    private void selectUnit(String unitId) {
        retrySetup(unitId);
    }

    protected void openUnitList() {
        // Returns at once while a sync runs; that sync's callback updates the views for every
        // trigger.
        if (loadTask != null) return;
        loadTask = loader.newSyncTask(
                new BoxManager.SyncCallback() {
                    @Override
                    public void onSynced(Throwable error, UnitInfo[] units) {
                        // The spinner and the connecting screen are cleared on every outcome,
                        // whether success or error.
                        AddJuiceNetFromLocalListActivity.this.refreshLayout.setRefreshing(false);
                        AddJuiceNetFromLocalListActivity.this.hideConnectingFragment();
                        if (error != null) {
                            emptyText.setText(error.getMessage());
                        } else {
                            emptyText.setText(R.string.empty_local_list_text);
                            // An empty result keeps the current adapter, so units from an earlier
                            // sync stay on screen; only a non-empty result replaces them.
                            if (units.length > 0) {
                                AddJuiceNetFromLocalListActivity.this.listView.setAdapter(new DeviceListAdapter(AddJuiceNetFromLocalListActivity.this, units));
                            }
                        }
                        // Clearing the task last lets the next trigger start a new sync.
                        loadTask = null;
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that is not OK hides the connecting screen and returns without calling super.
        // An OK result and other request codes go to super, which submits the device.
        if (requestCode == DeviceAdder.requestCode) {
            if (resultCode != RESULT_OK) {
                hideConnectingFragment();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public class DeviceListAdapter extends ArrayAdapter<UnitInfo> {
        /**
         * Read once when the adapter is built, so a settings change shows only after a later sync
         * builds a new adapter.
         */
        private boolean showServerName;

        public DeviceListAdapter(Context context, UnitInfo[] params) {
            super(context, R.layout.local_list_item, params);
            showServerName = JuiceBoxApp.getAppSettings().isServerNameShown();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // A new row is inflated only when no recycled view is passed in.
                view = getLayoutInflater().inflate(R.layout.local_list_item, null);
            }
            UnitInfo item = getItem(position);
            TextView unitIdView = (TextView) view.findViewById(R.id.device_id);
            if (unitIdView != null) {
                // With server names on, each row shows the unit id and, on a second line, the name
                // of the loader's current connection, or a placeholder text when there is none, so
                // every row shows the same server name.
                if (showServerName) {
                    String serverName;
                    ServerApi connection = loader.getConnection();
                    if (connection == null) {
                        serverName = getString(R.string.add_box_unknown_server_text);
                    } else {
                        serverName = connection.getName();
                    }
                    unitIdView.setText(item.unitId + "\n" + serverName);
                } else {
                    unitIdView.setText(item.unitId);
                }
            }
            return view;
        }
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every network state change arrives here. Only a connected state triggers a reload,
            // and that reload is skipped if a sync is already running or the activity is not
            // resumed. onResume starts its own reload.
            NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (resumed && netInfo != null && netInfo.isConnected()) {
                refreshLayout.setRefreshing(true);
                openUnitList();
            }
        }
    };
}
