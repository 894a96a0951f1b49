/*
 * Sets the ZIP code on a charger's current user record and pushes it back to the charger. onCreate
 * looks up the charger by the id in the intent and keeps a new Device built from its current user.
 * It reuses the sign-up layout with the step labels and indicators hidden, and adds a
 * SetZipCodeFragment on first launch. submitZipCode writes the code into that Device and sends it
 * with pushInfo. Success finishes the activity; failure shows an error dialog and leaves the
 * screen open.
 */
package com.renlario.juicebox.rewards;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.juicebox.BaseActivity;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;
import com.renlario.ui.ThemedDialogBuilder;

public class SetZipCodeActivity extends BaseActivity {
    private View loadingScreen;
    private View backButton;
    private TextView step1Text;
    private TextView step2Text;
    private ImageView step1Indicator;
    private ImageView step2Indicator;
    private Charger box;
    private Device zipInfo;
    private SetZipCodeFragment zipFragment;

    /**
     * Uses request code 193 and the same "box.id" extra key that RewardsSignUpActivity reads; the
     * value here is the device id used to look up the charger.
     */
    public static void start(Fragment fragment, String deviceId) {
        Intent intent = new Intent(fragment.getActivity(), SetZipCodeActivity.class);
        intent.putExtra("box.id", deviceId);
        fragment.startActivityForResult(intent, 193);
    }

    /**
     * The dialog is cancelable, and its OK button only closes it, so the user stays on this screen
     * and can submit again.
     */
    private void showError(Exception e) {
        final AlertDialog.Builder builder = new ThemedDialogBuilder(this);
        builder.setTitle(R.string.set_zip_cant_set);
        builder.setMessage(e.getLocalizedMessage()).setCancelable(true).setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        // show() is wrapped so that a dialog raised after the activity has gone only logs the
        // exception.
        try {
            alert.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The dialog is not cancelable, and OK finishes with no result set, so the caller receives the
     * default RESULT_CANCELED.
     */
    private void showBoxLoadError() {
        final AlertDialog.Builder builder = new ThemedDialogBuilder(this);
        builder.setTitle(R.string.jb_details_cant_get_jb_info);
        builder.setMessage(R.string.set_zip_try_later).setCancelable(false).setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rewards_sign_up_activity);
        String boxId = getIntent().getStringExtra("box.id");
        box = JuiceBoxApp.getBoxes().getBoxById(boxId);
        // A missing charger or a missing current user both lead to the load error dialog.
        zipInfo = box != null ? box.getCurrentUser() : null;
        if (zipInfo == null) {
            showBoxLoadError();
        } else {
            // zipInfo is replaced by a new Device built from the current user, so submitZipCode
            // changes that new object and not the one the charger returned.
            zipInfo = new Device(zipInfo);
        }
        // The fragment is only added on first launch; after recreation, the FragmentManager
        // restores the one already in the container.
        if (savedInstanceState == null) {
            zipFragment = new SetZipCodeFragment();
            getFragmentManager().beginTransaction().add(R.id.step_container, zipFragment).commit();
        }
        backButton = findViewById(R.id.back_btn);
        step1Text = (TextView) findViewById(R.id.step_1_text);
        step2Text = (TextView) findViewById(R.id.step_2_text);
        step2Indicator = (ImageView) findViewById(R.id.step_2_indicator);
        step1Indicator = (ImageView) findViewById(R.id.step_1_indicator);

        // The step labels and indicators of the shared sign-up layout are set to GONE so they take
        // no space on this one-step screen.
        step1Text.setVisibility(View.GONE);
        step2Text.setVisibility(View.GONE);
        step1Indicator.setVisibility(View.GONE);
        step2Indicator.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        loadingScreen = findViewById(R.id.loading_screen);
    }

    public void submitZipCode(String zipCode) {
        // The ZIP is written before the request goes out; if pushInfo fails, zipInfo keeps the new
        // value until a later submit overwrites it.
        zipInfo.zip = zipCode;

        loadingScreen.setVisibility(View.VISIBLE);

        box.pushInfo(zipInfo, paramFeedbackEvent -> {
            loadingScreen.setVisibility(View.INVISIBLE);

            if (paramFeedbackEvent.getException() != null) {
                showError(paramFeedbackEvent.getException());
            } else {
                finish();
            }
        });
    }
}
