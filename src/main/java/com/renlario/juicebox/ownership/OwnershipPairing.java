/*
 * Runs a two-stage ownership flow for one charger. After the user confirms, it starts a reset
 * request and shows the request's progress in a pairing dialog that is built on first use. When
 * the reset succeeds, it asks the charger to update its token, then reports the final outcome in a
 * toast and in that dialog. The pairingTask field links the stages: reset events from any other
 * task are dropped, and dismissing the dialog detaches and clears it. An optional listener hears
 * of dismissal and gets every reported result through onPairingFailed, with a null exception on
 * success.
 */
package com.renlario.juicebox.ownership;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.RegisterRequest;
import com.renlario.juicebox.util.TaskResult;
import com.renlario.ui.AlertDialogs;
import com.renlario.ui.ThemedDialogBuilder;

public class OwnershipPairing {

    protected Activity activity;
    private Charger juiceBox;
    private AlertDialog pairingDialog;
    private RegisterRequest pairingTask;
    /**
     * Set to true only by requestReset and never cleared here, so it records that a reset was
     * requested at some point, not that one is running.
     */
    private boolean resetStarted = false;
    private OwnershipListener listener;

    public interface OwnershipListener {
        void onPairingFailed(Exception e);

        void onDismissed();
    }

    public OwnershipPairing(Activity activity, Charger juiceBox) {
        this.activity = activity;
        this.juiceBox = juiceBox;
    }

