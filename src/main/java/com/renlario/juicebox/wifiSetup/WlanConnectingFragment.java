package com.renlario.juicebox.wifiSetup;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.juicebox.R;
import com.renlario.juicebox.util.AppLogger;
import com.renlario.juicebox.util.system.DeviceRequestQueue;
import com.renlario.juicebox.util.system.DeviceRequestCallback;
import com.renlario.juicebox.util.system.WifiSetupListener;
import com.renlario.juicebox.util.system.WifiSetupState;
import com.renlario.juicebox.wifiSetup.wlan_list.WLANListActivity;

/**
 * Shows progress while connecting to the JuiceBox. Setup starts on every resume and stops on every
 * pause, so it runs only while the fragment is resumed. On success it opens the WLAN list.
 */
public class WlanConnectingFragment extends Fragment implements WifiSetupListener {

    /**
     * The context for this fragment.
     */
    private Context appContext;
    public WlanConnectingFragment() {
        WifiSetupState state = WifiSetupState.CONNECTING;
    }

    /**
     * The name of the WiFi network reported by the connector.
     */
    private String connectedSsid;

    /**
     * Header text showing the connection state.
     */
    private TextView headerText;

    /**
     * TextView for the instructional text.
     */
    private TextView descriptionText;

    /**
     * Label showing the current status of the connection.
     */
    private TextView statusLabel;

    /**
     * The manager for connecting to a WiFi network.
     */
    private DeviceRequestQueue wifiConnector;

    /**
     * The WiFi logo displays the default image.  It displays an animation
     * when we're actively trying to connect to the juicebox.
     */
    private ImageView logoImage;

    /**
     * Placed on the logo when actively connecting to the JuiceBox.  This
     * is what makes the logo "connect".
     */
    AnimationDrawable connectingAnimation;

    /**
     * Used to display any failure to connect.
     */
    AlertDialog failureDialog;

    /**
     * Called once the network name is known.  Stops the animation and
     * opens the WLAN list.
     */
    private void onConnected() {
        WifiSetupState state = WifiSetupState.CONNECTED;
        // The SSID arrives through a post. If the fragment was paused or hidden in the meantime,
        // nothing is opened.
        if (!isVisible() || !isResumed()) return;

        // Stop the animation and show the plain logo again.
        connectingAnimation.stop();
        logoImage.setImageDrawable(getResources().getDrawable(2131231766));

        WLANListActivity.start(getActivity(), getConnectedSsid());
        getActivity().getFragmentManager().popBackStack();
    }

    /**
     * Restart the connector, show the searching state and fetch the name of
     * the network.
     */
    private void connectToWifi() {
        // The worker is restarted before the fetch is queued, and the searching state is shown
        // before any result can arrive.
        wifiConnector.restartWorker();
        showSearchingState();
        wifiConnector.enqueueFetch(new DeviceRequestCallback() {
            @Override
            public void onError(String errorMessage) {
                // This is called straight from the queue callback. onFailed posts the dialog to
                // the UI thread itself.
                onFailed(errorMessage);
            }

            @Override
            public void onSuccess(Object value) {
                connectedSsid = (String) value;
                // The callback may run off the main thread, so onConnected is posted through a
                // view to run on the UI thread.
                headerText.post(new Runnable() {
                    @Override
                    public void run() {
                        onConnected();
                    }
                });
            }
        });
    }

    /**
     * Indicate to the user that we're searching for the JuiceBox.
     */
    private void showSearchingState() {
        WifiSetupState state = WifiSetupState.SEARCHING_WIFI;
        statusLabel.setText(R.string.setup_wlan_searching_message);
        headerText.setVisibility(View.INVISIBLE);
        descriptionText.setVisibility(View.VISIBLE);
    }

    public void startConnecting() {
        showConnectingState();

        WifiSetupHelper.getInstance().startWifiSetup(this);
    }

    public void showConnectingState() {
        WifiSetupState state = WifiSetupState.CONNECTING;
        // The views are null before onCreateView, and this is also called from the retry button
        // and onResume, so every view is checked first.
        if (this.isAdded() && headerText != null && statusLabel != null &&
                descriptionText != null && logoImage != null) {
            headerText.setText(R.string.connection_to_jb_message);
            headerText.setVisibility(View.VISIBLE);

            // The status label reuses the header string with "..." appended.
            String msg = getString(R.string.connection_to_jb_message) + "...";
            statusLabel.setText(msg);
            statusLabel.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.INVISIBLE);
            logoImage.setImageDrawable(connectingAnimation);
            connectingAnimation.start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for this request code restarts setup, whatever the resultCode.
        if (requestCode == 369) {
            WifiSetupHelper.getInstance().restartSetupWith(this);
        }
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        // Never cleared on detach, so once the fragment has been attached, retryConnection always
        // finds a context.
        appContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.connected_screen, container, false);

        logoImage = (ImageView) view.findViewById(R.id.wifi_logo_animator);
        // A new animation drawable is loaded each time the view is created.
        connectingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.connecting_animation);

        headerText = (TextView) view.findViewById(R.id.state_header);
        descriptionText = (TextView) view.findViewById(R.id.description);
        // The description string resource holds HTML markup.
        descriptionText.setText(Html.fromHtml(getString(R.string.connected_screen_id_description_text)));

        statusLabel = (TextView) view.findViewById(R.id.status_label);

        showConnectingState();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with startConnecting in onResume, so setup never runs while the fragment is
        // paused.
        WifiSetupHelper.getInstance().stopSetup();
    }

    @Override
    public void onResume() {
        super.onResume();
        startConnecting();
    }

    /**
     * The name of the WiFi network reported by the connector.
     */
    public String getConnectedSsid() {
        return connectedSsid;
    }

    final void retryConnection(String msg) {
        // Falls back to the activity if onAttach never ran. With neither available, a restart is
        // impossible and the failure is reported again.
        if (appContext == null) {
            appContext = getActivity();
        }
        if (appContext == null) {
            AppLogger.logWiConnectError("Context = null. Fragment detached from activity");
            onFailed(msg);
        } else {
            WifiSetupHelper.getInstance().restartWith(this);
        }
    }

    @Override
    public void onWifiReady() {
        // A readiness callback after detach is ignored.
        if (getActivity() == null) return;

        // Get the connector for this context.
        wifiConnector = WifiConnectorProvider.getConnector(getActivity());
        connectToWifi();

        Log.d("WlanChooser", "connected");
    }

    @Override
    public void onFailed(String msg) {
        // Nothing to show once the activity is gone.
        if (getActivity() == null || getActivity().isFinishing()) return;

        // Post the failure dialog unless one is already showing.
        if (failureDialog == null || !failureDialog.isShowing()) {
            // Posting through headerText needs onCreateView to have run.
            headerText.post(new FailureDialogRunnable(this, msg));
        }
    }

    @Override
    public void onRetry() {}
}
