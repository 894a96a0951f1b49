/*
 * Collects files for an upload form. It gates actions on storage or camera permission, then starts
 * either a camera capture with request code 1 or a document picker with request code 2 from the
 * fragment. Their results become local File objects, and each file becomes a FileUploadItemView
 * row in the uploader view that is also passed to the FileCallback. addUpload registers a row with
 * its URL pair in the list that getUploadUrls reads, and the remove and error paths take rows out
 * again. Activity results reach this class only when its owner calls uploadCapturedFile or
 * handleActivityResult.
 */
package com.renlario.juicebox.util;

import android.app.Fragment;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.renlario.juicebox.R;
import com.renlario.juicebox.feedback.FeedbackAttachment;
import com.renlario.juicebox.model.StringPair2;
import com.renlario.juicebox.rewards.FileUploadItemView;
import com.renlario.juicebox.rewards.RewardsCallback;
import com.renlario.ui.ImagePickerListener;
import com.renlario.ui.ThemedDialogBuilder;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class FileUploadController implements ImagePickerListener
{
    private FileUploaderView uploaderView;
    private FileCallback listener;
    private Fragment fragment;

    /**
     * A pipe-separated MIME list. onPickFromGallery splits it on "|", or on older systems passes
     * it whole as the intent type.
     */
    private String acceptedMimeTypes = "image/*|application/pdf";
    /**
     * Holds the rows registered through addUpload, in insertion order. getUploadUrls reads them;
     * the remove listener and showUploadError drop them.
     */
    private LinkedList<FileUploadItemView> uploads = new LinkedList<>();

    /**
     * Set by onUseCamera before the camera is launched and read later by uploadCapturedFile, so
     * that call depends on a capture started here.
     */
    private File cameraFile;

    /**
     * The uploader view is handed this controller only at the end, after every field is assigned.
     */
    public FileUploadController(final FileUploaderView uploaderView,
                                Fragment fragment,
                                FileCallback listener,
                                View detachView)
    {
        this.uploaderView = uploaderView;
        this.fragment = fragment;
        this.listener = listener;

        if (detachView != null)
        {
            // While the picker popup is showing, touches on detachView are consumed so the view
            // underneath does not react; otherwise they pass through.
            detachView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (uploaderView.isPopupShowing())
                        return true;
                    else
                        return false;
                }
            });
        }

        uploaderView.setFileUploadController(this);
    }

    /**
     * File.createTempFile inserts a unique part between the timestamped prefix and ".jpg", so two
     * captures in the same second still get distinct files in the public DCIM/Camera folder.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        String mCurrentPhotoPath = "file:" + image.getAbsolutePath();

        return image;
    }

    /**
     * Builds a new list on each call, with one URL pair per registered row in the order addUpload
     * added them.
     */
    public LinkedList<StringPair2> getUploadUrls()
    {
        LinkedList<StringPair2> uploadUrls = new LinkedList<>();
        for (FileUploadItemView view : uploads)
            uploadUrls.add(view.getFileUploadUrl());

        return uploadUrls;
    }

    public void showFilePicker()
    {

        // Below Android M the check is skipped. On M and later, a missing permission triggers a
        // request and this call returns without showing the popup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!PermissionHelper.hasStoragePermission(fragment.getActivity())) {
                PermissionHelper.requestStoragePermission(fragment.getActivity());
                return;
            }
        }
        uploaderView.showPopup();
    }

    @Override
    public void onUseCamera()
    {

        // Each failure path (missing permission, no camera, file creation error) returns before
        // any intent is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!PermissionHelper.hasCameraPermission(fragment.getActivity())) {
                PermissionHelper.requestCameraPermission(fragment.getActivity());
                return;
            }
        }

        if (!uploaderView.hasCamera())
        {
            Toast.makeText(fragment.getActivity(), R.string.file_uploader_no_camera_alert, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Cleared first so a failed createImageFile cannot leave an earlier capture's file for
        // uploadCapturedFile.
        cameraFile = null;
        try
        {
            cameraFile = createImageFile();
        }
        catch (IOException e)
        {
            Toast.makeText(fragment.getActivity(), R.string.file_uploader_cant_create_file_alert, Toast.LENGTH_SHORT).show();
            return;
        }

        // The camera app writes into a content URI. getUriForFile needs this authority string to
        // match a FileProvider declared by the app.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(fragment.getActivity(),
                        "com.renlario.juicebox.provider",
                        cameraFile));
        fragment.startActivityForResult(intent, 1);
    }

    /**
     * Any exception from addFiles is caught; the toast and log appear only while the fragment is
     * attached to an activity.
     */
    public void uploadCapturedFile()
    {
        try
        {
            LinkedList<File> files = new LinkedList<>();
            files.add(cameraFile);
            addFiles(files);
        }
        catch(Exception ex)
        {
            if (fragment != null && fragment.getActivity() != null)
            {
                Toast.makeText(fragment.getActivity(), R.string.file_uploader_failed_to_load, Toast.LENGTH_SHORT).show();
                Log.e("Camera", ex.toString());
            }
        }
    }

    @Override
    public void onPickFromGallery()
    {
        Intent i = new Intent();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] mimeTypes = acceptedMimeTypes.split("\\|");
            i.setType("*/*");
            i.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }else {
            i.setType(acceptedMimeTypes);
        }

        // Multiple selection is requested only where the platform supports it; a multi-pick result
        // then arrives as ClipData instead of getData.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        i.setAction(Intent.ACTION_GET_CONTENT);
        fragment.startActivityForResult(Intent.createChooser(i, fragment.getString(R.string.file_uploader_select_picture)), 2);
    }

    private String resolveFilePath(Uri uri)
    {
        return FilePathResolver.getPath(uploaderView.getContext(), uri);
    }

    /**
     * A single URI in getData is copied into a temp file right here on the calling thread.
     * Otherwise any ClipData items are resolved to file paths on a pool thread. If neither is
     * present, nothing happens.
     */
    public void handleActivityResult(final Intent data)
    {
        if (data.getData() != null)
        {
            try
            {
                Uri uri = data.getData();
                if(uri == null) throw new Exception();

                LinkedList<File> files = new LinkedList<>();
                files.add(copyUriToFile(uri));
                addFiles(files);
            }
            catch(Exception ex)
            {
                if (fragment != null && fragment.getActivity() != null)
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.file_uploader_failed_to_load), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... voids)
                {
                    try
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && data.getClipData() != null) {
                            ClipData clipData = data.getClipData();

                            final LinkedList<File> files = new LinkedList<>();

                            for (int i = 0; i < clipData.getItemCount(); i++) {

                                ClipData.Item item = clipData.getItemAt(i);
                                Uri uri = item.getUri();

                                // If the resolver returns null, new File(null) throws
                                // NullPointerException, and the catch below turns it into the
                                // failure toast.
                                files.add(new File(resolveFilePath(uri)));
                            }

                            if (fragment != null && fragment.getActivity() != null)
                            {
                                // addFiles creates and adds views, so it is posted back to the UI
                                // thread. It is skipped if the fragment has lost its activity in
                                // the meantime.
                                fragment.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        addFiles(files);
                                    }
                                });
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        if (fragment != null && fragment.getActivity() != null) {
                            fragment.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.file_uploader_failed_to_load), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Method to get the file name from Uri
     */
    private String getDisplayName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = fragment.getActivity().getContentResolver().query(uri, null, null, null, null);

            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Names the copy after the display name, or after a timestamp when there is none. It takes the
     * extension from the MIME type and streams the content into a temp file that is deleted on
     * exit.
     */
    private File copyUriToFile(Uri uri) throws IOException {

        ContentResolver contentResolver = fragment.getActivity().getContentResolver();

        String mimeType = contentResolver.getType(uri);
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

        String displayName = getDisplayName(uri);

        String result_file_name;

        if (displayName == null || displayName.isEmpty())
        {
            result_file_name = "Attachment_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        } else
        {
            result_file_name = displayName;
        }
        // Drops any extension from the name, because the MIME-derived one is appended as the
        // suffix.
        result_file_name = FilenameUtils.getBaseName(result_file_name);
        // File.createTempFile rejects prefixes shorter than three characters, so "a.pdf" becomes
        // base "a" and is padded to "a__".
        while (result_file_name.length() < 3)
            result_file_name += "_";
        File result = File.createTempFile(result_file_name, "." + extension);
        result.deleteOnExit();

        FileOutputStream fos = new FileOutputStream(result);
        InputStream is = null;
        try
        {
            is = contentResolver.openInputStream(uri);
            IOUtils.copy(is, fos);
        }
        finally
        {
            // The nested finally closes the output stream even if closing the input stream throws.
            try
            {
                if (is != null)
                    is.close();
            }
            finally
            {
                fos.close();
            }
        }

        return result;
    }

    /**
     * Does nothing while the fragment is detached. Otherwise each file gets its own row, which is
     * added to the uploader view before the callback hears the file is ready.
     */
    private void addFiles(final LinkedList<File> files)
    {
        if (fragment != null && fragment.getActivity() != null)
        {
            for (File file : files)
            {
                final FileUploadItemView uploadView = new FileUploadItemView(fragment.getActivity(), new FeedbackAttachment(file));
                uploaderView.addFileUploadRow(uploadView);

                listener.onFileReady(file, uploadView);
            }
        }
    }

    /**
     * The remove listener clears both the row and its list entry. The size text and URL pair are
     * set before the view joins the list that getUploadUrls reads.
     */
    public void addUpload(final StringPair2 fileInfo, final FileUploadItemView view)
    {
        view.setRemoveListener(new RewardsCallback() {

            @Override
            public void onComplete() {

                uploaderView.removeFileUploadRow(view);
                uploads.remove(view);
            }
        });
        view.updateFileSizeText();
        view.setFileUploadUrl(fileInfo);
        uploads.add(view);
    }

    /**
     * Skipped while the activity is missing or finishing. Otherwise the failed row leaves both the
     * uploader view and the list before the message dialog appears.
     */
    public void showUploadError(String errorMessage, final FileUploadItemView view)
    {
        if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing())
        {
            uploaderView.removeFileUploadRow(view);
            uploads.remove(view);

            new ThemedDialogBuilder(fragment.getActivity())
                    .setTitle(R.string.file_uploader_can_not_upload_images)
                    .setMessage(errorMessage)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }

    /**
     * Removes only the row from the uploader view. The uploads list changes only through the
     * remove listener set in addUpload and through showUploadError.
     */
    public void removeUpload(FileUploadItemView view)
    {
        uploaderView.removeFileUploadRow(view);
    }

    public void setAcceptedMimeTypes(String mimeTypes)
    {
        this.acceptedMimeTypes = mimeTypes;
    }
}
