/*
 * Shows a password prompt and reports the outcome to a PasswordListener as ENTER with the typed
 * text, CANCEL, or RESET once the user confirms a reset warning. The constructor shows the dialog
 * before looking up its views and OK button, because getButton returns null until the dialog has
 * been created. OK is enabled only while the text has at least MIN_PASSWORD_LENGTH characters, and
 * a checkbox switches the field between hidden and visible input. Submitting is possible from the
 * OK button or the keyboard's Enter or Done action.
 */
package com.renlario.juicebox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.renlario.ui.AlertDialogs;

/**
 * Dialog for user account password. 
 */
@SuppressLint("InflateParams")
public class PasswordDialog extends AlertDialog implements TextWatcher, OnEditorActionListener {

	/**
	 * The password argument is null for CANCEL and RESET and carries the typed text only for
	 * ENTER.
	 */
	public static interface PasswordListener {
		void onResult(PasswordAction action, String password);
	}
	public static enum PasswordAction { CANCEL, ENTER, RESET }
	
     /** Minimum length for password */
    public static int MIN_PASSWORD_LENGTH = 4;

	private EditText passwordField;
    private Button okButton;
    private CheckBox showPasswordBox;
    private PasswordListener listener;
    private Activity activity;

    protected PasswordDialog(Activity activity, PasswordListener listener) {
        super(activity, R.style.AlertDialogTheme); 
    	this.listener = listener;
    	this.activity = activity;

		LayoutInflater factory = LayoutInflater.from(activity);
		View contentView = factory.inflate(R.layout.dialog_password, null);
		setView(contentView);
		
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				notifyCancel();
			}
		});

		setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), new Dialog.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				notifyCancel();
			}
		});
		
		// AlertDialog buttons dismiss the dialog when clicked, so showResetDialog must show this
		// dialog again if the user backs out of the reset.
		setButton(BUTTON_NEUTRAL, activity.getString(R.string.forgot), new Dialog.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showResetDialog();
			}
		});

		setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), new Dialog.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				submitPassword();
			}
		});
		show();

		passwordField = (EditText) contentView.findViewById(R.id.password);
		passwordField.addTextChangedListener(this);
		passwordField.setOnEditorActionListener(this);

		showPasswordBox = (CheckBox) contentView.findViewById(R.id.show_password);
		showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateInputType();
			}
		});
		
		// Valid only after show above; fetched earlier it would be null and updateOkButton would
		// throw.
		okButton = getButton(DialogInterface.BUTTON_POSITIVE);

		updateInputType();
		// Starts with an empty string, so OK stays disabled until MIN_PASSWORD_LENGTH characters
		// are typed.
		updateOkButton("");

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Either a hardware Enter key or the Done action submits; returning false lets the default
		// editor handling run as well.
		if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || 
				actionId == EditorInfo.IME_ACTION_DONE) {
			submitPassword();
		}
		return false;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each edit re-checks the length: with the minimum of 4, "abc" leaves OK disabled and
		// "abcd" enables it.
		updateOkButton(s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Nothing to do
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Nothing to do
	}
	
	private void updateOkButton(String password) {
		okButton.setEnabled(password.length() >= MIN_PASSWORD_LENGTH);
	}
	
	/**
	 * The same listener handles both buttons: Reset reports RESET with no password, Cancel shows
	 * the password dialog again, and cancelling the warning by back does the same.
	 */
	private void showResetDialog(){
		AlertDialog resetDialog = createResetDialog(activity, new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					listener.onResult(PasswordAction.RESET, null);
				}else{
					PasswordDialog.this.show();
				}
			}
		});
		resetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				PasswordDialog.this.show();
			}
		});
	}

	private void submitPassword() {
		String password = passwordField.getText().toString();
		// Needed for the keyboard path, which bypasses the disabled OK button; short input is
		// ignored without notifying the listener.
		if (password.length() < MIN_PASSWORD_LENGTH) {
			return;
		}
		listener.onResult(PasswordAction.ENTER, password);
	}

	private void updateInputType() {
		// Flags are rebuilt from scratch on each call, so the previous visible or hidden variation
		// never lingers.
		int type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        if (showPasswordBox.isChecked()) {
            type |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        } else {
            type |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
		passwordField.setInputType(type);
		
		CharSequence text = passwordField.getText();
        // Moves the cursor to the end of existing text after the type change so further typing
        // appends.
        if (text.length() > 0) {
            passwordField.setSelection(text.length());
        }
	}

	private void notifyCancel() {
		listener.onResult(PasswordAction.CANCEL, null);
	}
	
	/**
	 * Displays an alert dialog that warns the user that their password is about to be reset.
	 * 
	 * @param ctx Current activity context
	 * @param listener Callback when dialog is dismissed
	 * @return Displayed dialog
	 */
	public static AlertDialog createResetDialog(Context ctx, OnClickListener listener) {
		// Both buttons share one listener, so callers tell them apart by the which argument; the
		// dialog returned is already showing.
		return AlertDialogs.newAlertDialog(ctx, R.string.alert_password_reset_title, R.string.alert_password_reset)
			.setPositiveButton(R.string.reset, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.show();
	}
}
