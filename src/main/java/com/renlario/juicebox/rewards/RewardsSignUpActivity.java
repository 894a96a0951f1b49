/*
 * Runs a two-step rewards sign-up for the charger whose id was passed to start. On a fresh launch
 * it loads the registration form from the Charger and shows step 1. Through onNextClicked it then
 * moves to step 2 and submits the form with the files chosen there. Success finishes with
 * RESULT_OK, and load errors finish with RESULT_CANCELED. onFirstStep drives both the back button
 * and the step indicators. The flag, the form and any added fragments are saved across recreation,
 * so onCreate can restore them instead of reloading.
 */
package com.renlario.juicebox.rewards;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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
import com.renlario.juicebox.model.RegistrationForm;
import com.renlario.ui.ThemedDialogBuilder;

public class RewardsSignUpActivity extends BaseActivity {
    private SignUpStep1Fragment firstStepFragment;
    private SignUpStep2Fragment secondStepFragment;
    private View loadingScreen;
    private View backButton;
    private TextView step1Text;
    private TextView step2Text;
    private ImageView step2Indicator;
    private Charger signUpService;
    private boolean onFirstStep = true;
    private RegistrationForm signUpInfo;

    /**
     * Started for a result with request code 906, so the calling fragment's onActivityResult
     * receives RESULT_OK or RESULT_CANCELED.
     */
    public static void start(Fragment fragment, String boxId) {
        Intent intent = new Intent(fragment.getActivity(), RewardsSignUpActivity.class);
        intent.putExtra("box.id", boxId);
        fragment.startActivityForResult(intent, 906);
    }

