/*
 * First sign-up page, collecting name, contact, billing-name and address details. bindViews fills
 * every input from the shared RegistrationForm, so returning to the page shows earlier answers,
 * and it wires two checkboxes that show or hide their extra sections. The next button runs
 * validateForm, which stops at the first failing check; saveForm then writes the inputs back to
 * the form and the activity moves on. Touching the state field opens a chooser activity whose
 * result comes back through onActivityResult.
 */
package com.renlario.juicebox.rewards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.renlario.juicebox.R;

public class SignUpStep1Fragment extends RewardsFormFragment {
    /**
     * Looked up in bindViews and read back by validateForm and saveForm.
     */
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText emailInput;
    private EditText phoneInput;
    private EditText addressInput;
    private EditText cityInput;
    private EditText stateInput;
    private EditText postcodeInput;
    private EditText serviceAddressInput;
    private EditText serviceCityInput;

    private View nextButtonView;
    private View serviceAddressContainer;
    private CheckBox differentServiceAddressCheck;

    private CheckBox billNameCheckBox;

    private EditText billFirstNameInput;
    private EditText billLastNameInput;

    private ViewGroup billNameContainer;

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error toast appears.
     * Blank checks come before the format checks, so an empty email is reported as blank rather
     * than invalid. The state field is not checked here.
     */
    private boolean validateForm() {
        try {
            requireNotBlank(firstNameInput);
            requireNotBlank(lastNameInput);
            requireNotBlank(emailInput);
            requireNotBlank(phoneInput);
            requireNotBlank(addressInput);

            requireNotBlank(cityInput);

            // The service fields are required only while the user says the service address
            // differs.
            if (differentServiceAddressCheck.isChecked()) {
                requireNotBlank(serviceAddressInput);
                requireNotBlank(serviceCityInput);
            }


            requireNotBlank(postcodeInput);

            requireValidEmail(emailInput);
            requireValidPhone(phoneInput);

            // The bill names are required only while their checkbox is ticked.
            if(billNameCheckBox.isChecked()) {
                requireNotBlank(billFirstNameInput);
                requireNotBlank(billLastNameInput);
            }
        } catch (ValidationException.BlankFieldException e) {
            return false;
        } catch (ValidationException.InvalidPhoneException e) {
            return false;
        } catch (ValidationException.InvalidEmailException e) {
            return false;
        }
        return true;
    }

    /**
     * An empty input leaves the model's earlier value as it was instead of clearing it.
     */
    private void saveForm() {

        if (firstNameInput.getText().length() > 0)
            getFormModel().setFirstName(firstNameInput.getText().toString());
        if (lastNameInput.getText().length() > 0)
            getFormModel().setLastName(lastNameInput.getText().toString());

        // Saved even when false, so unticking the box clears the flag in the model.
        getFormModel().setNameDiffersInBill(billNameCheckBox.isChecked());


        if (emailInput.getText().length() > 0)
            getFormModel().setEmail(emailInput.getText().toString());
        if (phoneInput.getText().length() > 0)
            getFormModel().setPhone(phoneInput.getText().toString());

        if (addressInput.getText().length() > 0)
            getFormModel().setAddress(addressInput.getText().toString());

        if (cityInput.getText().length() > 0)
            getFormModel().setCity(cityInput.getText().toString());
        if (stateInput.getText().length() > 0)
            getFormModel().setState(stateInput.getText().toString());

        if (postcodeInput.getText().length() > 0)
            getFormModel().setPostCode(postcodeInput.getText().toString());

        // Non-empty service text is saved only while the box is checked. Otherwise the main
        // address is used.
        if (differentServiceAddressCheck.isChecked() && serviceAddressInput.getText().length() > 0) {
            getFormModel().setServiceAddress(serviceAddressInput.getText().toString());
        } else {
            getFormModel().setServiceAddress(addressInput.getText().toString());
        }

        if (differentServiceAddressCheck.isChecked() && serviceCityInput.getText().length() > 0) {
            getFormModel().setServiceCity(serviceCityInput.getText().toString());
        } else {
            getFormModel().setServiceCity(cityInput.getText().toString());
        }


        // Reads the flag saved just above, so the bill names are stored only while the box is
        // ticked. This method does not clear bill names stored earlier.
        if (getFormModel().getNameDiffersInBill()) {
            if(billFirstNameInput.getText().length() > 0) {
                getFormModel().setBillFirstName(billFirstNameInput.getText().toString());
            }
            if(billLastNameInput.getText().length() > 0) {
                getFormModel().setBillLastName(billLastNameInput.getText().toString());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the state chooser
        if(requestCode == 619 && resultCode == Activity.RESULT_OK && data != null) {
            String resultState = ChooserActivity.getResultValue(data);
            // A null chooser value leaves the current state text in place.
            if(resultState != null)
                stateInput.setText(resultState);
        }
    }

    /**
     * Creates the fragment hierarchy and binds some views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.step1_sign_up_fragment, container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Initialize items in the hierarchy.
     */
    private void bindViews(View view) {
        firstNameInput = (EditText) view.findViewById(R.id.first_name_input);

        // Each field is filled from the model, so the page shows earlier answers when it is
        // rebuilt or revisited.
        setFieldText(firstNameInput, getFormModel().getFirstName());

        lastNameInput = (EditText) view.findViewById(R.id.last_name_input);
        setFieldText(lastNameInput, getFormModel().getLastName());



        billNameCheckBox = view.findViewById(R.id.different_name_bill);
        // The checked state is set before any listener is attached, so no callback fires here.
        // Visibility is set at the end of bindViews instead.
        billNameCheckBox.setChecked(getFormModel().getNameDiffersInBill());
        billNameCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // billNameContainer is only found further down in bindViews, and this guard covers
                // any callback that comes before then.
                if(billNameContainer == null) return;

                if(isChecked) {
                    billNameContainer.setVisibility(View.VISIBLE);
                } else {
                    billNameContainer.setVisibility(View.GONE);
                }
            }
        });


