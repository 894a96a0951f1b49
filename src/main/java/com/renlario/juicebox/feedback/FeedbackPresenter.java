/*
 * Actions the feedback fragment asks of its presenter: camera and file results, upload helper
 * wiring, the send readiness check and sending itself.
 */
package com.renlario.juicebox.feedback;

import android.content.Intent;

import com.renlario.juicebox.BasePresenter;
import com.renlario.juicebox.util.FileCallback;
import com.renlario.juicebox.util.FileUploadController;

interface FeedbackPresenter extends BasePresenter, FileCallback {

  void onPhotoCaptured();
  void onFileSelected(Intent data);
  void setUploadHelper(FileUploadController uploadHelper);
  void sendFeedback();
  boolean isReadyToSend();

}
