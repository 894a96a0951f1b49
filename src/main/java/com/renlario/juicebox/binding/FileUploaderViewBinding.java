/*
 * Binds the four views of file_uploader_view under a RelativeLayout root: a container for files,
 * an info button, a title and an upload image. inflate creates the layout, optionally adds it to
 * parent and then defers to bind. bind checks the views in order and throws with the name of the
 * first one that is absent.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renlario.juicebox.R;
import com.renlario.views.RobotoRegularTextView;

public final class FileUploaderViewBinding {
  private final RelativeLayout rootView;

  public final LinearLayout filesContainer;

  public final ImageButton infoButton;

  public final RobotoRegularTextView title;

  public final ImageView uploadImage;

  private FileUploaderViewBinding(RelativeLayout rootView,
      LinearLayout filesContainer, ImageButton infoButton,
      RobotoRegularTextView title, ImageView uploadImage) {
    this.rootView = rootView;
    this.filesContainer = filesContainer;
    this.infoButton = infoButton;
    this.title = title;
    this.uploadImage = uploadImage;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static FileUploaderViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets attachToParent false so that it returns the new root and not parent;
   * attaching is done by addView afterwards, which needs a non-null parent.
   */
  public static FileUploaderViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.file_uploader_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Example: if upload_image is missing but the other three exist, three lookups pass and the
   * exception names uploadImage.
   */
  public static FileUploaderViewBinding bind(View rootView) {
    String missingId;
    missingId: {
      missingId = "filesContainer";
      LinearLayout filesContainer = (LinearLayout) rootView.findViewById(R.id.files_container);
      if (filesContainer == null) {
        break missingId;
      }

      missingId = "infoButton";
      ImageButton infoButton = (ImageButton) rootView.findViewById(R.id.info_button);
      if (infoButton == null) {
        break missingId;
      }

      missingId = "title";
      RobotoRegularTextView title = (RobotoRegularTextView) rootView.findViewById(R.id.title);
      if (title == null) {
        break missingId;
      }

      missingId = "uploadImage";
      ImageView uploadImage = (ImageView) rootView.findViewById(R.id.upload_image);
      if (uploadImage == null) {
        break missingId;
      }

      // The RelativeLayout cast is reached only after all four lookups succeed.
      return new FileUploaderViewBinding((RelativeLayout) rootView, filesContainer, infoButton,
          title, uploadImage);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