        emailInput = (EditText) view.findViewById(R.id.email_input);
        setFieldText(emailInput, getFormModel().getEmail());

        phoneInput = (EditText) view.findViewById(R.id.phone_input);
        setFieldText(phoneInput, getFormModel().getPhone());

        addressInput = (EditText) view.findViewById(R.id.address_input);
        setFieldText(addressInput, getFormModel().getAddress());

        cityInput = (EditText) view.findViewById(R.id.city_input);
        setFieldText(cityInput, getFormModel().getCity());

        stateInput = (EditText) view.findViewById(R.id.state_input);
        setFieldText(stateInput, getFormModel().getState());

        // With no saved state, the field shows the default resource string. The page then keeps
        // and saves that text unless the chooser changes it.
        if(stateInput.getText().length() == 0) {
            stateInput.setText(R.string.rewards_default_state);
        }

        // Consuming every touch stops the field from being edited by hand. Lifting the finger
        // opens the chooser with the current value.
        stateInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    ChooserActivity.startChooserForFragment(SignUpStep1Fragment.this, stateInput.getText().toString());
                }
                return true;
            }
        });
        postcodeInput = (EditText) view.findViewById(R.id.postcode_input);
        if (getFormModel().getPostCode() != null)
            setFieldText(postcodeInput, getFormModel().getPostCode());
        else {
            setFieldText(postcodeInput, null);
        }

        serviceAddressContainer = view.findViewById(R.id.service_address_container);

        // Its checked state is not restored from the model, so the service container keeps its
        // layout visibility until the box is toggled.
        differentServiceAddressCheck = (CheckBox) view.findViewById(R.id.different_service_address);
        differentServiceAddressCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    serviceAddressContainer.setVisibility(View.VISIBLE);
                } else {
                    serviceAddressContainer.setVisibility(View.GONE);
                }
            }
        });


        serviceAddressInput = (EditText) view.findViewById(R.id.service_address_input);
        // Filled even while the service section is hidden. Because saveForm copies the main
        // address when the box is unticked, these often hold the same text.
        setFieldText(serviceAddressInput, getFormModel().getServiceAddress());

        serviceCityInput = (EditText) view.findViewById(R.id.service_city_input);
        setFieldText(serviceCityInput, getFormModel().getServiceCity());


        nextButtonView = view.findViewById(R.id.next_btn);
        nextButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitStep();
            }
        });

        // Looked up after the checkbox listener above, which is why that listener checks for null.
        billNameContainer = (ViewGroup) view.findViewById(R.id.bill_name_container);
        billFirstNameInput = view.findViewById(R.id.bill_first_name_input);
        billLastNameInput = view.findViewById(R.id.bill_last_name_input);

        // The initial visibility is set here because setChecked ran earlier, before this container
        // was found.
        if(billNameCheckBox.isChecked()) billNameContainer.setVisibility(View.VISIBLE);
        else billNameContainer.setVisibility(View.GONE);
    }

    /**
     * Passes the activity in directly. If the fragment is recreated through its no-argument
     * constructor, getSignUpActivity falls back to getActivity().
     */
    public static SignUpStep1Fragment newInstance(RewardsSignUpActivity activity) {
        SignUpStep1Fragment page1 = new SignUpStep1Fragment();
        page1.setSignUpActivity(activity);
        return page1;
    }

    /**
     * Called when the "NEXT" button gets pressed.
     */
    public void submitStep() {
        // saveForm runs only after every check passes, so a page that fails validation leaves the
        // model unchanged.
        if (!validateForm()) return;

        saveForm();
        getSignUpActivity().onNextClicked();
    }

}
