/*
 * A panel that explains why a charger is not connected and offers at most one repair step.
 * refresh() reads the charger's connection state and last error, builds the message with
 * describeError and picks the button label and repairAction with repairLabelFor; a button click
 * runs whatever repairAction was last chosen. A missing-PIN error leads to the set-password
 * screen, and an invalid-token error leads to a password dialog that either starts pairing or
 * opens that screen in reset mode. While pairing is pending, refresh() does nothing until the
 * task's callback clears pendingTask. setBox() and inflation must come before refresh() or any
 * repair.
 */
package com.renlario.juicebox;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.JuiceBoxException;
import com.renlario.juicebox.util.TaskResult;
import com.renlario.ui.AlertDialogs;

/**
 * Handles the finite number of possible errors pairing with and presenting the state of a {@link Charger}.
 */
public class ErrorView extends FrameLayout {

  /**
   * Must be assigned through setBox before refresh or pairing, which dereference it without a null
   * check.
   */
  private Charger box;
  private TextView statusText;
  private Button repairButton;
  private Runnable repairAction;

  /**
   * Non-null only while an updateToken call is in flight, so refresh cannot replace the pairing
   * message.
   */
  private TaskResult<String> pendingTask;
  
  /**
   * ENTER pairs with the typed password, RESET opens set-password in reset mode, and any other
   * action does nothing; the cast requires the view to sit in an Activity.
   */
  private Runnable passwordAction = new Runnable() {
    @Override
    public void run() {
      new PasswordDialog((Activity)getContext(), new PasswordDialog.PasswordListener() {
        @Override
        public void onResult(PasswordDialog.PasswordAction action, String password) {
          if (action == PasswordDialog.PasswordAction.ENTER) {
            startPairing(password);
          } else if (action == PasswordDialog.PasswordAction.RESET) {
            launchSetPassword(true);
          }
        }
      }).setCanceledOnTouchOutside(false);
    }
  };

  /**
   * Opens set-password in non-reset mode, used when no PIN has been created yet.
   */
  private Runnable retryAction = new Runnable() {
    @Override
    public void run() {
      launchSetPassword(false);
    }
  };

  public ErrorView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    statusText = (TextView)findViewById(R.id.errorText);
    repairButton = (Button)findViewById(R.id.repair);
    // The action is looked up at click time, so it follows the latest repairLabelFor choice.
    repairButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        repairAction.run();
      }
    });
  }

  public void setBox(Charger box) {
    this.box = box;
  }

  /**
   * Only the two handled JuiceBoxException codes yield a label and reassign repairAction; any
   * other error returns null and leaves repairAction unchanged. For example, ERROR_INVALID_TOKEN
   * gives the repair label and passwordAction.
   */
  private String repairLabelFor(Exception e) {
    String repairLabel = null;
    if (e instanceof JuiceBoxException) {
      switch (((JuiceBoxException) e).getCode()) {
        case JuiceBoxException.ERROR_NO_PIN_PROVIDED:
          repairLabel = getContext().getString(R.string.error_view_create_password);
          repairAction = retryAction;
          break;
        case JuiceBoxException.ERROR_INVALID_TOKEN:
          repairLabel = getContext().getString(R.string.error_view_repair);
          repairAction = passwordAction;
          break;
      }
    }
    return repairLabel;
  }

  public void refresh() {
    // Don't do the Error View when we're attempting to connect.
    if (null != pendingTask) {
      return;
    }

    if (box.getConnectionState() != Charger.ConnectionState.CONNECTED) {
      Exception e = box.getLastError();
      if (e != null) {
        String message = describeError(e);
        String repairLabel = repairLabelFor(e);
        statusText.setText(message);
        if (repairLabel != null) {
          repairButton.setText(repairLabel);
        }
        // The button stays hidden whenever no label was found, so a stale repairAction cannot be
        // clicked.
        repairButton.setVisibility(repairLabel == null ? View.GONE : View.VISIBLE);
      } else {
        // Disconnected with no recorded error yet is treated as still loading.
        statusText.setText(R.string.error_view_loading_jn_device_message);
        repairButton.setVisibility(View.GONE);
      }
      setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE rather than GONE keeps the panel's space in the layout.
      setVisibility(View.INVISIBLE);
    }
  }

  /**
   * A JuiceBoxException message "X" gives "<alert>:\nX"; other exceptions get the can't-connect
   * text instead, and a null detail leaves only the alert line.
   */
  private String describeError(Exception e) {
    StringBuilder sb = new StringBuilder(getContext().getString(R.string.error_view_unable_access_state_alert));
    String errorDetail = e.getLocalizedMessage();
    if (!(e instanceof JuiceBoxException)) {
      errorDetail = getContext().getString(R.string.error_view_cant_connect_alert);
    }
    if (errorDetail != null) {
      sb.append(":\n");
      sb.append(errorDetail);
    }
    return sb.toString();
  }

  private void startPairing(String password) {
    // The callback may run later; the lines after this call show the pairing message at once.
    pendingTask = box.updateToken(password, new TaskResult.ResultCallback<String>() {
      @Override
      public void onComplete(TaskResult<String> taskResult) {
        Exception e = taskResult.getException();
        if (e != null) {
          try {
            // Dismissing the alert runs the current repair action on the UI thread, or closes the
            // activity if none was ever chosen.
            AlertDialogs.newAlertDialogWithListener(getContext(),
                    getContext().getString(R.string.error_view_failed_title),
                    describeError(e), new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialogInterface, int i) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                            if (repairAction != null) {
                              repairAction.run();
                            } else {
                              ((Activity) getContext()).finish();
                            }
                          }
                        });
                      }
                    }).show();
          } catch (WindowManager.BadTokenException e1) {
            // Oops, the activity must have closed.
            e1.printStackTrace();
            // pendingTask is cleared anyway, so refresh is not disabled for good.
            ErrorView.this.pendingTask = null;
            return;
          }
        }
        // Clearing this re-enables refresh after both success and a shown failure alert.
        ErrorView.this.pendingTask = null;
        ErrorView.this.box.getStateCallbackTarget();
      }
    });
    statusText.setText(R.string.error_view_parring_message);
    repairButton.setVisibility(View.GONE);
    setVisibility(View.VISIBLE);
  }

  private void launchSetPassword(boolean isReset) {
    SetPasswordActivity.start((Activity)getContext(), this.box.getId(), isReset, 701);
  }
}
