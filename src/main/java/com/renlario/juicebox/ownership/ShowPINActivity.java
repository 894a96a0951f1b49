/*
 * Screen that shows a charger's sharing PIN. onCreate finds the charger from the "box.id" extra,
 * or shows a dialog that finishes the screen. bindViews shows the current user's name (or a
 * default name) and sets up the gray-out restriction data. If that data has a URL or description,
 * the PIN is hidden, "unavailable" is shown and no fetch is made. Otherwise loadPin slides in the
 * loading screen and fetches the value, and onPinLoaded slides it away and shows either the PIN or
 * an error. A long press copies the PIN.
 */
package com.renlario.juicebox.ownership;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.juicebox.BaseActivity;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.gray_out.GrayOutDataSource;
import com.renlario.juicebox.gray_out.GrayOutView;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.util.TaskResult;
import com.renlario.ui.AlertDialogs;

public class ShowPINActivity extends BaseActivity {

  private TextView pinView;
  private TextView boxNameView;
  private View loadingScreen;
  private TextView errorView;
  private Charger box;
  private GrayOutView grayOutView;
  private GrayOutDataSource grayOutController;

  private void bindViews() {
    pinView = (TextView)findViewById(R.id.pin_input);
    pinView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View v) {
        // Text shorter than four characters, such as the empty field before loading, is not
        // copied; returning false leaves the long click unconsumed.
        if (pinView.getText().length() < 4) return false;

        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("PIN", pinView.getText());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(ShowPINActivity.this, R.string.pin_copied_to_clipboard, Toast.LENGTH_SHORT).show();
        return false;
      }
    });

    errorView = (TextView)findViewById(R.id.errorText);
    boxNameView = (TextView)findViewById(R.id.box_name);
    String boxName = getString(R.string.default_jb_name);

    // The default name is kept unless the current user exists and has a non-empty name.
    if (box.getCurrentUser() != null
        && box.getCurrentUser().name != null
        && !box.getCurrentUser().name.isEmpty()) {
      boxName = box.getCurrentUser().name;
    }

    boxNameView.setText(boxName);
    loadingScreen = findViewById(R.id.loading_screen);
    loadingScreen.setBackgroundColor(getResources().getColor(R.color.white));
    TextView loadingMessage = (TextView)loadingScreen.findViewById(R.id.status);
    loadingMessage.setText(R.string.enter_pin_loading_message);

    grayOutView = (GrayOutView)findViewById(R.id.gray_out_view);
    setUpGrayOut();
    grayOutView.setProvider(grayOutController);

    // Same test as in onCreate: restricted sharing hides the PIN and the loading screen before any
    // fetch.
    if (grayOutController.getUrl() != null || grayOutController.getDescription() != null) {
      loadingScreen.setVisibility(View.INVISIBLE);
      pinView.setVisibility(View.GONE);
      errorView.setText(R.string.unavailable);
      errorView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Must run after grayOutView is found, because that view becomes the controller's listener; the
   * controller is created only once.
   */
  private void setUpGrayOut() {
    if (grayOutController == null) {
      grayOutController = new GrayOutDataSource();
      grayOutController.setListener(grayOutView);
    }
    if (box == null) return;
    if (box.getCurrentUser() == null) return;

    if (box.getCurrentUser().getRestrictions() != null) {
      // Only the share-PIN restriction is used; a missing user or missing restrictions leave the
      // controller without data.
      grayOutController.setData(box.getCurrentUser().getRestrictions().getSharePin());
    }
  }

  private void loadPin() {
    // Moves the loading overlay back to its resting place to cover the PIN; onPinLoaded moves it
    // down by its own height over 300 ms.
    loadingScreen.animate().translationY(0);
    box.fetchStringValue(new TaskResult.ResultCallback<String>() {
      @Override
      public void onComplete(TaskResult<String> result) {
        onPinLoaded(result);
      }
    });
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.show_pin_layout);

    if (getIntent().hasExtra("box.id")) {
      String boxId = getIntent().getStringExtra("box.id");
      box = JuiceBoxApp.getBoxes().findBox(boxId);
    }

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
    // The PIN is fetched only when sharing is not restricted, which bindViews checks through the
    // same controller.
    if (grayOutController.getUrl() == null && grayOutController.getDescription() == null) {
      loadPin();
    }

    ActionBar actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle("   ");
  }

  @Override public boolean onMenuItemSelected(int featureId, MenuItem item) {
    // Home finishes the screen, but the event is still passed to super.
    if (item.getItemId() == android.R.id.home) { finish(); }
    return super.onMenuItemSelected(featureId, item);
  }

  public static void launch(Activity activity, String boxId, int requestCode) {
    // A null activity is ignored, so no intent is built or started.
    if (activity == null) return;
    final Intent intent = new Intent(activity, ShowPINActivity.class);
    intent.putExtra("box.id", boxId);
    activity.startActivityForResult(intent, requestCode);
  }

  private void onPinLoaded(TaskResult<String> result) {
    loadingScreen.animate().translationY(loadingScreen.getHeight()).setDuration(300);

    // On failure the toast and the error view are shown and the PIN field is removed from the
    // layout.
    if (result.getException() != null) {
      Toast.makeText(this, R.string.show_pin_cant_get, Toast.LENGTH_SHORT).show();
      errorView.setVisibility(View.VISIBLE);
      pinView.setVisibility(View.GONE);
      return;
    }

    pinView.setVisibility(View.VISIBLE);
    errorView.setVisibility(View.INVISIBLE);

    String pin = result.getValue();
    pinView.setText(pin);
  }
}