    /**
     * true shows the step 1 label with a gray step 2 dot; false hides it and shows the step 2
     * label with a blue dot.
     */
    private void updateStepIndicators(boolean flag) {
        step1Text.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        step2Text.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);
        step2Indicator.setImageDrawable(getResources().getDrawable(flag ? R.drawable.gray_indicator : R.drawable.blue_indicator));
    }

    /**
     * A missing charger ends the flow through the load error dialog without ever showing the
     * loading screen.
     */
    private void loadSignUpInfo() {
        if (signUpService == null) {
            showLoadError(getString(R.string.signup_jb_not_available));
            return;
        }
        loadingScreen.setVisibility(View.VISIBLE);
        // The callback hides the loader before anything else, so every outcome leaves it hidden,
        // including a form that fails to build.
        signUpService.getRegistrationForm(info -> {
            loadingScreen.setVisibility(View.INVISIBLE);
            if (info.getException() == null) {
                try {
                    // Building the form from the raw value can throw; that case is reported like a
                    // load error rather than leaving an empty step container.
                    signUpInfo = new RegistrationForm(info.getValue());
                    showFragment(firstStepFragment, onFirstStep);
                } catch (Exception e) {
                    showLoadError(e.getLocalizedMessage());
                }
            } else {
                showLoadError(info.getException().getLocalizedMessage());
            }
        });
    }

    private void showLoadError(String message) {
        // The dialog is not cancelable, so the only way out is OK, which ends the activity with
        // RESULT_CANCELED.
        final AlertDialog.Builder builder = new ThemedDialogBuilder(RewardsSignUpActivity.this);
        builder.setTitle(R.string.sign_up_cant_load_info);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        // show() is wrapped because the async load can call back after the activity has gone, and
        // showing a dialog on a finished window throws; the exception is only logged.
        try {
            alert.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void showSecondStep() {
        this.onFirstStep = false;
        showFragment(secondStepFragment, false);
        updateStepIndicators(false);
    }

    /**
     * Unlike a load error, this dialog lets the user dismiss it and try Next again, or cancel out
     * with RESULT_CANCELED; no dialog is shown while the activity is finishing.
     */
    private void showSignUpError(String msg) {
        if (this.isFinishing()) {
            return;
        }
        final AlertDialog.Builder builder = new ThemedDialogBuilder(this);
        builder.setTitle(R.string.signup_cant);
        builder.setMessage(msg).setCancelable(true).setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }
        ).setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void submitSignUp() {
        loadingScreen.setVisibility(View.VISIBLE);
        // Sends the form together with the files selected in step 2; the loader stays up until the
        // callback runs.
        signUpService.signUp(signUpInfo, secondStepFragment.getSelectedFiles(), paramFeedbackEvent -> {
            loadingScreen.setVisibility(View.INVISIBLE);
            if (paramFeedbackEvent.getException() != null) {
                showSignUpError(paramFeedbackEvent.getException().getLocalizedMessage());
            } else {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    public RegistrationForm getSignUpInfo() {
        return signUpInfo;
    }

    @Override
    public void onBackPressed() {
        // On step 1, back leaves with RESULT_CANCELED; on step 2, it replaces the container with
        // step 1 and sets the flag and indicators back to step 1.
        if (this.onFirstStep) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            showFragment(this.firstStepFragment, true);
            this.onFirstStep = true;
            updateStepIndicators(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rewards_sign_up_activity);
        String boxId = getIntent().getStringExtra("box.id");
        signUpService = JuiceBoxApp.getBoxes().getBoxById(boxId);

        backButton = findViewById(R.id.back_btn);
        step1Text = (TextView) findViewById(R.id.step_1_text);
        step2Text = (TextView) findViewById(R.id.step_2_text);
        step2Indicator = (ImageView) findViewById(R.id.step_2_indicator);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        loadingScreen = findViewById(R.id.loading_screen);

        // A fresh start creates both fragments and loads the form. A restore takes each fragment
        // from the FragmentManager if it was saved, builds a new one otherwise, and reloads the
        // form only if no form was saved.
        if (savedInstanceState == null) {
            firstStepFragment = SignUpStep1Fragment.newInstance(this);
            secondStepFragment = SignUpStep2Fragment.newInstance(this);
            loadSignUpInfo();
        } else {
            if (savedInstanceState.containsKey(SignUpStep1Fragment.class.getName())) {
                firstStepFragment = (SignUpStep1Fragment) getFragmentManager().getFragment(savedInstanceState, SignUpStep1Fragment.class.getName());
            } else {
                firstStepFragment = SignUpStep1Fragment.newInstance(this);
            }
            if (savedInstanceState.containsKey(SignUpStep2Fragment.class.getName())) {
                secondStepFragment = (SignUpStep2Fragment) getFragmentManager().getFragment(savedInstanceState, SignUpStep2Fragment.class.getName());
            } else {
                secondStepFragment = SignUpStep2Fragment.newInstance(this);
            }
            // Falls back to step 1 when the key is missing.
            onFirstStep = savedInstanceState.getBoolean("ON_FIRST_STEP_KEY", true);
            updateStepIndicators(onFirstStep);
            if (savedInstanceState.containsKey("SIGNUP_INFO_KEY")) {
                signUpInfo = (RegistrationForm) savedInstanceState.getSerializable("SIGNUP_INFO_KEY");
            } else {
                loadSignUpInfo();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putFragment only accepts fragments currently in the FragmentManager, hence the isAdded
        // checks; onCreate mirrors them with its containsKey checks.
        if (firstStepFragment.isAdded()) {
            getFragmentManager().putFragment(outState, SignUpStep1Fragment.class.getName(), firstStepFragment);
        }

        if (secondStepFragment.isAdded()) {
            getFragmentManager().putFragment(outState, SignUpStep2Fragment.class.getName(), secondStepFragment);
        }
        if (signUpInfo != null) {
            outState.putSerializable("SIGNUP_INFO_KEY", signUpInfo);
        }
        outState.putBoolean("ON_FIRST_STEP_KEY", onFirstStep);
    }

    public Charger getSignUpService() {
        return signUpService;
    }

    /**
     * On step 1, Next only switches screens; on step 2, it submits the form.
     */
    public void onNextClicked() {
        if (onFirstStep) {
            showSecondStep();
        } else {
            submitSignUp();
        }
    }

    private void showFragment(Fragment fragment, boolean isFirstStep) {
        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // replace keeps exactly one step in the container. Only step 2 goes on the back stack, so
        // no display of step 1 adds an entry.
        transaction.replace(R.id.step_container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (!isFirstStep) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
