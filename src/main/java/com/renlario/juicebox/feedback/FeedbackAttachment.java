/*
 * Describes one file attached to a feedback request. The constructor records its absolute path,
 * name and size label, and the presenter later sets the upload token and progress. An attachment
 * counts as uploaded only once hasToken is true, and two attachments are equal when their absolute
 * paths compare equal.
 */
package com.renlario.juicebox.feedback;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;

public class FeedbackAttachment implements Serializable {
    private String path;
    private String fileName;
    private String sizeLabel;
    private String token;
    private int progress = 0;

    public FeedbackAttachment(File file) {
        path = file.getAbsolutePath();
        fileName = file.getName();
        sizeLabel = formatSize(file);
    }

    public String getFileName() {
        return fileName;
    }

    public String getSizeLabel() {
        return sizeLabel;
    }

    public int getProgress() {
        return progress;
    }

    public String getToken() {
        return token;
    }

    /**
     * Null and empty tokens both count as not uploaded, which keeps allAttachmentsReady from
     * passing.
     */
    public boolean hasToken() { return token != null && !token.isEmpty(); }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FeedbackAttachment)) return false;
        FeedbackAttachment rhs = (FeedbackAttachment) obj;
        return path != null && rhs.path != null &&
                new File(path).compareTo(new File(rhs.path)) == 0;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    private String formatSize(File file) {
        // Divides by a decimal million and keeps at most one fraction digit, so 1,500,000 bytes
        // gives "1.5MB" and 3,000,000 gives "3MB".
        float sizeMb = file.length() / 1000000F;
        DecimalFormat format = new DecimalFormat("#.#");
        return String.format("%sMB", format.format(sizeMb));
    }
}
