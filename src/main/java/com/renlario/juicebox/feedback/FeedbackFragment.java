/*
 * Feedback form screen that keeps its state in a serializable FeedbackViewModel. Text watchers and
 * the type toggle write user input into the model, and updateUi copies the model back into the
 * views and adds rows for new attachments. The model is created in onCreate or restored from the
 * saved state bundle. The presenter, supplied through setPresenter, reads the model with
 * getViewModel and answers through the FeedbackView callbacks for progress, errors, messages and
 * closing. The send menu action goes through isReadyToSend and sendFeedback, and picker and camera
 * results reach the presenter through onActivityResult.
 */
package com.renlario.juicebox.feedback;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.binding.FeedbackBinding;
import com.renlario.juicebox.rewards.FileUploadItemView;
import com.renlario.juicebox.rewards.RewardsCallback;
import com.renlario.juicebox.util.FileUploadController;
import com.renlario.ui.ThemedDialogBuilder;

public class FeedbackFragment extends Fragment implements FeedbackView {

  /**
   * Created or restored in onCreate; setupListeners and updateUi read it without a null check, so
   * it must exist before onCreateView.
   */
  private FeedbackViewModel viewModel;
  private ProgressDialog progressDialog;
  private FeedbackBinding binding;
  private FeedbackPresenter presenter;
  /**
   * Most recent fill-form toast, kept so showFillFormToast can check whether it is still on
   * screen.
   */
  private Toast toast;

  /**
   * Shows at most one fill-form toast at a time; taps while it is still visible add nothing, except
   * where the toast has no view, in which case a tap replaces the earlier toast.
   */
  private void showFillFormToast() {
    if (toast == null || toast.getView() == null || !toast.getView().isShown()) {
      if (toast != null) {
        toast.cancel();
      }
      toast = Toast.makeText(getActivity(), R.string.feedback_fill_form_message, Toast.LENGTH_SHORT);
      toast.show();
    }
  }

  /**
   * setText fires the text watchers installed in setupListeners, which store the same strings back
   * into the model, so a refresh leaves the model unchanged. Attachment rows are only added here;
   * they are removed through each row's remove listener or through removeAttachmentView.
   */
  private void updateUi() {
    try {
      binding.nameInput.setText(viewModel.getName());
      binding.descriptionInput.setText(viewModel.getDescription());

      updateTypeSelection(viewModel.getFeedbackType());

      binding.emailInput.setText(viewModel.getEmail());

      if (progressDialog != null && !viewModel.isSending()) {
        progressDialog.dismiss();
      }

      for (final FeedbackAttachment attachment : getViewModel().getAttachments()) {
        // A row is added only for an attachment the uploader does not already report as
        // containing, so repeated refreshes such as onResume or a type toggle add no second row
        // for it.
        if (!binding.fileUploader.containsFileModel(attachment)) {
          final FileUploadItemView uploadView = new FileUploadItemView(getActivity(), attachment);
          binding.fileUploader.addFileUploadRow(uploadView);
          uploadView.setRemoveListener(new RewardsCallback() {
            @Override
            public void onComplete() {
              binding.fileUploader.removeFileUploadRow(uploadView);
              // The model must drop the attachment as well, or the next updateUi would find it
              // missing from the uploader and add its row back.
              getViewModel().removeAttachment(uploadView.getFileModel());
            }
          });
        }
      }
    }
    catch(Exception e) {
      // errors while refreshing the UI are ignored
    }
  }

  public static FeedbackFragment newInstance() {
    return new FeedbackFragment();
  }

