/*
 * Lets the user set a new password on a charger and returns it to the caller. Each edit is checked
 * against PasswordDialog.MIN_PASSWORD_LENGTH, which updates the status text and the save menu
 * item. Submitting starts a PinChangeTask. Its progress messages open and update a pairing dialog,
 * and on success box.updateToken runs with the same password before showPairingResult reports the
 * outcome. pairingTask holds the one task in flight. The callbacks compare against it to ignore
 * tasks that were detached or replaced.
 */
package com.renlario.juicebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.PinChangeTask;
import com.renlario.juicebox.util.TaskResult;
import com.renlario.ui.AlertDialogs;
import com.renlario.ui.MenuItemUtils;

import java.util.Locale;

public class SetPasswordActivity extends BaseActivity implements TextWatcher, TextView.OnEditorActionListener, JuiceBoxApp.BoxIdProvider {

	private TextView statusText;
	private EditText passwordField;
	private Charger box;
	private CheckBox showPasswordCheck;
	private String password;
	private PinChangeTask pairingTask = null;
	/**
	 * Set only when the token update succeeds. From then on, closing the pairing dialog finishes
	 * with the password instead of resetting the form.
	 */
	private boolean passwordSet;
	private AlertDialog pairingDialog;
	/**
	 * True when the current input passes validation and no task is running. The save item is
	 * disabled while it is false.
	 */
	private boolean saveDisabled;
	/**
	 * Set once any result is shown, so cancelPairing keeps the result text rather than writing
	 * "cancelled".
	 */
	private boolean pairingFinished;

