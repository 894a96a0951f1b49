/*
 * Single-field form that asks for a zip code. The next button checks that the field is not blank
 * and hands its text to the host activity when that host is a SetZipCodeActivity.
 */
package com.renlario.juicebox.rewards;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renlario.juicebox.R;

public class SetZipCodeFragment extends RewardsFormFragment {

    private EditText zipCodeInput;
    private View nextButton;

    private void submitZipCode() {
        try {
            requireNotBlank(zipCodeInput);
        } catch(ValidationException.BlankFieldException ex) {
            // The blank check has already shown its error, so nothing more is done.
            return;
        }
            
        Activity activity = getActivity();
        // Under any other host activity, the entered value is dropped without notice.
        if (activity instanceof SetZipCodeActivity) {
            ((SetZipCodeActivity) activity).submitZipCode(zipCodeInput.getText().toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.rewards_set_zip_code_fragment, container, false);
        zipCodeInput = rootView.findViewById(R.id.zip_code_input);
        nextButton = rootView.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(view -> submitZipCode());
        return rootView;
    }
}
