/*
 * Second sign-up page. It adds one input per extra field in the shared RegistrationForm, lets the
 * user attach files through a FileUploadController, and requires the terms box to be ticked. Each
 * file the controller makes ready comes back through onFileReady and is sent by a FileUploadTask
 * on the thread pool. The sign-up button runs validateForm, then saveFields copies each answer
 * into the matching extra field by index, and the activity moves on. Field help images are
 * prefetched and shown in a full-screen popup when the info icon is tapped.
 */
package com.renlario.juicebox.rewards;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.juicebox.R;
import com.renlario.juicebox.model.RegistrationForm;
import com.renlario.juicebox.model.StringPair2;
import com.renlario.juicebox.util.FileCallback;
import com.renlario.juicebox.util.FileUploadController;
import com.renlario.juicebox.util.FileUploaderView;
import com.renlario.ui.PicassoHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class SignUpStep2Fragment extends RewardsFormFragment implements FileCallback {

    private View signUpButton;
    private FileUploadController uploadController;
    private CheckBox termsCheck;
    private TextView termsLink;
    private View rootView2;
    /**
     * Kept in the same order as the form's extra fields, and saveFields relies on that index
     * match.
     */
    private ArrayList<SignUpFieldView> fieldViews = new ArrayList<>();
    private LinearLayout fieldsContainer;

    public static SignUpStep2Fragment newInstance(RewardsSignUpActivity activity) {
        SignUpStep2Fragment page2 = new SignUpStep2Fragment();
        page2.setSignUpActivity(activity);
        return page2;
    }

    /**
     * Checks the terms box first, then for at least one upload, then each extra field, stopping at
     * the first failure with a single message.
     */
    private boolean validateForm() {
        if (!termsCheck.isChecked()) {
            Toast.makeText(getActivity(), R.string.rewards_accept_terms_message, Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            // An empty upload list blocks sign-up even when the terms are accepted.
            if (uploadController.getUploadUrls().size() == 0) {
                Toast.makeText(getActivity(), R.string.rewards_select_image_message, Toast.LENGTH_SHORT).show();
                return false;
            }
            if (fieldViews.size() > 0) {
                for (SignUpFieldView view : fieldViews) {
                    requireNotBlank(view.getFieldInput());
                }
            }

        } catch (ValidationException.BlankFieldException e) {
            return false;
        }


        return true;
    }

    private void populateFields() {
        // With no activity or no extra fields, no inputs are added and the page shows only its
        // fixed content.
        RegistrationForm form = getSignUpActivity() != null ? getSignUpActivity().getSignUpInfo() : null;
        if (form != null && form.getExtraFields() != null) {
            for (RegistrationForm.FormField field : form.getExtraFields()) {
                SignUpFieldView view = new SignUpFieldView(getSignUpActivity(), field);
                if (field.getHelpUrl() != null)
                    loadFieldInfo(view, field.getHelpUrl());
                // Added to the list and the layout in form order, which keeps index i of
                // fieldViews matching extra field i.
                fieldViews.add(view);
                fieldsContainer.addView(view);
            }
        }
    }

    /**
     * Answers are matched by position, so fieldViews and getExtraFields() must hold the same items
     * in the same order, as populateFields builds them.
     */
    private void saveFields() {
        for (int i = 0; i < fieldViews.size(); i++) {
            String input = fieldViews.get(i).getFieldInput().getText().toString();
            getSignUpActivity().getSignUpInfo().getExtraFields().get(i).setAnswer(input);
        }
    }

    public LinkedList<StringPair2> getSelectedFiles() {
        return uploadController.getUploadUrls();
    }

    public void submit() {
        if (!validateForm()) return;

        saveFields();
        getSignUpActivity().onNextClicked();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 needs only RESULT_OK and calls uploadCapturedFile without the intent.
        // Request code 2 hands the returned intent to the controller.
        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {
                uploadController.uploadCapturedFile();
            }
        } else if (requestCode == 2 &&
                resultCode == Activity.RESULT_OK) {

            uploadController.handleActivityResult(data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView2 = inflater.inflate(R.layout.step2_sign_up_fragment, container, false);
        bindViews(rootView2);

        return rootView2;
    }


    private void bindViews(View view) {
        signUpButton = view.findViewById(R.id.signup_btn);
        // Only the alpha is changed here, so the button stays clickable; validateForm still blocks
        // submission until the terms are ticked.
        setSubmitEnabled(false);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });


        fieldsContainer = (LinearLayout) view.findViewById(R.id.fields_container);
        // fieldsContainer must be bound first, because populateFields adds its views into it.
        populateFields();


        // Found in the host activity's layout rather than in this fragment's view.
        View touchCollector = getActivity().findViewById(R.id.touch_collector);
        FileUploaderView uploadView = (FileUploaderView) view.findViewById(R.id.file_upload_view);
        // The fragment is passed twice, once as the file callback and once as the fragment.
        uploadController = new FileUploadController(uploadView, this, SignUpStep2Fragment.this, touchCollector);

        termsCheck = (CheckBox) view.findViewById(R.id.terms);
        termsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only changes how the button looks; it does not enable or disable clicks.
                setSubmitEnabled(isChecked);
            }
        });

        //this is the html text of the terms link
        termsLink = (TextView) view.findViewById(R.id.terms_link);
        // Needed so taps on the link span open the link; without it, the link text does not
        // respond.
        termsLink.setMovementMethod(LinkMovementMethod.getInstance());

        // The text is decoded twice. If the resource holds escaped tags such as &lt;a
        // href=...&gt;, the first pass turns them into <a href=...>. The second pass makes the
        // link span that LinkMovementMethod can click.
        String htmlString = Html.fromHtml(getString(R.string.terms_conditions)).toString();
        termsLink.setText(Html.fromHtml(htmlString));

    }


    /**
     * Runs on the shared thread pool, so several uploads can proceed at once instead of queueing
     * on AsyncTask's serial default executor.
     */
    protected void uploadFile(File file, FileUploadItemView item) {
        new FileUploadTask(file, this, item, getSignUpActivity().getSignUpService(), uploadController).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setSubmitEnabled(boolean e) {
        if (e) {
            signUpButton.setAlpha(1.0f);
        } else {
            signUpButton.setAlpha(0.1f);
        }
    }

    private void loadFieldInfo(SignUpFieldView view, final String url) {
        // fetch() only fills Picasso's cache so the popup image can appear sooner, and the info
        // icon then opens the popup.
        PicassoHolder.getPicasso(rootView2.getContext().getApplicationContext()).load(url).fetch();
        view.getInfoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToast(url);
            }
        });

    }

    /**
     * Shows a full-screen popup with the help image rather than a toast. Tapping either the image
     * or the background dismisses it.
     */
    private void showToast(String url) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View popupoiew = layoutInflater.inflate(R.layout.info_pop_up_window, null);
        final PopupWindow popupWindow = new PopupWindow(popupoiew, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView infoImage = (ImageView) popupoiew.findViewById(R.id.info_image);
        View rootWindow = popupoiew.findViewById(R.id.info_window_root);

        PicassoHolder.getPicasso(getSignUpActivity().getApplicationContext()).load(url).into(infoImage);
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        rootWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // rootView2 is used as the anchor for its window, and Gravity.CENTER with zero offsets
        // centres the popup.
        popupWindow.showAtLocation(rootView2, Gravity.CENTER, 0, 0);
    }


    /**
     * Removes the given item from the controller's upload list.
     */
    public void setUploadCallback(FileUploadItemView item) {
        uploadController.removeUpload(item);
    }

    /**
     * Starts the upload as soon as the controller reports a file ready.
     */
    @Override
    public void onFileReady(File file, FileUploadItemView fileUploadItemView) {
        uploadFile(file, fileUploadItemView);
    }
}
