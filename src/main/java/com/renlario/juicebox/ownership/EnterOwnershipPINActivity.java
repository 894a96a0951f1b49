/*
 * Screen where the user types a PIN to get access to a charger shared by its owner. onCreate finds
 * the charger from the "box.id" extra and creates an OwnershipPairing for it; if no charger is
 * found it shows a dialog that finishes the screen, and otherwise binds the views. Entering a PIN
 * or tapping continue checks its length, then calls requestNewToken on the charger behind a
 * loading screen. Success posts an analytics event and shows a dialog that finishes the screen.
 * Every finish goes through finishWithResult, which reports RESULT_OK only after a success and
 * cancels the pairing task.
 */
package com.renlario.juicebox.ownership;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renlario.juicebox.BaseActivity;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.analytics.EventBus;
import com.renlario.juicebox.analytics.events.devices.ShareDeviceFailureEvent;
import com.renlario.juicebox.analytics.events.devices.ShareDeviceSuccessEvent;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.pinentry.PinEntryView;
import com.renlario.juicebox.util.AppLogger;
import com.renlario.juicebox.util.KeyboardUtils;
import com.renlario.juicebox.util.TaskResult;
import com.renlario.ui.AlertDialogs;
import com.renlario.ui.ThemedDialogBuilder;

public class EnterOwnershipPINActivity extends BaseActivity implements OwnershipPairing.OwnershipListener {

  OwnershipPairing pairingTask;
  PinEntryView pinEntryView;
  /**
   * Decides the result code in finishWithResult; it is set by onPairingSucceeded and
   * onPairingFailed.
   */
  private boolean pinSucceeded = false;
  private TextView boxNameView;
  private Button continueButton;
  private View loadingScreen;
  private View resetOwnershipView;
  /**
   * Comes from the "box_name_key" extra, or else the charger id.
   */
  private String boxName;
  private Charger box;

