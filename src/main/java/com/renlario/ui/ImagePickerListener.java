/*
 * Callbacks for the two image sources offered to the user: the gallery or the camera.
 */
package com.renlario.ui;

public interface ImagePickerListener {
    void onPickFromGallery();
    void onUseCamera();
}
