/*
 * Uploads one file in the background and reports the result to a row and a controller.
 * doInBackground first asks the Charger for a token/URL pair, uploads the file to the pair's first
 * value while forwarding progress to the row, and returns the pair. onPostExecute hands a non-null
 * pair to the controller's addUpload. On any exception, the error is shown through the controller
 * on the UI thread and null is returned, so addUpload is skipped. The task registers itself as the
 * row's remove listener, so pressing remove cancels it and passes the row to the fragment.
 */
package com.renlario.juicebox.rewards;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.ProgressRequestBody;
import com.renlario.juicebox.model.StringPair2;
import com.renlario.juicebox.util.FileUploadController;

import java.io.File;

public class FileUploadTask extends AsyncTask<Void,Integer,StringPair2> implements RewardsCallback {
    private File file;
    private SignUpStep2Fragment fragment;
    private FileUploadItemView itemView;
    private final Charger service;
    private FileUploadController callback;

    public FileUploadTask(File file, SignUpStep2Fragment fragment, FileUploadItemView itemView, Charger service, FileUploadController callback) {
        this.file = file;
        this.fragment = fragment;
        this.itemView = itemView;
        this.service = service;
        this.callback = callback;
        itemView.setRemoveListener(this);
    }

    @Override
    protected StringPair2 doInBackground(Void... params) {
        try {
            // The pair read here serves twice: its first value is the upload target, and the whole
            // pair is the result later handed to addUpload.
            final StringPair2 tokenUrl = service.readStatus();
            service.uploadFile(file, tokenUrl.getFirst(), new ProgressRequestBody.ProgressListener() {
                @Override
                public void onProgress(int progress) {
                    FileUploadTask.this.onProgressUpdate(progress);
                }
            });
            return tokenUrl;
        } catch (final Exception e) {
            e.printStackTrace();
            // A fragment that has left its screen has no activity, and no row to show the error on.
            final Activity activity = fragment.getActivity();
            if (activity != null) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.showUploadError(e.getMessage(), FileUploadTask.this.itemView);
                }
            });

            return null;
        }
    }

    @Override
    protected void onPostExecute(StringPair2 result) {
        super.onPostExecute(result);
        // Null means the upload failed and the error was already shown; a cancelled task does not
        // reach onPostExecute, since AsyncTask calls onCancelled instead.
        if (result != null) {
            callback.addUpload(result, itemView);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        itemView.setProgress(values[0]);
        Log.d("Progress", values[0].toString());
    }

    /**
     * Runs when the row's remove button is pressed; cancel(true) may interrupt the upload thread,
     * and then the row is passed to the fragment's setUploadCallback.
     */
    @Override
    public void onComplete() {
        cancel(true);
        fragment.setUploadCallback(itemView);
    }
}