	private TaskResult.FilteredCallback<Void, String> pairingCallback = new TaskResult.FilteredCallback<Void, String>() {
		@Override
		public boolean accept(String data, TaskResult<Void> taskResult) {
			// Stale messages, from a detached task or after finishing, are refused with false.
			// Otherwise the dialog is created on the first message and its status text is updated.
			if (SetPasswordActivity.this.isFinishing() || (pairingTask != taskResult))
				return false;

			if (pairingDialog == null) {
				View root = LayoutInflater.from(SetPasswordActivity.this).inflate(R.layout.pairing_popup, null);
				// The status line only becomes a link to the connect screen when the emulator is
				// installed and the box is the demo box.
				if (isBoxConnected()) {
					root.findViewById(R.id.status).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							JuiceBoxApp.startConnectBox(SetPasswordActivity.this, box.getId());
						}
					});
				}
				pairingDialog = AlertDialogs.newBuilder(SetPasswordActivity.this)
						.setView(root)
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								cancelPairing();
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								cancelPairing();
							}
						}).show();
				// Taps outside are ignored, so only the button or Back can cancel.
				pairingDialog.setCanceledOnTouchOutside(false);
			}

			((TextView) pairingDialog.findViewById(R.id.status)).setText(data);
			return true;
		}

		@Override
		public void onComplete(TaskResult<Void> result) {
			// Ignores a finished task that is no longer current. Success starts the second step,
			// updating the box token with the same password, whose result arrives in
			// pairingResultCallback.
			if (isFinishing() || (pairingTask != result))
				return;

			Exception error = result.getException();
			if (error != null) {
				showPairingResult(getString(R.string.set_pas_jb_password), error);
				return;
			}

			box.updateToken(password, pairingResultCallback);
			statusText.setText(R.string.set_pas_paring);
		}
	};

	/**
	 * Reports the token update through showPairingResult, labelled with the pairing operation. It
	 * checks only isFinishing.
	 */
	TaskResult.ResultCallback<String> pairingResultCallback = new TaskResult.ResultCallback<String>() {
		@Override
		public void onComplete(TaskResult<String> result) {
			if (isFinishing())
				return;

			Exception error = result.getException();
			showPairingResult(getString(R.string.set_pas_pair_jb), error);
		}
	};

	private boolean isBoxConnected() {
		return JuiceBoxApp.isEmulatorInstalled(this) && JuiceBoxApp.isDemoBoxId(box.getId());
	}

	private void submitPassword() {
		// A second submit while a task runs is ignored.
		if (pairingTask != null)
			return;

		password = passwordField.getText().toString().trim();

		String error = getPasswordError(password);
		if (error != null) {
			statusText.setText(error);
			return;
		}

		// Dropping focus stops further edits from re-running validation while the task starts.
		passwordField.clearFocus();

		pairingFinished = false;
		pairingTask = PinChangeTask.launch(box, password, pairingCallback);
		updateControls();
	}

	/**
	 * After success the dialog's button reads Continue, and it returns the password. Otherwise the
	 * task is detached and cleared.
	 */
	private void cancelPairing() {
		if (passwordSet) {
			finishWithPassword(password);
		} else {
			if (pairingTask != null)
				pairingTask.detach();
			pairingTask = null;
			pairingDialog = null;
			// updateControls re-validates and overwrites the status text, so the shown result is
			// saved first and restored if a result had been reached.
			CharSequence resultText = statusText.getText();
			updateControls();
			if (!pairingFinished)
				statusText.setText(R.string.set_pas_cancelled);
			else
				statusText.setText(resultText);
		}
	}

	private void cancelSetup() {
		finishWithPassword(null);
	}

	private void updateControls() {
		// The input is locked while a task runs. Once it ends, validatePassword restores the
		// status text and the save state.
		passwordField.setEnabled(pairingTask == null);
		showPasswordCheck.setEnabled(pairingTask == null);


		if (pairingTask != null) {
			setSaveDisabled(false);
			statusText.setText(R.string.set_pass_setting);
		} else {
			validatePassword(passwordField.getText().toString());
		}
	}

	private void finishWithPassword(String password) {
		if (password != null) {
			Intent i = new Intent()
					.putExtra("box.password", password);
			setResult(Activity.RESULT_OK, i);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		// Detaches any running task before finishing, whether the result is a password or a
		// cancel.
		if (pairingTask != null)
			pairingTask.detach();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		setActionBarIconFromAttribute(R.attr.icon_set_password);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setDisplayShowHomeEnabled(true);
		}

		box = JuiceBoxApp.getBoxes().getBoxById(getIntent().getStringExtra("box.id"));
		// A missing or unknown box id ends the screen as cancelled before any view is bound.
		if (box == null) {
			finishWithPassword(null);
			return;
		}

		passwordField = (EditText) findViewById(R.id.password);
		passwordField.addTextChangedListener(this);
		passwordField.setOnEditorActionListener(this);
		statusText = (TextView) findViewById(R.id.status);

		showPasswordCheck = (CheckBox) findViewById(R.id.show_password);
		showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updatePasswordVisibility();
			}
		});
		updateControls();
		updatePasswordVisibility();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); // open keyboard
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit, menu);
		// Passes !saveDisabled, so the save item is disabled whenever the field is false.
		MenuItemUtils.setMenuItemDisabled(menu.findItem(R.id.action_save), !saveDisabled);
		return true;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Submits on the Enter key or the IME Done action. Returning false leaves the event
		// unconsumed.
		if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))
			submitPassword();
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_save:
				submitPassword();
				return true;

			case android.R.id.home:
				cancelSetup();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		validatePassword(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

    @Override
    public String getBoxId() {
        return box.getId();
    }

	/**
	 * Trims first, so spaces do not count. Empty input asks for the full minimum. A shorter input
	 * gets a plural message with the shortfall: with a minimum of 8, "abc" has 5 remaining. Null
	 * means the input is valid.
	 */
	public String getPasswordError(String password){
		String pw=password.trim();
		String errorMessage=null;
		if (pw.isEmpty()) {
			errorMessage = String.format(Locale.getDefault(), getString(R.string.set_pass_enter_at_least), PasswordDialog.MIN_PASSWORD_LENGTH);
		} else {
			int remaining = PasswordDialog.MIN_PASSWORD_LENGTH - pw.length();
			if (remaining > 0)
				errorMessage = getResources().getQuantityString(R.plurals.set_pass_enter_at_least_more, remaining, remaining);
		}
		return errorMessage;
	}

	private void validatePassword(String password) {
		String errorMessage = getPasswordError(password);
		setSaveDisabled(errorMessage == null);
		statusText.setText(errorMessage == null ? "" : errorMessage);
	}

	private void updatePasswordVisibility() {
		int inputType = InputType.TYPE_CLASS_TEXT;
		// Toggles between visible and masked password text, with suggestions turned off in both
		// cases.
		inputType |= showPasswordCheck.isChecked() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
		inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		passwordField.setInputType(inputType);
		CharSequence s = passwordField.getText();
		// Moves the caret back to the end after the input type change.
		if (s.length() > 0)
			passwordField.setSelection(s.length());
	}

	private void setSaveDisabled(boolean disabled) {
		// Rebuilds the options menu only when the value actually changes, not on every keystroke.
		if (disabled == this.saveDisabled)
			return;

		this.saveDisabled = disabled;
		invalidateOptionsMenu();
	}

	public static void start(Activity context, String boxId, boolean hasPassword, int requestCode) {
		// The caller gets RESULT_OK with "box.password", or RESULT_CANCELED.
		context.startActivityForResult(new Intent(context, SetPasswordActivity.class).putExtra("box.has.password", hasPassword).putExtra("box.id", boxId), requestCode);
	}

	private void showPairingResult(String operation, Exception error) {
		String message;
		String buttonText;
		int finalMessageId;

		// The dialog exists only if a progress message arrived. Without one, only the status text
		// changes.
		pairingFinished = true;

		if (error != null) {
			buttonText = getString(R.string.close);
			finalMessageId = R.id.error;
			// Falls back to the "failed to" text followed by the operation label when the
			// exception has no message.
			message = error.getLocalizedMessage();
			if (message == null)
				message = getString(R.string.set_pass_failed_to) + operation;
		} else {
			passwordSet = true;
			buttonText = getString(R.string.continue_string);
			message = getString(R.string.password_was_set);
			finalMessageId = R.id.done;
		}

		statusText.setText(message);

		if (pairingDialog != null) {
			// The relabelled button still calls cancelPairing, which either returns the password
			// or resets the form.
			pairingDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(buttonText);
			((TextView) pairingDialog.findViewById(R.id.status)).setText(message);
			pairingDialog.findViewById(R.id.progress).setVisibility(View.GONE);
			pairingDialog.findViewById(R.id.error).setVisibility(finalMessageId == R.id.error ? View.VISIBLE : View.GONE);
			pairingDialog.findViewById(R.id.done).setVisibility(finalMessageId == R.id.done ? View.VISIBLE : View.GONE);
		}
	}
}
