/*
 * Lets the user type or pick a charger ID and passes it to a DeviceAdder, which reports the
 * outcome through the pairing callbacks below. Without a "box.id" extra, the activity searches for
 * nearby units while resumed and restarts that search when Wi-Fi connects. A non-empty search
 * result fills the list, and the typed text is revalidated on each change. With the extra, search
 * and validation are skipped and the ID is submitted at once. The busy flag gates tryAddBox and
 * the input views, and an OK result from the ownership PIN screen resubmits the device.
 */
package com.renlario.juicebox;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.juicebox.juicebox_details.JuiceBoxDetailsActivity;
import com.renlario.juicebox.model.BoxManager;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.UnitInfo;
import com.renlario.juicebox.network.ServerApi;
import com.renlario.juicebox.ownership.EnterOwnershipPINActivity;
import com.renlario.juicebox.util.AppLogger;
import com.renlario.juicebox.util.CancellableTaskRunner;
import com.renlario.juicebox.util.DeviceAdder;
import com.renlario.ui.MenuItemUtils;

/**
 * Activity allowing user to add new juice box to the local box list.
 */
public class AddJuiceBoxActivity
        extends BaseActivity
        implements TextWatcher, TextView.OnEditorActionListener, JuiceBoxApp.BoxIdProvider, DeviceAdder.PairingListener {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();
        setupActionBar();
        pairingHelper = new DeviceAdder(this);

        // The manager and the view lookups below must be set before refreshViews(), because its
        // validation path reads deviceList's adapter and juiceBoxManager through getIdError.
        this.juiceBoxManager = JuiceBoxApp.getBoxes();

        this.deviceIdField = (EditText) findViewById(R.id.deviceid);
        this.progressBar = (ProgressBar) findViewById(R.id.progress);
        this.statusView = (TextView) findViewById(R.id.status);
        this.warningView = findViewById(R.id.warning);

        this.deviceList = (ListView) findViewById(R.id.list);
        // The empty view stays visible until startNearbySearch installs an adapter with at least
        // one unit.
        this.deviceList.setEmptyView(findViewById(android.R.id.empty));
        this.deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView,
                                    final View view,
                                    final int position,
                                    final long l) {
                // The tapped unit is kept so that its name goes to addDevice, and fillDeviceId
                // submits at once without waiting for Save.
                selectedBox = (UnitInfo) deviceList.getAdapter().getItem(position);
                fillDeviceId(selectedBox.unitId);
            }
        });

        // Captured in pixels so that the second line of each list row can match the status text
        // size.
        this.textSize = this.statusView.getTextSize();
        refreshViews();

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        final IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered here and unregistered in onDestroy, so network changes reach the activity for
        // its whole life.
        registerReceiver(wifiReceiver, filter);


        final String boxId = getIntent().getStringExtra("box.id");


        // A prefilled ID never gets the text listeners, and updateValidation also returns early,
        // so the status line is left to the automatic add.
        if (boxId != null) {
            prefilled = true;
            // Autoadding given box if preset
            this.deviceIdField.setText(boxId);
            addBoxById(boxId);
        } else {
            // Validating entered boxes
            this.deviceIdField.addTextChangedListener(this);
            this.deviceIdField.setOnEditorActionListener(this);
        }
    }

    // BoxIdProvider implementation
    @Override
    public String getBoxId() {
        // Trimmed the same way as in tryAddBox, so callers see the ID that would be submitted.
        return this.deviceIdField.getText().toString().trim();
    }

    private void cancelNearbySearch() {
        if (nearbySearchTask == null) {
            return;
        }
        // Clearing the field lets a later startNearbySearch begin a new search, because that
        // method returns early while one exists.
        nearbySearchTask.cancelAll(true);
        nearbySearchTask = null;
    }

    private String getSelectedBoxName() {
        return this.selectedBox == null ? null : this.selectedBox.name;
    }

    private void fillDeviceId(final String id) {
        this.deviceIdField.setText(id);
        // Moves the cursor to the end, then submits, so both a list tap and a prefilled ID start
        // pairing straight away.
        this.deviceIdField.setSelection(id.length());
        tryAddBox();
    }

    private void tryAddBox() {
        // Save, Enter and list taps all lead here, and this guard stops a second addDevice while a
        // pairing is still in progress.
        if (this.busy) {
            return;
        }
        final String boxId = this.deviceIdField.getText().toString().trim();
        final String errorMessage = getIdError(boxId);
        // An invalid ID is only reported as a warning. For example, "12345" stops here with a "4
        // more digits" message.
        if (errorMessage != null) {
            showStatus(errorMessage, true);
            return;
        }

        // The UI is marked busy before the call, so input is disabled until a pairing callback
        // clears it.
        setBusy(true, null);
        pairingHelper.addDevice(boxId, getSelectedBoxName());
    }

    private void addBoxById(String id) {
        AppLogger.logWiConnectInfo("Trying to add " + id + " BOX to account");
        long mstart = System.currentTimeMillis();

        fillDeviceId(id);


    }

    private void cancelAdd() {
        // A null box makes finishWithBox return RESULT_CANCELED.
        finishWithBox(null);
    }

    @Override
    protected void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancelAll(true);
            pendingTask = null;
        }
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(wifiReceiver);
        super.onDestroy();
    }

    // BEGIN: TextWatcher implementation
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit revalidates the text, so Save is enabled only while the current text is a
        // valid, new ID.
        updateValidation(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
    // END: TextWatcher implementation


    private void updateValidation(final String boxId) {
        if (prefilled) {
            return;
        }

        final String errorMessage = getIdError(boxId);
        setSaveEnabled(errorMessage == null);
        // A valid ID clears the status line; an invalid one shows its message without the warning
        // icon.
        showStatus(errorMessage == null ? "" : errorMessage, false);
    }

    /**
     * Every network change refreshes the Wi-Fi message. On connect while resumed and not
     * prefilled, any running search is cancelled first, because startNearbySearch() does nothing
     * while one exists.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            updateWifiState();
            final NetworkInfo networkInfo =
                    (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            if (!prefilled && resumed && networkInfo != null && networkInfo.isConnected()) {
                cancelNearbySearch();
                startNearbySearch();
            }
        }
    };

    private void updateWifiState() {
        boolean showButton = false;
        String message = null;

        if (wifiManager != null) {
            // DISABLING and DISABLED ask the user to enable Wi-Fi, ENABLED shows nothing, and any
            // other state shows a waiting message. All three non-enabled cases show the picker
            // button; a missing manager shows an alert with no button.
            switch (wifiManager.getWifiState()) {
                case WifiManager.WIFI_STATE_DISABLING:
                case WifiManager.WIFI_STATE_DISABLED:
                    message = getString(R.string.add_box_enable_wifi_message);
                    showButton = true;
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    break;
                default: {
                    message = getString(R.string.add_box_waiting_wifi_message);
                    showButton = true;
                }
            }
        } else {
            message = getString(R.string.add_box_unable_access_wifi_alert);
        }

        final TextView textView = (TextView) findViewById(R.id.wifi_message);
        // A null message clears the text when Wi-Fi is enabled.
        textView.setText(message);
        showWifiButton(showButton);
    }

    /**
     * True from submission until a pairing callback calls setBusy(false, ...). While true, it
     * disables the field and Save and shows the progress bar.
     */
    private boolean busy;
    private EditText deviceIdField;
    protected TextView statusView;
    private ProgressBar progressBar;
    private View warningView;
    protected ListView deviceList;
    /**
     * Non-null while a nearby search is running; startNearbySearch uses it as its guard.
     */
    private CancellableTaskRunner<?, ?> nearbySearchTask;
    private CancellableTaskRunner<?, ?> pendingTask;
    protected WifiManager wifiManager;

    private float textSize;
    private UnitInfo selectedBox;
    /**
     * Cached so the options menu is rebuilt only when the value changes; read by
     * onCreateOptionsMenu.
     */
    private boolean saveEnabled;

    private BoxManager juiceBoxManager;
    /**
     * Set when launched with "box.id"; it suppresses nearby search, validation text and search
     * error messages.
     */
    private boolean prefilled = false;
    /**
     * True between onResume and onPause; the Wi-Fi receiver restarts the search only while it is
     * set.
     */
    private boolean resumed;

    private DeviceAdder pairingHelper;

    private void refreshViews() {
        this.progressBar.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
        this.deviceIdField.setEnabled(!busy);
        // Save is enabled here when idle, but validateInput may disable it again if the current
        // text is invalid.
        setSaveEnabled(!busy);

        if (!this.busy) {
            validateInput();
        }
    }

    private void validateInput() {
        updateValidation(this.deviceIdField.getText().toString());
    }

    /**
     * Returns null when the trimmed ID has at least 9 characters and no known box already has it;
     * otherwise it returns a message. Before any search result the prefix asks the user to enter
     * an ID, and afterwards to select a device. For example, "12345" gives a difference of 9 - 5 =
     * 4, so the message asks for at least 4 more, using the plural form for 4. Only the length is
     * checked, not which characters are used.
     */
    public String getIdError(final String boxId) {
        final String prefix = this.deviceList.getAdapter() == null
                ? getString(R.string.add_box_enter_id_text)
                : getString(R.string.add_box_select_device_text);
        final String str = boxId.trim();
        if (str.isEmpty()) {
            return prefix
                    + getString(R.string.add_box_at_least_text)
                    + "9"
                    + getResources().getQuantityString(R.plurals.add_box_digits_text,
                                                       9);
        }
        final int difference = 9 - str.length();
        if (difference > 0) {
            return prefix
                    + getString(R.string.add_box_at_least_text)
                    + difference
                    + getString(R.string.add_box_more_text)
                    + getResources().getQuantityString(R.plurals.add_box_digits_text,
                                                       difference);
        } else if (this.juiceBoxManager.getBoxById(str) != null) {
            return getString(R.string.add_box_already_added_alert);
        } else {
            return null;
        }
    }

    public class DeviceAdapter extends ArrayAdapter<UnitInfo> {
        /**
         * Read once when the adapter is built, so a settings change shows only after the next
         * search result.
         */
        private boolean showServerName = JuiceBoxApp.getAppSettings().isServerNameShown();

        public DeviceAdapter(final Context context, final UnitInfo[] units) {
            // The two-line system layout provides text1 for the display name and text2 for the
            // unit ID.
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, units);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);
            final UnitInfo item = getItem(position);
            final TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            if (text1 != null) {
                text1.setText(item.getDisplayName());
            }
            final TextView text2 = (TextView) view.findViewById(android.R.id.text2);
            if (text2 != null) {
                if (this.showServerName) {
                    final ServerApi connection = juiceBoxManager.getConnection();
                    // Without a server connection, a localized "unknown server" text is shown
                    // instead.
                    final String serverName = connection == null ? getString(R.string.add_box_unknown_server_text)
                            : connection.getName();
                    text2.setText(item.unitId + "\n" + serverName);
                } else {
                    text2.setText(item.unitId);
                }
                // Pixel units, because getTextSize returned a size in pixels.
                text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            return view;
        }
    }

    protected void startNearbySearch() {
        // Only one search runs at a time; callers that want a fresh search must call
        // cancelNearbySearch first.
        if (this.nearbySearchTask != null) {
            return;
        }
        showStatus(getString(R.string.add_box_locating_nearby_status_message), false);
        this.nearbySearchTask = juiceBoxManager.newSyncTask(
                new BoxManager.SyncCallback() {
                    @Override
                    public void onSynced(Throwable error, UnitInfo[] result) {
                        if (error != null) {
                            if (!prefilled) {
                                // Search errors appear as warnings only for manual entry; a
                                // prefilled add keeps its own status.
                                showStatus(error.getLocalizedMessage(), true);
                            }
                        } else {
                            // An empty result keeps any earlier list instead of clearing it.
                            if (result.length > 0) {
                                deviceList.setAdapter(new DeviceAdapter(AddJuiceBoxActivity.this, result));
                            }
                            // Revalidating refreshes the message prefix, which depends on whether
                            // the list now has an adapter.
                            validateInput();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the PIN screen's OK result resubmits the pending device; a cancel leaves the
        // activity idle, because onOwnerPinRequired already cleared busy.
        if (requestCode == DeviceAdder.requestCode) {
            if (resultCode == RESULT_OK) {
                pairingHelper.submitDevice();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the search starts, so a Wi-Fi connect event arriving now can also restart it.
        resumed = true;
        updateWifiState();
        if (!prefilled) {
            startNearbySearch();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Stops the search in the background; onResume starts it again.
        cancelNearbySearch();
    }

    // BEGIN: TextView.OnEditorActionListener
    @Override
    public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
        // Both a hardware Enter key and the keyboard's Done action submit. Returning false leaves
        // the event to its default handling.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || actionId == EditorInfo.IME_ACTION_DONE) {
            tryAddBox();
        }
        return false;
    }
    // END: TextView.OnEditorActionListener

    private void showStatus(final String message, final boolean warning) {
        // The warning icon is shown only for warnings and is otherwise removed from the layout.
        this.warningView.setVisibility(warning ? View.VISIBLE : View.GONE);
        this.statusView.setText(message);
    }

    @Override
    public void onDeviceAdded(final Charger box) {
        finishWithBox(box);
    }

    @Override
    public void onAddFailed(final String errorMessage) {
        // A null error gives a generic cannot-add text; otherwise the locate-failure text and the
        // detail are joined with ". ".
        final String message =
                errorMessage == null
                        ? getString(R.string.add_box_cannot_add_alert)
                        : getString(R.string.add_box_cant_locate_box_alert) + ". " + errorMessage;

        try {
            setBusy(false, message);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onRetryExhausted() {
        // Treated as an ordinary failure, with the invalid-ID message as its detail.
        onAddFailed(getString(R.string.invalid_id_message));
    }

    @Override
    public void onError(final String message) {
        // Leaving busy with a message shows that message as a warning, and it is repeated in a
        // toast.
        setBusy(false, message);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showWifiButton(final boolean visible) {
        final Button button = (Button) findViewById(R.id.wifi_button);
        if (visible) {
            button.setVisibility(View.VISIBLE);
            // The click listener opens the system Wi-Fi picker; it is set again each time the
            // button is shown.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                }
            });
        } else {
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.edit, menu);
        // The Save item follows saveEnabled, and setSaveEnabled's invalidateOptionsMenu call makes
        // this method run again.
        MenuItemUtils.setMenuItemDisabled(menu.findItem(R.id.action_save), !saveEnabled);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                tryAddBox();
                return true;
            case android.R.id.home:
                // The Up button cancels the add.
                cancelAdd();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setSaveEnabled(boolean enabled) {
        if (enabled == this.saveEnabled) {
            return;
        }
        this.saveEnabled = enabled;
        invalidateOptionsMenu();
    }

    private void finishWithBox(final Charger box) {
        if (box != null) {
            // A signed-in user whose name or zip is missing is also sent to the details screen,
            // with request code 503. The result for the caller is set and this activity finishes
            // either way.
            if (box.getCurrentUser() != null
                    && (box.getCurrentUser().name == null
                    || box.getCurrentUser().name.length() == 0
                    || box.getCurrentUser().zip == null
                    || box.getCurrentUser().zip.isEmpty())) {
                JuiceBoxDetailsActivity.launch(AddJuiceBoxActivity.this, box.getId(), true, 503);
            }
            // The caller gets the box ID under the same "box.id" key this activity reads.
            final Intent intent = new Intent().putExtra("box.id", box.getId());
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    /**
     * Called to initialize the layout before loading it. The default implementation
     * sets the content view, which may be overridden to customize it.
     */
    protected void setupLayout() {
        setContentView(R.layout.activity_add_box);
    }

    /**
     * Called to initialize the action bar before loading it. The default implementation
     * sets an icon and sets up a home button.
     */
    protected void setupActionBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setIcon(R.drawable.ic_action_charger);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onDeviceFound(Charger box) {
        setBusy(false, null);
        {
            // A box that already exists is reported with a toast and still returned as a success.
            Toast.makeText(this, R.string.box_already_added_text, Toast.LENGTH_SHORT).show();
            finishWithBox(box);
        }
    }


    @Override
    public void onOwnerPinRequired(Charger box) {
        setBusy(false, null);
        String boxName = box.getName();
        // The PIN screen falls back to the box ID when the box has no name.
        if (boxName == null) {
            boxName = box.getId();
        }
        EnterOwnershipPINActivity.launchFromActivity(this, box.getId(), boxName, DeviceAdder.requestCode);
    }

    private void setBusy(boolean busy, String message) {
        // Views are refreshed only on a real change, and focus returns to the ID field when work
        // ends.
        if (this.busy != busy) {
            this.busy = busy;
            refreshViews();
            if (!this.busy) {
                this.deviceIdField.requestFocus();
            }
        }
        if (message != null) {
            // A message shown while leaving busy is a warning; one shown while busy is plain text.
            showStatus(message, !busy);
        }
    }
}
