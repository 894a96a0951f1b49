/*
 * A list row that shows one attachment being uploaded: its icon, its name, its size once the
 * attachment has a token, a progress bar and a remove button. The attachment it wraps is fixed at
 * construction. setProgress writes the same value to both the bar and the attachment, so a row
 * rebuilt by init starts at the stored progress. Pressing remove only calls the RewardsCallback
 * set through setRemoveListener. The removed flag and the upload URL pair are plain state that
 * callers set and read.
 */
package com.renlario.juicebox.rewards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlario.juicebox.R;
import com.renlario.juicebox.feedback.FeedbackAttachment;
import com.renlario.juicebox.model.StringPair2;

public class FileUploadItemView extends RelativeLayout {
    private TextView fileNameView;
    private ImageView fileIcon;
    private TextView fileSizeView;
    private ImageButton removeButton;
    private RewardsCallback removeListener;
    private ProgressBar progressBar;
    private final FeedbackAttachment fileModel;
    private StringPair2 fileUploadUrl;
    private boolean removed = false;

    public FileUploadItemView(Context context, FeedbackAttachment fileModel) {
        super(context);
        this.fileModel = fileModel;
        init();
    }

    /**
     * Inflates the layout into this view itself, so the findViewById calls below search this row's
     * children; they must run after the inflate, or they find nothing and return null.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.file_upload_item, this);
        fileIcon = (ImageView) findViewById(R.id.file_icon);
        fileIcon.setImageDrawable(getDrawableIconForFile());
        fileNameView = (TextView) findViewById(R.id.file_name);
        fileNameView.setText(fileModel.getFileName());
        fileSizeView = (TextView) findViewById(R.id.file_size);
        // The size is only shown once the attachment has a token; otherwise the text stays as the
        // layout defines it until updateFileSizeText is called.
        if (fileModel.hasToken()) {
            updateFileSizeText();
        }

        removeButton = (ImageButton) findViewById(R.id.remove_button);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button does nothing; FileUploadTask installs itself
                // here from its constructor.
                if (removeListener != null) {
                    removeListener.onComplete();
                }
            }
        });

        progressBar =  (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setProgress(fileModel.getProgress());
    }

    /**
     * Every file gets the same JPEG icon, whatever its type.
     */
    private Drawable getDrawableIconForFile() {
        return getContext().getResources().getDrawable(R.drawable.jpeg_icon);
    }

    public void updateFileSizeText() {
        fileSizeView.setText(fileModel.getSizeLabel());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FileUploadItemView)) {
            return false;
        }
        FileUploadItemView another = (FileUploadItemView)obj;
        if (fileModel != null && another.fileModel != null) {
              return fileModel.equals(another.fileModel);
        } else {
            return false;
        }
    }

    public FeedbackAttachment getFileModel() {
        return fileModel;
    }

    public StringPair2 getFileUploadUrl() {
        return fileUploadUrl;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setFileUploadUrl(StringPair2 fileUploadUrl) {
        this.fileUploadUrl = fileUploadUrl;
    }

    /**
     * Updates the bar and the attachment together; for example, setProgress(40) leaves both at 40,
     * and a later init reads 40 back from the attachment.
     */
    public void setProgress(Integer progress) {
        getProgressBar().setProgress(progress);
        getFileModel().setProgress(progress);
    }

    public void setRemoveListener(RewardsCallback removeListener) {
        this.removeListener = removeListener;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isRemoved() {
        return removed;
    }
}
