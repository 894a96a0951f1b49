/*
 * Base fragment for the rewards forms. Its field checks, on failure, focus the field, toggle the
 * soft keyboard, show a toast and throw a ValidationException subtype, so the caller can stop at
 * the first bad field. It also resolves the RewardsSignUpActivity the form belongs to and reads
 * the shared RegistrationForm from it. Subclasses assign rootView when they inflate their layout.
 */
package com.renlario.juicebox.rewards;

import android.app.Fragment;
import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.renlario.juicebox.R;
import com.renlario.juicebox.model.RegistrationForm;

public class RewardsFormFragment extends Fragment {
    private RewardsSignUpActivity signUpActivity;
    protected View rootView;

    /**
     * The whole text must match Android's email pattern; a valid address embedded in other text
     * does not pass.
     */
    protected static boolean isValidEmail(CharSequence sequence){
        return Patterns.EMAIL_ADDRESS.matcher(sequence).matches();
    }

    protected void requireValidEmail(EditText editText) throws ValidationException.InvalidEmailException {
        if(!isValidEmail(editText.getText())){
            showFieldError(editText, getString(R.string.rewards_invalid_email));
            throw new ValidationException.InvalidEmailException();
        }
    }

    protected void requireNotBlank(EditText editText) throws ValidationException.BlankFieldException {
        // Only length zero counts as blank, so a field of spaces passes.
        if(editText.getText().length() == 0){
            showBlankError(editText);
            throw new ValidationException.BlankFieldException();
        }
    }

    protected void requireValidPhone(EditText editText) throws ValidationException.InvalidPhoneException {
        if(!isValidPhone(editText.getText())){
            showFieldError(editText, getString(R.string.rewards_invalid_number));
            throw new ValidationException.InvalidPhoneException();
    }}

    protected void showFieldError(EditText editText, String message){
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is toggled only once rootView is set. The value 2 is passed as the show
        // flags and 0 as the hide flags.
        if (this.rootView != null)
            inputMethodManager.toggleSoftInputFromWindow(this.rootView.getApplicationWindowToken(), 2, 0);
        showToast(message);
    }


    protected static boolean isValidPhone(CharSequence sequence) {
        return Patterns.PHONE.matcher(sequence).matches();
    }
    protected void setFieldText(EditText editText, String text) {
        // Null becomes empty text, so the field's earlier content is always replaced.
        if(text == null) text = "";
        editText.setText(text);
    }

    protected RegistrationForm getFormModel() {
        return getSignUpActivity().getSignUpInfo();
    }

    protected void showBlankError(EditText editText) {
        showFieldError(editText, getString(R.string.rewards_blank_alert));
    }

    private void showToast(String warningString){
        Toast.makeText(getActivity(), warningString, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the activity passed to newInstance if there is one, else casts the host activity, so
     * the host must be a RewardsSignUpActivity. The cast result is cached for later calls.
     */
    public RewardsSignUpActivity getSignUpActivity() {
        if (signUpActivity == null)
            signUpActivity = (RewardsSignUpActivity) getActivity();

        return signUpActivity;
    }
    public void setSignUpActivity(RewardsSignUpActivity activity){
        this.signUpActivity = activity;
    }
}
