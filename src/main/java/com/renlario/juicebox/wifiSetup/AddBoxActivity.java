package com.renlario.juicebox.wifiSetup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NavUtils;

import com.renlario.juicebox.R;
import com.renlario.juicebox.UnitListActivity;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.ownership.EnterOwnershipPINActivity;
import com.renlario.juicebox.unit_details.UnitDetailActivity;
import com.renlario.juicebox.util.DeviceAdder;
import com.renlario.juicebox.util.FragmentTransactions;
import com.renlario.ui.ThemedDialogBuilder;

/**
 * Adds a box through DeviceAdder and answers its pairing callbacks with the connecting fragment
 * and dialogs. The controller is created in onCreate, so the callbacks and dialog buttons that use
 * it expect onCreate to have run.
 */
class AddBoxActivity extends BaseWiFiSetupActivity implements DeviceAdder.PairingListener {

    /**
     * Created in onCreate with this activity as its listener. The retry buttons read the device id
     * from it.
     */
    protected DeviceAdder wifiSetupController;
    /**
     * Created on the first showConnectingFragment call and reused afterwards, so hiding and
     * showing again act on the same instance.
     */
    private ConnectingFragment connectingFragment;

    /**
     * Display a dialog indicating that the box has already been added.  The
     * ok button opens the unit list and then the box's detail screen.
     *
     * @param box The box that has already been added.
     */
    private void showAlreadyAddedDialog(final Charger box) {
        AlertDialog.Builder builder = new ThemedDialogBuilder(this);
        builder.setTitle(R.string.box_already_added_text);
        builder.setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The unit list is brought up first and the detail screen is opened on top
                        // of it. CLEAR_TOP with SINGLE_TOP reuses an existing detail screen
                        // instead of stacking a second one.
                        openUnitList();
                        Intent intent = new Intent(AddBoxActivity.this, UnitDetailActivity.class);
                        intent.putExtra("box.id", box.getId());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                });

        AlertDialog alert = builder.create();
        // Any exception from show() is printed and dropped, so a dialog that can't be shown never
        // crashes the callback.
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Navigate up to the unit list view and ask it to refresh.
     */
    private void openUnitList() {
        Intent unitListIntent = new Intent(this, UnitListActivity.class);
        // This key and value must match what UnitListActivity reads to decide on a refresh.
        unitListIntent.putExtra("refresh_list_key", true);
        // This forces the UnitListActivity to come to the top of the stack.
        NavUtils.navigateUpTo(this, unitListIntent);
    }

    /**
     * Remove the connecting fragment from the list of fragments managed by
     * the fragment manager.
     */
    protected void hideConnectingFragment() {
        // There is nothing to remove if the fragment was never created, and a finishing activity
        // takes its fragments with it.
        if (connectingFragment == null || isFinishing()) return;

        // Only remove the fragment if the activity isn't destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // isDestroyed() exists only from API 17 (JELLY_BEAN_MR1), so older versions skip this
            // check.
            if (isDestroyed()) return;
        }
        android.app.FragmentManager fm = getFragmentManager();
        android.app.FragmentTransaction trans = fm.beginTransaction();
        trans.remove(connectingFragment);
        // commitAllowingStateLoss() still runs after onSaveInstanceState, where commit() would
        // throw IllegalStateException. The removal may be lost if the state is restored.
        trans.commitAllowingStateLoss();
    }

    /**
     * Create an alert dialog to display what went wrong when adding the
     * device.  Init all the buttons and put the error message into the
     * dialog.
     *
     * @param message The error description.
     * @return The configured alert builder.
     */
    protected AlertDialog.Builder createErrorDialog(final String message) {
        AlertDialog.Builder alert = new ThemedDialogBuilder(this);
        alert.setTitle(R.string.cant_add_device_text);
        alert.setCancelable(false)
             .setMessage(message)
             .setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     // Retry restarts with whatever device id the controller holds now.
                     retrySetup(wifiSetupController.getDeviceId());
                 }
             })
             .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                 // OK only dismisses the dialog.
                 public void onClick(DialogInterface dialog, int which) {
                 }
             });
        return alert;
    }

    /**
     * Launch the activity for the user to enter the ownership PIN of the
     * box.  The result comes back in {@link Activity#onActivityResult} with
     * the request code {@link DeviceAdder#requestCode}.
     *
     * @param box The box being setup.
     */
    @Override
    public void onOwnerPinRequired(final Charger box) {
        String boxName = box.getName();
        // A box with no name is labelled by its id, so the PIN screen always gets a label.
        if (boxName == null) boxName = box.getId();
        EnterOwnershipPINActivity.launchFromActivity(this, box.getId(), boxName, DeviceAdder.requestCode);
    }

    /**
     * Show the connecting fragment without a message.
     */
    protected void retryWithDefault() {
        // A null message keeps the fragment's layout text.
        showConnectingFragment(null);
    }

    @Override
    public void onDeviceAdded(Charger device) {
        // Return the box that was set up or null.
        returnResult(device);
    }

    /**
     * Display an alert dialog when something goes wrong.
     *
     * @param errorMessage What went wrong.
     */
    @Override
    public void onError(String errorMessage) {
        hideConnectingFragment();
        AlertDialog.Builder alert = new ThemedDialogBuilder(this);
        alert.setTitle(errorMessage);
        alert.setCancelable(false)
             .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     openUnitList();
                 }
             });
        AlertDialog dialog = alert.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Display a fragment that tells the user we're connecting to the
     * JuiceBox as part of the adding process.
     *
     * @param message Optional additional information to place in the fragment.
     */
    protected void showConnectingFragment(String message) {
        if (connectingFragment == null) {
            connectingFragment = ConnectingFragment.newInstance();
        }

        // An already added fragment returns here before setMessage, so a new message is ignored
        // while it is showing.
        if (connectingFragment.isAdded()) return;

        connectingFragment.setMessage(message);
        FragmentTransactions.addFragment(getFragmentManager(), connectingFragment, R.id.content_frame);
    }

    /**
     * Present the connecting fragment.  Tell the controller to try and find
     * the box.
     *
     * @param deviceId The id of the charger to retry.
     */
    protected void retrySetup(String deviceId) {
        retryWithDefault();
        // The fragment is shown before the controller starts, so the progress screen is up during
        // the search.
        wifiSetupController.addDevice(deviceId, null);
    }

    /**
     * Inform the user that the box could not be located.
     *
     * @param message Additional information about why the box wasn't found.
     */
    @Override
    public void onAddFailed(String message) {
        hideConnectingFragment();
        // A null message gives the generic cannot-add text. Otherwise the text reads "<can't
        // locate text>. <message>".
        AlertDialog alert = createErrorDialog(message == null
                ? getString(R.string.add_box_cannot_add_alert)
                : getString(R.string.add_box_cant_locate_box_alert) + ". " + message).create();
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the owner pin request was cancelled, then leave.
     * @param requestCode The request code of the finished activity.
     * @param resultCode The result of requesting the owner pin.
     * @param data Passed on to the super class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the PIN request is handled here. RESULT_OK submits the device, and any other
        // result, such as back or cancel, ends the activity. super still sees every request code.
        if (requestCode == DeviceAdder.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                wifiSetupController.submitDevice();
            } else {
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Create the device adder with this activity as its listener.
     *
     * @param savedInstanceState Passed on to the super class.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiSetupController = new DeviceAdder(this);
    }

    /**
     * Will be called if the JuiceBox reports an invalid Id.  Display an alert
     * dialog with a retry and cancel setup button.
     */
    @Override
    public void onRetryExhausted() {

        hideConnectingFragment();
        // The controller is passed so the dialog's retry can read its device id.
        showInvalidIdDialog(this, wifiSetupController);
    }

    /**
     * Show an alert telling the user that the device id is invalid.
     *
     * @param activity A reference to the AddBoxActivity.
     * @param box A reference to the box setup.  This is used to restart the
     *            setup process.
     */
    private void showInvalidIdDialog(final Activity activity, final DeviceAdder box) {
        AlertDialog.Builder builder = new ThemedDialogBuilder(this);
        builder.setTitle(R.string.cant_add_device_text)
                .setMessage(R.string.invalid_id_message)
                .setCancelable(false)

                // Retry restarts the setup.
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        retrySetup(box.getDeviceId());
                    }
                })

                // Cancel navigates up to the unit list.
                .setNegativeButton(R.string.cancel_setup_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent unitListIntent = new Intent(activity, UnitListActivity.class);

                        // This forces the UnitListActivity to come to the top of the stack.
                        NavUtils.navigateUpTo(activity, unitListIntent);
                    }
                });

        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeviceFound(Charger box) {
        // The dialog is created before the fragment is removed.
        showAlreadyAddedDialog(box);
        hideConnectingFragment();
    }

    /**
     * Report the JuiceBox that was added and go to the unit list.  Pass
     * null if nothing was added.
     *
     * @param device The device that was added.
     */
    private void returnResult(final Charger device) {
        // The result only reaches a caller that used startActivityForResult.
        if (device != null) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("box.id", device.getId()));
        } else {
            setResult(Activity.RESULT_CANCELED);
        }

        // Leave the add device step and return to the unit list.
        Intent unitListIntent = new Intent(this, UnitListActivity.class);
        // NEW_TASK with CLEAR_TASK starts the unit list in a fresh task and clears the activities
        // that were in it.
        unitListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(unitListIntent);
    }
}
