/*
 * Compound view that lists FileUploadItemView rows and lets the user add files. A tap on the
 * upload image opens the controller's file picker, and showPopup opens an image-picker popup above
 * this view that uses the same controller. The child layout is created in onFinishInflate, so
 * every method that uses binding needs that step to have run.
 */
package com.renlario.juicebox.util;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renlario.juicebox.binding.FileUploaderViewBinding;
import com.renlario.juicebox.feedback.FeedbackAttachment;
import com.renlario.juicebox.rewards.FileUploadItemView;
import com.renlario.ui.ImagePickerPopup;

/**
 * Default view for submitting File based messages
 */


public class FileUploaderView extends RelativeLayout {

    /**
     * Must be set through setFileUploadController before the upload image is tapped or the popup
     * is shown, since both use it.
     */
    private FileUploadController controller;
    private ImagePickerPopup popup;

    FileUploaderViewBinding binding;

    public FileUploaderView(Context context) {
        super(context);
    }

    public boolean isPopupShowing()
    {
        return (popup != null && popup.isShowing());
    }

    public void showPopup() {
        // Returns early so that a second call does not open a second popup.
        if(popup != null && popup.isShowing()) { return; }

        // The popup is as wide as this view currently is, which is 0 before the first layout pass.
        popup = new ImagePickerPopup(getContext(), controller, getWidth());

        // If the device reports no cameras, the camera option is dimmed.
        if(!hasCamera()) {
            popup.dimCameraOption();
        }

        popup.showAboveAnchor(this, (View )getParent());
    }

    boolean hasCamera() {
        return Camera.getNumberOfCameras() > 0;
    }

    /**
     * Inflates the binding layout and adds it as the first child.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs only when the view comes from XML, so binding and the click handler
        // exist only for views inflated that way.
        binding = FileUploaderViewBinding.inflate(LayoutInflater.from(getContext()));
        // Index 0 puts the inflated layout before any children declared in XML.
        addView(binding.getRoot(), 0);

        bindListeners();
    }

    private void bindListeners() {
        binding.uploadImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binding.filesContainer != null) {
                    controller.showFilePicker();
                }
            }
        });
    }

    public FileUploaderView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public FileUploaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FileUploaderView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {

        super(context, attrs, defStyle, defStyleRes);
    }

    public void setFileUploadController(FileUploadController controller) {
        this.controller = controller;
    }

    public void addFileUploadRow(FileUploadItemView fileUpload) {
        binding.filesContainer.addView(fileUpload);
    }

    public void removeFileUploadRow(FileUploadItemView fileUpload) {
        binding.filesContainer.removeView(fileUpload);
    }

    public boolean containsFileModel(FeedbackAttachment m) {
        FileUploadItemView v;
        // Checks each child row's model with equals; children that are not FileUploadItemView
        // throw ClassCastException and are skipped.
        for(int i = 0; i < binding.filesContainer.getChildCount(); i++) {
            try {
                v = (FileUploadItemView) binding.filesContainer.getChildAt(i);
                if(v.getFileModel().equals(m)) {
                    return true;
                }
            } catch (ClassCastException e) {}
        }
        return false;
    }

    /**
     * Only the height of the existing layout params changes; setLayoutParams is needed for the new
     * height to be laid out.
     */
    public void setSelectImageHeight(int height) {
        ViewGroup.LayoutParams params = binding.uploadImage.getLayoutParams();
        params.height = height;
        binding.uploadImage.setLayoutParams(params);

    }

    public void setTitle(String title) {
        binding.title.setText(title);
    }

 }