    /**
     * Only the positive button starts the reset; the cancel handler is empty and just lets the
     * dialog close, leaving pairingTask untouched.
     */
    private void showResetConfirmation() {
        new ThemedDialogBuilder(activity)
                .setTitle(R.string.ownership_reset)
                .setMessage(R.string.reset_owner_message)
                .setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startReset();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Both conditions must hold before the status text in the pairing dialog becomes a tap target
     * that launches the emulator for this charger's id.
     */
    private boolean isPairable() {
        return JuiceBoxApp.isEmulatorInstalled(activity)
                && JuiceBoxApp.isDemoBoxId(juiceBox.getId());
    }

    /**
     * Runs from both the cancel button and a back-key cancel. Clearing pairingTask makes the
     * identity checks in resetCallback reject any later events from the detached task. Clearing
     * pairingDialog makes the next progress event build a fresh dialog.
     */
    private void dismissPairingDialog() {
        if (pairingTask != null) {
            pairingTask.detach();
        }
        pairingDialog = null;
        pairingTask = null;

        if (listener != null) {
            listener.onDismissed();
        }
    }

    /**
     * Reports the outcome of an ownership operation: shows a toast with the message and
     * updates the pairing dialog to reflect success or failure.
     */
    protected void showResult(final String action, final Exception ex) {
        // The listener is notified on success too, with ex being null, so implementations must
        // check the argument.
        if (listener != null) {
            listener.onPairingFailed(ex);
        }
        final String message;
        final String button;
        final int shown;
        if (ex != null) {
            // A failure without its own message gets the ownership_failed_to string joined
            // directly to action, with no separator added. For example, a reset failure appends
            // the reset_ownership string.
            message = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() :
                    activity.getString(R.string.ownership_failed_to) + action;
            button = activity.getString(R.string.close);
            shown = R.id.error;
        } else {
            message = activity.getString(R.string.ownership_was_rest);
            button = activity.getString(R.string.continue_string);
            shown = R.id.done;
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        // The dialog exists only after at least one progress event reached accept. If the task
        // fails before that, only the toast is shown.
        if (pairingDialog != null) {
            pairingDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(button);
            ((TextView) pairingDialog.findViewById(R.id.status)).setText(message);
            pairingDialog.findViewById(R.id.progress).setVisibility(View.GONE);
            pairingDialog.findViewById(R.id.error).setVisibility(shown == R.id.error ?
                    View.VISIBLE : View.GONE);
            pairingDialog.findViewById(R.id.done).setVisibility(shown == R.id.done ?
                    View.VISIBLE : View.GONE);
            ((ImageView) pairingDialog.findViewById(R.id.done)).setColorFilter(
                    ContextCompat.getColor(activity, R.color.dark_violet), PorterDuff.Mode.MULTIPLY);

        }
    }

    /**
     * Receives the result of pairing the JuiceBox with the app.
     */
    private TaskResult.ResultCallback<String> pairingCallback = new TaskResult.ResultCallback<String>() {
        @Override
        public void onComplete(TaskResult<String> result) {
            // Results that arrive while the activity is finishing are dropped, so no toast or
            // dialog update targets a closing screen. Unlike resetCallback, this callback does not
            // compare against pairingTask.
            if (activity.isFinishing()) {
                return;
            }
            showResult(activity.getString(R.string.ownership_pair_with_jb), result.getException());
        }
    };

    /**
     * Follows the ownership reset task: shows its progress in the pairing dialog and starts
     * pairing once the reset succeeds.
     */
    private TaskResult.FilteredCallback<Void, String> resetCallback = new TaskResult.FilteredCallback<Void, String>() {
        @Override
        public void onComplete(TaskResult<Void> result) {
            // Identity check against the stored task. A detached or replaced task no longer
            // matches, so its completion is ignored.
            if (activity.isFinishing() || pairingTask != result) {
                // The task was canceled or replaced.
                return;
            }
            Exception ex = result.getException();
            if (ex != null) {
                showResult(activity.getString(R.string.reset_ownership), ex);
            } else {
                onPaired(result);
            }
        }

        @Override
        public boolean accept(String s, TaskResult<Void> result) {
            // Returning false rejects a progress update from a stale task. Returning true means
            // the message was shown.
            if (activity.isFinishing() || pairingTask != result) {
                // The task was canceled or replaced.
                return false;
            }
            // The dialog is inflated only on the first accepted progress message and is reused for
            // later ones.
            if (pairingDialog == null) {
                View view = LayoutInflater.from(activity).inflate(R.layout.pairing_popup, null);
                if (isPairable()) {
                    view.findViewById(R.id.status).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            JuiceBoxApp.startEmulator(activity, juiceBox.getId());
                        }
                    });
                }
                pairingDialog = AlertDialogs.newBuilder(activity)
                        .setView(view)
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dismissPairingDialog();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                dismissPairingDialog();
                            }
                        })
                        .show();
                // With outside taps disabled, the dialog closes only through its button or a
                // back-key cancel, and both paths run dismissPairingDialog.
                pairingDialog.setCanceledOnTouchOutside(false);
            }
            TextView textView = (TextView) pairingDialog.findViewById(R.id.status);
            textView.setText(s);
            return true;
        }
    };


    /**
     * Switches the dialog from reset progress to the token update. This relies on accept having
     * already built pairingDialog.
     */
    protected void onPaired(TaskResult<Void> result) {
        // The reset succeeded; start pairing the juiceBox with the app.
        juiceBox.updateToken(juiceBox.getId(), pairingCallback);
        TextView statusText = (TextView) pairingDialog.findViewById(R.id.status);
        statusText.setText(R.string.ownership_parring);
    }

    /**
     * Starts the ownership reset task.
     */
    private void startReset() {
        // Storing the new task here is what lets resetCallback tell its events apart from those of
        // any earlier task.
        pairingTask = RegisterRequest.createAndStart(juiceBox, resetCallback);
    }

    public boolean getResetStarted() {
        return resetStarted;
    }

    public void requestReset() {
        resetStarted = true;
        showResetConfirmation();
    }

    public void setListener(OwnershipListener listener) {
        this.listener = listener;
    }

    /**
     * Detaches the task but keeps both the reference and the dialog, unlike dismissPairingDialog.
     */
    public void cancelPairingTask() {
        if (pairingTask != null) {
            pairingTask.detach();
        }
    }
}
