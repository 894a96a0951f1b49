/*
 * Popup offering gallery and camera options, inflated from a layout at a caller-given width and a
 * height taken from a dimension resource. Each option forwards to the ImagePickerListener and then
 * dismisses the popup. showAboveAnchor places the popup just above a view using screen
 * coordinates.
 */
package com.renlario.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public class ImagePickerPopup extends PopupWindow {

    public ImagePickerPopup(Context context, ImagePickerListener listener, int width) {
        super(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(com.renlario.juicebox.R.layout.image_picker_dialog, null),
                width, context.getResources().getDimensionPixelSize(com.renlario.juicebox.R.dimen.pick_image_dialog_height));
        setup(context, listener);
    }

    /**
     * Assigned in setup, which the constructor runs before any other method can read it.
     */
    private Context context;
    private ImagePickerListener listener;
    private View galleryOption;
    private View cameraOption;

    private void setup(Context context, ImagePickerListener listener) {
        this.context = context;
        this.listener = listener;

        galleryOption = getContentView().findViewById(com.renlario.juicebox.R.id.from_gallery);
        galleryOption.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ImagePickerPopup.this.listener.onPickFromGallery();
                dismiss();
            }
        });

        cameraOption = getContentView().findViewById(com.renlario.juicebox.R.id.use_camera);
        cameraOption.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ImagePickerPopup.this.listener.onUseCamera();
                dismiss();
            }
        });

        // A background drawable, together with outside-touchable and focusable, lets a tap outside
        // the popup or the back key dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void showAboveAnchor(View anchor, View rootView) {
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        int y = anchorLocation[1];
        // Lifts the popup by its height less 10 px, so its bottom overlaps the anchor's top by 10
        // px.
        y -= context.getResources().getDimensionPixelSize(com.renlario.juicebox.R.dimen.pick_image_dialog_height) - 10;
        showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, rootView.getLeft(), y);
    }

    public void dimCameraOption() {
        // Only fades the option; its click still forwards to onUseCamera.
        cameraOption.setAlpha(0.2f);
    }

}
