/*
 * Gives typed access to a feedback form laid out under a ScrollView: name and email fields with
 * their layouts, a description field, a RadioGroup with two radio buttons and their underline
 * views, a file uploader and an image picker view. Callers either inflate feedback_layout through
 * inflate, which hands the new tree to bind, or call bind on a tree they already hold. bind looks
 * up thirteen required views in alphabetical field order. It reports the first missing one by
 * field name in a NullPointerException, and only after that casts the root to ScrollView.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.renlario.juicebox.R;
import com.renlario.juicebox.util.FileUploaderView;
import com.renlario.views.custom_font.AvenirLightRadioButton;
import com.renlario.views.custom_font.AvenirMediumEditTextHomeApp;
import com.renlario.views.custom_font.AvenirRomanEditText;

public final class FeedbackBinding {
  private final ScrollView rootView;

  public final AvenirRomanEditText descriptionInput;

  public final AvenirMediumEditTextHomeApp emailInput;

  public final LinearLayout emailInputLayout;

  public final AvenirLightRadioButton feedback;

  public final LinearLayout feedbackContainer;

  public final RadioGroup feedbackTypeToggle;

  /**
   * Held as a plain View, so any view class under feedback_underline passes the lookup without a
   * cast.
   */
  public final View feedbackUnderline;

  public final FileUploaderView fileUploader;

  /**
   * Also held as a plain View with no cast, so only the presence of image_pickerDialog is checked.
   */
  public final View imagePickerDialog;

  public final AvenirMediumEditTextHomeApp nameInput;

  public final LinearLayout nameInputLayout;

  public final AvenirLightRadioButton problem;

  public final View problemUnderline;

  private FeedbackBinding(ScrollView rootView,
      AvenirRomanEditText descriptionInput,
      AvenirMediumEditTextHomeApp emailInput,
      LinearLayout emailInputLayout, AvenirLightRadioButton feedback,
      LinearLayout feedbackContainer, RadioGroup feedbackTypeToggle,
      View feedbackUnderline, FileUploaderView fileUploader,
      View imagePickerDialog, AvenirMediumEditTextHomeApp nameInput,
      LinearLayout nameInputLayout, AvenirLightRadioButton problem,
      View problemUnderline) {
    this.rootView = rootView;
    this.descriptionInput = descriptionInput;
    this.emailInput = emailInput;
    this.emailInputLayout = emailInputLayout;
    this.feedback = feedback;
    this.feedbackContainer = feedbackContainer;
    this.feedbackTypeToggle = feedbackTypeToggle;
    this.feedbackUnderline = feedbackUnderline;
    this.fileUploader = fileUploader;
    this.imagePickerDialog = imagePickerDialog;
    this.nameInput = nameInput;
    this.nameInputLayout = nameInputLayout;
    this.problem = problem;
    this.problemUnderline = problemUnderline;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the inflated root is created detached and its XML layout params are not
   * resolved against any container.
   */
  public static FeedbackBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FeedbackBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the return value as the inflated root. With true, the inflater would
    // return parent, and bind would then search and cast the parent instead.
    View root = inflater.inflate(R.layout.feedback_layout, parent, false);
    // attachToParent set to true with a null parent fails at this addView with a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FeedbackBinding bind(View rootView) {
    String missingId;
    // Lookups run in field order, so when several views are missing only the first is named, for
    // example descriptionInput ahead of emailInput.
    missingId: {
      missingId = "descriptionInput";
      AvenirRomanEditText descriptionInput = (AvenirRomanEditText) rootView.findViewById(R.id.description_input);
      if (descriptionInput == null) {
        break missingId;
      }

      missingId = "emailInput";
      AvenirMediumEditTextHomeApp emailInput = (AvenirMediumEditTextHomeApp) rootView.findViewById(R.id.email_input);
      if (emailInput == null) {
        break missingId;
      }

      missingId = "emailInputLayout";
      LinearLayout emailInputLayout = (LinearLayout) rootView.findViewById(R.id.email_input_layout);
      if (emailInputLayout == null) {
        break missingId;
      }

      missingId = "feedback";
      AvenirLightRadioButton feedback = (AvenirLightRadioButton) rootView.findViewById(R.id.feedback);
      if (feedback == null) {
        break missingId;
      }

      missingId = "feedbackContainer";
      LinearLayout feedbackContainer = (LinearLayout) rootView.findViewById(R.id.feedback_container);
      if (feedbackContainer == null) {
        break missingId;
      }

      missingId = "feedbackTypeToggle";
      RadioGroup feedbackTypeToggle = (RadioGroup) rootView.findViewById(R.id.feedback_type_toggle);
      if (feedbackTypeToggle == null) {
        break missingId;
      }

      missingId = "feedbackUnderline";
      View feedbackUnderline = rootView.findViewById(R.id.feedback_underline);
      if (feedbackUnderline == null) {
        break missingId;
      }

      missingId = "fileUploader";
      FileUploaderView fileUploader = (FileUploaderView) rootView.findViewById(R.id.file_uploader);
      if (fileUploader == null) {
        break missingId;
      }

      missingId = "imagePickerDialog";
      View imagePickerDialog = rootView.findViewById(R.id.image_pickerDialog);
      if (imagePickerDialog == null) {
        break missingId;
      }

      missingId = "nameInput";
      AvenirMediumEditTextHomeApp nameInput = (AvenirMediumEditTextHomeApp) rootView.findViewById(R.id.name_input);
      if (nameInput == null) {
        break missingId;
      }

      missingId = "nameInputLayout";
      LinearLayout nameInputLayout = (LinearLayout) rootView.findViewById(R.id.name_input_layout);
      if (nameInputLayout == null) {
        break missingId;
      }

      missingId = "problem";
      AvenirLightRadioButton problem = (AvenirLightRadioButton) rootView.findViewById(R.id.problem);
      if (problem == null) {
        break missingId;
      }

      missingId = "problemUnderline";
      View problemUnderline = rootView.findViewById(R.id.problem_underline);
      if (problemUnderline == null) {
        break missingId;
      }

      // Casting the root happens last; a root of another class throws ClassCastException even
      // though all thirteen lookups passed.
      return new FeedbackBinding((ScrollView) rootView, descriptionInput, emailInput,
          emailInputLayout, feedback, feedbackContainer, feedbackTypeToggle, feedbackUnderline,
          fileUploader, imagePickerDialog, nameInput, nameInputLayout, problem, problemUnderline);
    }
    // Example: a layout lacking only problem_underline gets through twelve lookups and then throws
    // "Missing required view with ID: problemUnderline".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