  /**
   * Needs the binding inflated and the presenter already set, since setUploadHelper is called on
   * presenter directly.
   */
  private void setupListeners() {

    binding.descriptionInput.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        viewModel.setDescription(editable.toString());
      }
    });

    binding.descriptionInput.setFocusable(true);
    binding.descriptionInput.setFocusableInTouchMode(true);

    binding.nameInput.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        viewModel.setName(editable.toString());
      }
    });

    binding.emailInput.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        viewModel.setEmail(editable.toString());
      }
    });

    binding.feedback.setClickable(true);
    binding.problem.setClickable(true);

    // A checked id other than the two radio buttons leaves the type as it was; updateUi then
    // recolors the labels and underlines.
    binding.feedbackTypeToggle.setOnCheckedChangeListener((group, checkedId) -> {
      switch (checkedId) {
        case R.id.feedback:
          viewModel.setType(FeedbackType.FEEDBACK);
          break;
        case R.id.problem:
          viewModel.setType(FeedbackType.PROBLEM);
          break;
      }
      updateUi();
    });

    presenter.setUploadHelper(new FileUploadController(binding.fileUploader, this, presenter, null));

    binding.fileUploader.setTitle(getString(R.string.feedback_tap_to_upload_message));
    binding.fileUploader.setSelectImageHeight(getActivity().getResources().getDimensionPixelSize(R.dimen.uploadimage_slim_btn_height));

    // When UserPrefs holds an email, a fresh model was prefilled from it in onCreate, so the name
    // and email inputs are hidden.
    if (UserPrefs.getEmail() != null) {
      binding.emailInputLayout.setVisibility(View.GONE);
      binding.nameInputLayout.setVisibility(View.GONE);
    }
    else {
      binding.emailInputLayout.setVisibility(View.VISIBLE);
      binding.nameInputLayout.setVisibility(View.VISIBLE);
    }

    updateUi();
  }

  @Override
  public void showInvalidEmailError() {
    Toast.makeText(getActivity().getApplicationContext(), R.string.feedback_enter_valid_mail_message, Toast.LENGTH_SHORT).show();
    binding.emailInput.requestFocus();
  }

  @Override
  public void showLoadingIndicator() {

  }

  /**
   * Clearing the flag first is what lets updateUi dismiss the progress dialog.
   */
  @Override
  public void hideSendingState() {
    viewModel.setSending(false);
    updateUi();
  }

  @Override
  public void showNotAllUploadedMessage() {
    Toast.makeText(JuiceBoxApp.getInstance(), R.string.feedback_not_all_uploaded_message, Toast.LENGTH_LONG).show();
  }

  @Override
  public void closeView() {
    getActivity().finish();
  }

  @Override
  public void showAlreadyAttachedMessage() {
    Toast.makeText(JuiceBoxApp.getInstance(), R.string.feedback_already_attached_message, Toast.LENGTH_LONG).show();
  }

  /**
   * Each call creates a new spinner that cannot be cancelled; the sending flag keeps updateUi from
   * dismissing it until hideSendingState clears the flag.
   */
  @Override
  public void showSendingProgress() {
    progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogTheme);
    progressDialog.setTitle(getString(R.string.feedback_please_wait_message));
    progressDialog.setMessage(getString(R.string.feedback_sending_message));
    progressDialog.setCancelable(false);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.show();
    viewModel.setSending(true);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 2 passes the returned intent to onFileSelected, and code 1 calls
    // onPhotoCaptured without it; other codes and any result other than RESULT_OK are ignored.
    switch (requestCode) {
      case 2:
        if (resultCode == Activity.RESULT_OK) {
          presenter.onFileSelected(data);
        }
        break;
      case 1:
        if (resultCode == Activity.RESULT_OK) {
          presenter.onPhotoCaptured();
        }
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A restored model already holds the user's input, so the UserPrefs prefill and
    // presenter.start run only for a fresh model; presenter must be set before this point.
    if (savedInstanceState != null && savedInstanceState.containsKey("VIEW_MODEL_KEY")) {
      viewModel = (FeedbackViewModel) savedInstanceState.getSerializable("VIEW_MODEL_KEY");
    }
    else {
      viewModel = new FeedbackViewModel();
      if (UserPrefs.getEmail() != null) {
        viewModel.setEmail(UserPrefs.getEmail());
      }
      if (UserPrefs.getUserName() != null) {
        viewModel.setName(UserPrefs.getUserName());
      }
      presenter.start();
    }
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.feedback_menu, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with no parent, since the fragment manager attaches the returned root. Listeners
    // are installed before the first updateUi, which runs at the end of setupListeners.
    binding = FeedbackBinding.inflate(inflater);
    setupListeners();
    return binding.getRoot();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.send_feedback:
        // A missing presenter or an incomplete form shows the fill-form toast instead of sending;
        // both branches consume the click.
        if (presenter != null && presenter.isReadyToSend()) {
          presenter.sendFeedback();
        } else {
          showFillFormToast();
        }
        return true;
      case android.R.id.home:
        getActivity().finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    MenuItem item = menu.findItem(R.id.send_feedback);
    // A custom action view takes the clicks that would otherwise reach onOptionsItemSelected, so
    // its listener forwards them there. The icon and title are cleared so only the custom view
    // shows. A new view is inflated on every menu preparation.
    View view = getActivity().getLayoutInflater().inflate(R.layout.toolbar_action_layout, null);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onOptionsItemSelected(item);
      }
    });
    item.setActionView(view);
    item.setIcon(null);
    item.setTitle("");
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refreshes the form on return, so any model changes made while the screen was hidden show up.
    if (viewModel != null) {
      updateUi();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved under the same key that onCreate checks, so the form fields, type, sending flag and
    // attachments survive recreation.
    outState.putSerializable("VIEW_MODEL_KEY", viewModel);
  }

  @Override
  public FeedbackViewModel getViewModel() {
    return viewModel;
  }

  @Override
  public void showSuccessMessage() {
    Toast.makeText(JuiceBoxApp.getInstance(), R.string.feedback_success_msg, Toast.LENGTH_LONG).show();
  }

  @Override
  public void setPresenter(FeedbackPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void showErrorMessage(String message) {

  }

  @Override
  public void showErrorDialog(String message) {
    // The dialog title is a white TextView padded by title_padding on the left, top and right,
    // with no bottom padding.
    if (getActivity() != null && !getActivity().isFinishing()) {
      try {
        TextView title = new TextView(getActivity());
        title.setText(R.string.feedback_fail_title);
        title.setTextColor(Color.WHITE);
        title.setTextSize(18f);
        int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.title_padding);
        title.setPadding(padding, padding, padding, 0);

        new ThemedDialogBuilder(getActivity())
            .setCancelable(true)
            .setCustomTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {

              }
            })
            .show();
      } catch (Exception e){

      }
    }
  }

  private void updateTypeSelection(FeedbackType type) {

    // FEEDBACK checks the feedback button, and any other value, including null, checks problem.
    // The chosen label and underline take dark_violet and the other side is dimmed.
    if (type == FeedbackType.FEEDBACK) {

      binding.feedbackTypeToggle.check(R.id.feedback);

      ((RadioButton) binding.feedbackTypeToggle.findViewById(R.id.feedback))
          .setTextColor(getResources().getColor(R.color.dark_violet));

      ((RadioButton) binding.feedbackTypeToggle.findViewById(R.id.problem))
          .setTextColor(getResources().getColor(R.color.dark_gray));

      binding.feedbackUnderline.setBackgroundColor(getResources().getColor(R.color.dark_violet));
      binding.problemUnderline.setBackgroundColor(getResources().getColor(R.color.unselected_switch_color));
    }
    else {

      binding.feedbackTypeToggle.check(R.id.problem);

      ((RadioButton) binding.feedbackTypeToggle.findViewById(R.id.feedback))
          .setTextColor(getResources().getColor(R.color.dark_gray));

      ((RadioButton) binding.feedbackTypeToggle.findViewById(R.id.problem))
          .setTextColor(getResources().getColor(R.color.dark_violet));

      binding.feedbackUnderline.setBackgroundColor(getResources().getColor(R.color.unselected_switch_color));
      binding.problemUnderline.setBackgroundColor(getResources().getColor(R.color.dark_violet));
    }
  }

  @Override
  public void hideLoadingIndicator() {

  }

  @Override
  public void removeAttachmentView(FileUploadItemView view) {
    // Only the row is removed; the attachment stays in the model unless the caller removes it, and
    // then updateUi would add its row back.
    binding.fileUploader.removeFileUploadRow(view);
  }
}
