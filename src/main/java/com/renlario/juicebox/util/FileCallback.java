/*
 * Callback that receives a prepared file together with the row view it belongs to.
 */
package com.renlario.juicebox.util;

import java.io.File;

import com.renlario.juicebox.rewards.FileUploadItemView;

public interface FileCallback {
    void onFileReady(File file, FileUploadItemView itemView);
}