  private void bindViews() {
    pinEntryView = (PinEntryView)findViewById(R.id.pin_input);
    // Finishing PIN entry and tapping continue both go through submitPin, so the length check
    // applies to both paths.
    pinEntryView.setOnPinEnteredListener(new PinEntryView.PinEnteredListener() {
      @Override public void onPinEntered(String pin) {
        submitPin();
      }
    });
    boxNameView = (TextView)findViewById(R.id.box_name);
    boxNameView.setText(boxName);

    continueButton = (Button)findViewById(R.id.continue_btn);
    continueButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {    submitPin();      }
    });

    resetOwnershipView = findViewById(R.id.reset_ownership);
    resetOwnershipView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        KeyboardUtils.hideKeyboard(EnterOwnershipPINActivity.this);
        // A reset is handed to the pairing task, whose listener may end the screen through
        // onDismissed.
        pairingTask.requestReset();
      }
    });

    loadingScreen = findViewById(R.id.loading_screen);
    TextView messageView = (TextView)loadingScreen.findViewById(R.id.status);
    messageView.setText(R.string.enter_pin_loading_message);
  }

  private void onPairingSucceeded() {
    // The flag is set and the event is posted even when the screen is already finishing; only the
    // dialog is skipped.
    pinSucceeded = true;
    EventBus.getInstance().post(new ShareDeviceSuccessEvent());
    if (isFinishing()) {
      return;
    }
    // The dialog cannot be cancelled, so its continue button is the only way out, and it finishes
    // with RESULT_OK.
    new AlertDialog.Builder(this, R.style.AlertDialogTheme)
        .setTitle(R.string.enter_pin_success_title)
        .setMessage(R.string.enter_pin_success_message)
        .setPositiveButton(R.string.continue_string, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            finish();
          }
        })
        .setCancelable(false)
        .show();
  }

  private void finishWithResult() {
    // Reached from every finish path, so the caller always gets a result that matches whether
    // pairing succeeded.
    if (pinSucceeded) {
      setResult(RESULT_OK);
    } else {
      setResult(RESULT_CANCELED);
    }
    if (pairingTask != null) {
      pairingTask.cancelPairingTask();
    }
  }

  private void startPairing() {
    KeyboardUtils.hideKeyboard(this);
    loadingScreen.setVisibility(View.VISIBLE);
    // The callback hides the loading screen in both outcomes. On failure it logs, posts a failure
    // event with the localized message and shows it in a dialog, and pinSucceeded is left
    // unchanged.
    box.requestNewToken(pinEntryView.getText().toString(), new TaskResult.ResultCallback<String>() {
      @Override
      public void onComplete(TaskResult<String> result) {
        loadingScreen.setVisibility(View.INVISIBLE);

        if (result.getException() != null) {
          AppLogger.logWiConnectWarning("Can't pair JuiceNet device with PIN. " + result.getException().getMessage());

          EventBus.getInstance().post(new ShareDeviceFailureEvent(result.getException().getLocalizedMessage()));

          if (!isFinishing()) {
            AlertDialog dialog = AlertDialogs.newAlertDialog(EnterOwnershipPINActivity.this,
                getString(R.string.enter_pin_cant_perform_message),
                result.getException().getLocalizedMessage()).create();
            dialog.show();
          }
          return;
        }

        AppLogger.logWiConnectInfo("JuiceNet Device has been successfully paired with PIN");
        onPairingSucceeded();
      }
    });
  }

  private void submitPin() {
    // Only a minimum length is checked: "123" shows the not-entered dialog and sends nothing,
    // while "1234" starts pairing.
    if (pinEntryView.getText().toString().length() < 4) {
      AlertDialog dialog = AlertDialogs.newAlertDialog(EnterOwnershipPINActivity.this,
          getString(R.string.pin_not_entered_message),
          getString(R.string.enter_your_pin_message)).create();
      dialog.show();
      return;
    }
    startPairing();
  }

  private void showInfoDialog() {
    if (isFinishing()) {
      return;
    }
    ThemedDialogBuilder infoDialogBuilder = new ThemedDialogBuilder(EnterOwnershipPINActivity.this);
    infoDialogBuilder
        .setTitle(R.string.paring_pin_message)
        .setMessage(getString(R.string.pin_info_text))
        .setPositiveButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {
          // The empty listener only lets the OK button dismiss the dialog.
          @Override public void onClick(DialogInterface dialog, int which) {
          }
        }).show();
  }

  @Override public void finish() {
    // The result must be set before super.finish so the calling screen receives it.
    finishWithResult();
    super.finish();
  }

  /**
   * OwnershipListener callback: the pairing task ending its dialog ends this screen too.
   */
  @Override public void onDismissed() {
    finish();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.enter_pin_layout);
    // The extra keys read here must match those written by launchFromActivity and
    // launchFromFragment.
    if (getIntent().hasExtra("box.id")) {
      String boxId = getIntent().getStringExtra("box.id");
      box = JuiceBoxApp.getBoxes().findBox(boxId);
    }

    if (getIntent().hasExtra("box_name_key")) {
      boxName = getIntent().getStringExtra("box_name_key");
    } else {
      boxName = box.getId();
    }

    pairingTask = new OwnershipPairing(this, box);
    pairingTask.setListener(this);

    // Without a charger the views are never bound, and the dialog's only action finishes the
    // screen.
    if (box == null) {
      AlertDialog dialog = AlertDialogs.newAlertDialogWithListener(this,
          getString(R.string.cant_find_jn_device_message),
          getString(R.string.no_device_alert),
          new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              finish();
            }
          }).create();
      dialog.show();
      return;
    }
    bindViews();

    getActionBar().setDisplayHomeAsUpEnabled(true);
    getActionBar().setTitle("");
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.info_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
      case android.R.id.home:
        setResult(RESULT_CANCELED);
        finish();
        return true;

      case R.id.action_car_selector_info:
        showInfoDialog();

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  public static void launchFromActivity(Activity activity, String boxId, String boxName, int requestCode) {
    final Intent intent = new Intent(activity, EnterOwnershipPINActivity.class);
    intent.putExtra("box.id", boxId);
    intent.putExtra("box_name_key", boxName);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override public void onPairingFailed(Exception error) {
    // A null error counts as success: the flag becomes true, so a later finish reports RESULT_OK.
    if (error == null) {
      pinSucceeded = true;
    } else {
      pinSucceeded = false;
    }
  }

  public static void launchFromFragment(Fragment fragment, String boxId, String boxName, int requestCode) {
    final Intent intent = new Intent(fragment.getContext(), EnterOwnershipPINActivity.class);
    intent.putExtra("box.id", boxId);
    intent.putExtra("box_name_key", boxName);
    fragment.startActivityForResult(intent, requestCode);
  }
}
