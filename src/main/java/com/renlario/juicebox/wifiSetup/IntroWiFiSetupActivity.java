/*
 * Runs the intro to hotspot-based Wi-Fi setup as a series of fragments in one frame. In the
 * background it handles location permission, the location settings check and a single location
 * fix. onCreate shows the first page, then either asks for permission or goes straight to
 * requestLocationSettings, which connects the location services client and asks the user to turn
 * location on if needed. Once the client connects, location updates start, and the first fix is
 * stored in WifiSetupHelper.lastLocation before the updates stop. The pages go from the checklist
 * to the plug-in step and then to manual setup or a connecting fragment, and denials or service
 * failures show dialogs that offer manual setup, a retry or cancel.
 */
package com.renlario.juicebox.wifiSetup;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renlario.juicebox.R;
import com.renlario.juicebox.util.AppLogger;
import com.renlario.juicebox.util.FragmentTransactions;
import com.renlario.juicebox.util.PermissionHelper;
import com.renlario.juicebox.util.system.DeviceRequestQueue;
import com.renlario.ui.ThemedDialogBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class IntroWiFiSetupActivity extends BaseWiFiSetupActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Built lazily by connectApiClient and reused on later calls; onDestroy disconnects it.
     */
    private GoogleApiClient apiClient;
    /**
     * Built by requestLocationSettings and reused by requestLocationUpdates, so it is null until
     * the settings check has run.
     */
    private LocationRequest locationRequest;
    private Location lastLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi_frame);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Only a fresh start adds the first page; after recreation the fragment manager restores
        // the existing fragments.
        if (savedInstanceState == null) {
            FragmentTransactions.addFragment(getFragmentManager(), new MakeSureFragment(), R.id.content_frame);
        }
        // On API 23 and up, a fresh start checks runtime location permission first. A recreated
        // activity or an older device goes straight to the settings check.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionHelper.hasLocationPermission(this)) {
                requestLocationSettings();
            } else {
                AppLogger.logWiConnectInfo("Requesting location permission");
                // The answer arrives in onRequestPermissionsResult, which goes on to
                // requestLocationSettings when the permission is granted.
                PermissionHelper.requestLocationPermission(this);
            }
        } else {
            requestLocationSettings();
        }
    }

    private void requestLocationSettings() {
        // The client is connected first because the settings check below runs against it and the
        // later location updates use it.
        connectApiClient();
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationRequest = new LocationRequest();
        // Updates come every 10,000 ms, or as often as every 5,000 ms, at high accuracy;
        // requestLocationUpdates later reuses this same request.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // setAlwaysShow(true) asks the settings dialog to offer turning location on directly.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .setAlwaysShow(true)
                .addLocationRequest(locationRequest);

        // The check is answered asynchronously through the callback below.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {

                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();

                // Only RESOLUTION_REQUIRED is handled; success and every other status code change
                // nothing here.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but this can be fixed by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(
                                    IntroWiFiSetupActivity.this,
                                    542);
                            AppLogger.logWiConnectInfo("Showing the user a dialog to satisfy Location settings");
                        } catch (IntentSender.SendIntentException ignored) {
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The client exists only if requestLocationSettings ever ran. Updates are removed only
        // while it is connected, and it is then disconnected.
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                stopLocationUpdates();
            }
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    private void connectApiClient() {
        // Builds the client once, with this activity registered for connection callbacks and
        // failures and the location services API added; later calls only reconnect it.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        apiClient.connect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Super always sees the result first, and this class then acts on its own request codes.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // With RESULT_OK, this moves on to the done screen, passes along a device id if the
            // returned intent carries one, and closes this activity; any other result code is
            // ignored.
            case 193:
                if (resultCode != RESULT_OK) {
                    return;
                }
                String manualDeviceId = null;
                if (data.hasExtra("device_id"))
                    manualDeviceId = data.getStringExtra("device_id");

                final Intent intent = new Intent(this, SetupIsDoneActivity.class);
                if (manualDeviceId != null) intent.putExtra("device_id", manualDeviceId);
                startActivity(intent);
                finish();
                break;
            // This matches the request code given to startResolutionForResult. Only a cancel
            // reacts: the dialog offers manual setup or cancel, and its neutral button runs the
            // settings check again.
            case 542:
                if (resultCode == RESULT_CANCELED) {
                    AppLogger.logWiConnectInfo("The user cancel location access");
                    AppLogger.logWiConnectInfo("Showing the user a dialog to manual setup");
                    showLocationDeniedDialog(getString(R.string.intro_wifi_turn_on_gps),
                            (dialog, which) -> {
                                requestLocationSettings();
                            });
                }
                break;
            // This code pushes the connecting fragment whatever the result code is.
            case 369:
                FragmentTransactions.addFragmentToBackStack(getFragmentManager(), new WlanConnectingFragment(), R.id.content_frame);
                break;
        }
    }

    /**
     * Both location permissions are required. Updates are requested whether or not a last known
     * location exists.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            // WifiSetupHelper.lastLocation is set only in onLocationChanged, not from this value.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(
                    apiClient);

            requestLocationUpdates();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppLogger.logWiConnectWarning("Can't connect to the Google services. Showing error dialog");
        // No dialog is built once the activity is finishing.
        if (isFinishing()) return;

        AlertDialog.Builder builder = new ThemedDialogBuilder(IntroWiFiSetupActivity.this);
        builder.setTitle(R.string.intro_wifi_cant_connect_gservices);
        // The dialog can't be cancelled by back or an outside tap, so the user must pick manual
        // setup or cancel, and cancel finishes the activity.
        builder.setMessage(connectionResult.getErrorMessage())
                .setCancelable(false)
                .setPositiveButton(R.string.intro_wifi_manually_setup, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppLogger.logWiConnectInfo("Started manual setup");
                        WifiSetupHelper timeObj = WifiSetupHelper.getInstance();
                        timeObj.startManualSetup(IntroWiFiSetupActivity.this);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppLogger.logWiConnectInfo("User cancelled setup");
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();

        alertDialog.show();

    }

    @Override
    public void onConnectionSuspended(int i) {
        AppLogger.logWiConnectWarning("Google Services connection suspended. Error code: " + i);
        AlertDialog.Builder builder = new ThemedDialogBuilder(IntroWiFiSetupActivity.this);
        builder.setTitle(R.string.intro_wifi_cant_connect_gservices);
        // The suspension cause code is appended to the message text.
        String message = getString(R.string.intro_wifi_gservices_suspended) + i;
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppLogger.logWiConnectInfo("User cancelled setup");
                        finish();
                    }
                })
                .setPositiveButton(R.string.intro_wifi_manually_setup, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppLogger.logWiConnectInfo("Started manual setup");
                        WifiSetupHelper timeObj = WifiSetupHelper.getInstance();
                        timeObj.startManualSetup(IntroWiFiSetupActivity.this);
                    }
                });
        AlertDialog alertDialog = builder.create();
        // Any exception thrown by show is caught and printed, so a failed show leaves the activity
        // running.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPlugInStep() {
        FragmentTransactions.addFragmentToBackStack(getFragmentManager(), new PlugInStepFragment(), R.id.content_frame);
    }

    /**
     * Second page. Its next button calls showManualSetup on the host, so the fragment must be
     * attached to an IntroWiFiSetupActivity.
     */
    public static class PlugInStepFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.fragment_plug_in, container, false);

            TextView startText = view.findViewById(R.id.plug_in_text);
            // The step text is parsed as HTML so that its markup renders.
            startText.setText(Html.fromHtml(getString(R.string.plug_in_setup_step_text)));
            View next = view.findViewById(R.id.next_button);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((IntroWiFiSetupActivity) getActivity()).showManualSetup();
                }
            });
            return view;
        }
    }

    private void showManualSetup() {
        // On API 28 and up, the device request queue is shut down and setup moves to
        // WifiSetupHelper's manual flow; older versions push the connecting fragment instead.
        if (Build.VERSION.SDK_INT >= 28) {
            AppLogger.logWiConnectInfo("User choose to manually setup");

            DeviceRequestQueue.shutdown();
            WifiSetupHelper timeObj = WifiSetupHelper.getInstance();
            timeObj.startManualSetup(IntroWiFiSetupActivity.this);
        }
        else FragmentTransactions.addFragmentToBackStack(getFragmentManager(), new WlanConnectingFragment(), R.id.content_frame);
    }

    @Override
    public void finish() {
        // The request queue is shut down on every finish, including the cancel buttons and the
        // move to the done screen.
        DeviceRequestQueue.shutdown();
        super.finish();
    }

    /**
     * First page: two bulleted checklist lines and a next button that pushes the plug-in step, so
     * it must be hosted by IntroWiFiSetupActivity.
     */
    public static class MakeSureFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.make_sure_page, container, false);
            TextView notPlugged = view.findViewById(R.id.not_plugged_text);
            SpannableString bulletPoint = new SpannableString(Html.fromHtml(getString(R.string.make_sure_not_plugged)));
            ImageSpan imageSpan = new ImageSpan(view.getContext(), R.drawable.bullet);
            // The bullet image replaces the first character of the formatted text, so that
            // character is not shown.
            bulletPoint.setSpan(imageSpan, 0, 1, 0);
            notPlugged.setText(bulletPoint);

            TextView havePassword = view.findViewById(R.id.wifi_pass_textview);
            // Two spaces are prepended: the image covers the first one, and the second separates
            // the bullet from the text.
            SpannableString bullet = new SpannableString("  " + getString(R.string.have_password_make_sure_text));
            // The same ImageSpan instance is set on both strings.
            bullet.setSpan(imageSpan, 0, 1, 0);
            havePassword.setText(bullet);

            View next = view.findViewById(R.id.next_button);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((IntroWiFiSetupActivity) getActivity()).showPlugInStep();
                }
            });
            return view;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled, and only the first grant result is checked. A denial or
        // an empty result shows the manual-setup dialog with "ask again" as the neutral action.
        if (requestCode == 1)
            if (grantResults == null ||
                    grantResults.length == 0 ||
                    grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AppLogger.logWiConnectInfo("User not granted location permission");
                // The neutral button asks for the permission again, but only on API 23 and up.
                showLocationDeniedDialog(getString(R.string.intro_wifi_allow_location), (dialog, which) -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        AppLogger.logWiConnectInfo("Requesting location permission again");
                        PermissionHelper.requestLocationPermission(IntroWiFiSetupActivity.this);
                    }
                });
            } else {
                AppLogger.logWiConnectInfo("Location permission has been granted");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A grant goes on to the settings check. Below API 23 nothing more happens
                    // here because onCreate already ran that check.
                    requestLocationSettings();
                }
            }
    }

    protected void requestLocationUpdates() {
        // Updates start only when both fine and coarse permissions are granted; otherwise nothing
        // happens and no fix is recorded.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

            LocationServices.FusedLocationApi.requestLocationUpdates(
                    apiClient, locationRequest, this);
        }
    }

    private void stopLocationUpdates() {
        if (apiClient != null) {
            // Removes this activity as the update listener; nothing happens if the client was
            // never built.
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    apiClient, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is shared through WifiSetupHelper's static field, and updates stop right after,
        // so one location is recorded per update request.
        WifiSetupHelper.lastLocation = location;
        this.stopLocationUpdates();

    }

    private void showLocationDeniedDialog(String neutralText, DialogInterface.OnClickListener onClickListener) {
        // Skips the dialog once the activity is finishing.
        if (isFinishing()) return;
        AppLogger.logWiConnectInfo("Showing location access cancelled alert");
        AlertDialog.Builder builder = new ThemedDialogBuilder(IntroWiFiSetupActivity.this);
        builder.setTitle(R.string.intro_wifi_you_can_manually);
        // The positive button starts manual setup and the negative button finishes the activity.
        // Each caller supplies the neutral label and action, which retries the step the user
        // refused.
        builder.setMessage(R.string.request_location_dialog)
                .setCancelable(false)
                .setPositiveButton(R.string.intro_wifi_manually_setup, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppLogger.logWiConnectInfo("Started manual setup");
                        WifiSetupHelper timeObj = WifiSetupHelper.getInstance();
                        timeObj.startManualSetup(IntroWiFiSetupActivity.this);
                    }
                })
                .setNeutralButton(neutralText, onClickListener)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppLogger.logWiConnectInfo("User cancelled setup");
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
