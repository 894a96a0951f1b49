/*
 * Callbacks the feedback presenter uses to drive its screen: messages and the error dialog,
 * sending progress, attachment row removal, closing, and access to the form's view model.
 */
package com.renlario.juicebox.feedback;

import com.renlario.juicebox.LoadingView;
import com.renlario.juicebox.rewards.FileUploadItemView;

interface FeedbackView extends LoadingView<FeedbackPresenter> {

  void showInvalidEmailError();
  void hideSendingState();
  void showNotAllUploadedMessage();
  void closeView();
  void removeAttachmentView(FileUploadItemView view);
  void showAlreadyAttachedMessage();
  void showErrorDialog(String message);
  void showSendingProgress();
  FeedbackViewModel getViewModel();
  void showSuccessMessage();

}
