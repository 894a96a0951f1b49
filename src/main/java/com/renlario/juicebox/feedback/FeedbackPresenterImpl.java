/*
 * Collects a support request from the view's model and sends it through the Zendesk SDK. start
 * uploads the app log, and onFileReady adds each picked image to the model and uploads it, storing
 * its token on success. sendFeedback checks the email and that every attachment has a token, then
 * sends at once if the log upload has produced a result, or polls for up to ten seconds first. The
 * outcome is shown on the view and posted to the event bus.
 */
package com.renlario.juicebox.feedback;

import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Patterns;

import com.renlario.juicebox.analytics.EventBus;
import com.renlario.juicebox.analytics.events.feedback.SubmitFeedbackFailureEvent;
import com.renlario.juicebox.analytics.events.feedback.SubmitFeedbackSuccessEvent;
import com.renlario.juicebox.model.StringPair2;
import com.renlario.juicebox.rewards.FileUploadItemView;
import com.renlario.juicebox.rewards.RewardsCallback;
import com.renlario.juicebox.util.AppLogger;
import com.renlario.juicebox.util.FileUploadController;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.model.request.UploadResponse;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.UploadProvider;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackPresenterImpl implements FeedbackPresenter {

    /**
     * Custom-field id that carries the feedback type label, "feedback" or "problem", taken from
     * the view model's type.
     */
    private static final Long FEEDBACK_TYPE_FIELD_ID = 114096822231L;

    /**
     * Package-private so the members injector can assign these three; they stay null until
     * injectMembers runs, and uploads and sending dereference them.
     */
    UploadProvider uploadProvider;
    RequestProvider requestProvider;
    EventBus eventBus;
    /**
     * Set by setUploadHelper, which has to run before any image upload, captured photo or activity
     * result is handled.
     */
    FileUploadController imagePicker;
    /**
     * Sent as the device field; it stays "Unknown" unless setDeviceModel is called before sending.
     */
    private String deviceModel = "Unknown";
    private FeedbackView view;

    public FeedbackPresenterImpl(FeedbackView view) {
        this.view = view;
    }

    /**
     * Builds five fields in a fixed order; the type field calls toString on the view model's type,
     * so a type must be set when this runs.
     */
    private List<CustomField> buildCustomFields() {
        List<CustomField> list = new ArrayList<>();
        // version
        list.add(new CustomField(114096822271L, "3.2.1761 (1761)"));
        // resource
        list.add(new CustomField(61360448L, "customer_service"));
        // feedback type
        list.add(new CustomField(FEEDBACK_TYPE_FIELD_ID, view.getViewModel().getFeedbackType().toString()));
        // OS
        list.add(new CustomField(114096790012L, Build.VERSION.RELEASE));
        // device
        list.add(new CustomField(114096822251L, deviceModel));
        return list;
    }

    /**
     * Picks tags and additional info by feedback type through FeedbackConfiguration.forType;
     * buildCreateRequest reads both from the result.
     */
    private FeedbackConfiguration buildRequestInfo() {
        return FeedbackConfiguration.forType(view.getViewModel().getFeedbackType());
    }

    /**
     * Nothing is uploaded when the logger has no file. On success the log attachment holds the
     * uploaded URL and the log token the upload token.
     */
    private void uploadLog() {
        if (getLogFileName() == null) { return; }
        // The upload result lands only in the view model; sendFeedback and waitForLogAndSend read
        // the log attachment from there to decide when to send.
        uploadProvider.uploadAttachment(getLogFileName(),
                getLogFile(),
                "text/plain",
                new RetryingCallback(new ZendeskCallback<UploadResponse>() {
                    @Override
                    public void onSuccess(UploadResponse uploadResponse) {
                        view.getViewModel().setLogToken(uploadResponse.getToken());
                        view.getViewModel().setLogAttachment(uploadResponse.getAttachment().getUrl());
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        try {
                            // On failure the log text itself fills the log attachment, making it
                            // non-empty so sending is no longer held back; no token is set here,
                            // so the request carries no log file.
                            view.getViewModel().setLogAttachment(readLogContents());
                        } catch (Exception e1) {
                            // This exact text is the failure marker. waitForLogAndSend and
                            // sendFeedback match it character for character.
                            view.getViewModel().setLogAttachment("Can't upload the log");
                        }
                    }
                }) {
                    @Override
                    public void handleError(ZendeskCallback delegate) {

                    }
                });
    }

    private void uploadImage(final File file, final FileUploadItemView item) {
        uploadProvider.uploadAttachment(file.getName(),
                file,
                "image/*",
                new RetryingCallback(new ZendeskCallback<UploadResponse>() {
                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        // A failed image leaves the model so allAttachmentsReady does not block
                        // sending on a token this upload will not deliver; a removed item needs
                        // none of this.
                        if (!item.isRemoved()) {
                            imagePicker.showUploadError(errorResponse.getReason(), item);
                            view.getViewModel().removeAttachment(item.getFileModel());
                        }
                    }

                    @Override
                    public void onSuccess(UploadResponse uploadResponse) {
                        // The user removed the item while it was uploading, so the token is
                        // dropped and the model, already cleared by the remove listener, stays as
                        // it is.
                        if (item.isRemoved()) return;
                        // With its token set, the attachment passes hasToken, which lets
                        // allAttachmentsReady succeed.
                        item.getFileModel().setToken(uploadResponse.getToken());
                        imagePicker.addUpload(new StringPair2(null, uploadResponse.getAttachment().getUrl()), item);
                        // Replaces the listener set in onFileReady; after a finished upload,
                        // removal drops the view and the model entry without setting the removed
                        // flag.
                        item.setRemoveListener(() -> {
                            view.removeAttachmentView(item);
                            view.getViewModel().removeAttachment(item.getFileModel());
                        });
                        item.setProgress(100);
                    }
                }) {
                    @Override
                    public void handleError(ZendeskCallback delegate) {

                    }
                });
    }

    @Override
    public void onPhotoCaptured() {
        imagePicker.uploadCapturedFile();
    }

    /**
     * Fills the description, tags, metadata and custom fields from the view model and the type's
     * configuration, then gathers the attachment tokens.
     */
    CreateRequest buildCreateRequest() {
        CreateRequest request = newCreateRequest();
        request.setSubject("Customer Service");
        request.setDescription(view.getViewModel().getDescription());
        final FeedbackConfiguration requestInfo = buildRequestInfo();
        request.setTags(requestInfo.getTags());
        // Anonymous HashMap subclass whose initializer adds the single entry; it captures
        // requestInfo, which is why that local is final.
        request.setMetadata(new HashMap<String, String>() {{
            put("additional_info", requestInfo.getAdditionalInfo());
        }});
        request.setCustomFields(buildCustomFields());
        List<String> attachmentTokens = new ArrayList<>();
        // The log token, if any, comes first and the image tokens follow, so a log token L and
        // images T1 and T2 give [L, T1, T2]; getLogToken must not return null here.
        if (!view.getViewModel().getLogToken().isEmpty()) {
            attachmentTokens.add(view.getViewModel().getLogToken());
        }
        attachmentTokens.addAll(view.getViewModel().getUploadedAttachmentTokens());
        // With no tokens, the attachment list is left unset on the request.
        if (attachmentTokens.size() > 0) {
            request.setAttachments(attachmentTokens);
        }
        return request;
    }

    /**
     * Package-private factory methods; overriding them swaps the builder or request objects used
     * by applyIdentity and buildCreateRequest.
     */
    AnonymousIdentity.Builder newIdentityBuilder() { return new AnonymousIdentity.Builder(); }

    CreateRequest newCreateRequest() { return new CreateRequest(); }

    File getLogFile() {
        return AppLogger.getLogFile();
    }

    /**
     * Null when the logger has no file, which is how uploadLog knows to skip the upload.
     */
    String getLogFileName() {
        File logFile = getLogFile();
        if (logFile == null) { return null; }
        return logFile.getName();
    }

    String readLogContents() throws IOException {
        return AppLogger.readLogContents();
    }

    boolean allAttachmentsReady() {
        // An empty attachment list counts as ready; a single attachment still uploading, with no
        // token yet, makes the result false.
        for (FeedbackAttachment attachment : view.getViewModel().getAttachments()) {
            if (!attachment.hasToken()) return false;
        }
        return true;
    }

    void sendRequest() {
        // The identity is set on the shared configuration before the request is built and sent, so
        // the SDK holds the form's name and email when createRequest runs.
        applyIdentity();
        CreateRequest request = buildCreateRequest();
        ZendeskCallback<CreateRequest> callback = createRequestCallback();
        requestProvider.createRequest(request, callback);
    }

    void applyIdentity() {
        AnonymousIdentity.Builder identityBuilder = newIdentityBuilder();
        identityBuilder.withNameIdentifier(view.getViewModel().getName());
        identityBuilder.withEmailIdentifier(view.getViewModel().getEmail());
        // Replaces the identity on the process-wide ZendeskConfig.INSTANCE, not just for this
        // presenter.
        ZendeskConfig.INSTANCE.setIdentity(identityBuilder.build());
    }

    public void attach() {
        // Called by the members injector after the fields are set, so the view gets the presenter
        // once its providers are in place.
        view.setPresenter(this);
    }

    void waitForLogAndSend() {
        // Checks the log attachment every second for up to ten seconds; an uploaded URL or the log
        // text triggers an early send, but the failure marker does not.
        new CountDownTimer(10000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!view.getViewModel().getLogAttachment().isEmpty() && !view.getViewModel().getLogAttachment().equals("Can't upload the log")) {
                    // Cancel comes before sendRequest so that onFinish cannot send the same
                    // request a second time.
                    cancel();
                    sendRequest();
                }
            }

            @Override
            public void onFinish() {
                // After ten seconds the request goes out whatever the log state; with no token
                // yet, it carries no log file.
                sendRequest();
            }
        }.start();
    }

    public boolean isValidEmail(String email) {
        // Matches the whole string against Android's built-in email pattern, so leading or
        // trailing spaces fail.
        return (Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    //region FeedbackPresenter.class

    @Override
    public void takeView(Object view) {

    }

    @Override
    public void dropView() {

    }

    @Override
    public void start() {
        // Uploads only while the log attachment is empty, so calling start again after a result
        // (URL, text or marker) does not repeat the upload.
        if (view != null && view.getViewModel().getLogAttachment().isEmpty()) {
            uploadLog();
        }
    }

    @Override
    public void sendFeedback() {
        // The checks run in this order, and each failure returns before the progress indicator is
        // shown.
        if (!isValidEmail(view.getViewModel().getEmail())) {
            view.showInvalidEmailError();
            return;
        }
        if (!allAttachmentsReady()) {
            view.showNotAllUploadedMessage();
            return;
        }
        view.showSendingProgress();
        // A non-empty log attachment means the log upload has already produced a result, so the
        // request is sent now; an empty one means there is no result yet, including when there is
        // no log file, so the presenter waits up to ten seconds.
        if (!view.getViewModel().getLogAttachment().isEmpty() || view.getViewModel().getLogAttachment().equals("Can't upload the log")) {
            sendRequest();
        } else {
            waitForLogAndSend();
        }
    }

    @Override
    public boolean isReadyToSend() {
        // Requires a view model with a non-empty description, email and name; the email format is
        // checked only in sendFeedback.
        return view.getViewModel() != null &&
                !view.getViewModel().getDescription().isEmpty() &&
                !view.getViewModel().getEmail().isEmpty() &&
                !view.getViewModel().getName().isEmpty();
    }

    ZendeskCallback<CreateRequest> createRequestCallback() {
        // Both paths clear the sending state first; success posts its event and then closes the
        // view, while errors show and post the SDK's reason.
        return new ZendeskCallback<CreateRequest>() {
            @Override
            public void onSuccess(CreateRequest createRequest) {
                view.hideSendingState();
                view.showSuccessMessage();
                eventBus.post(new SubmitFeedbackSuccessEvent());
                view.closeView();
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                view.hideSendingState();
                view.showErrorDialog(errorResponse.getReason());
                eventBus.post(new SubmitFeedbackFailureEvent(errorResponse.getReason()));
            }
        };
    }

    @Override
    public void onFileReady(final File file, final FileUploadItemView item) {
        // A file already in the model drops the new item view and is not uploaded again.
        if (view.getViewModel().hasAttachment(item.getFileModel())) {
            view.removeAttachmentView(item);
            view.showAlreadyAttachedMessage();
            return;
        }
        // Setting the removed flag lets the callbacks in uploadImage ignore a result that arrives
        // after removal.
        item.setRemoveListener(new RewardsCallback() {
            @Override
            public void onComplete() {
                view.removeAttachmentView(item);
                item.setRemoved(true);
                view.getViewModel().removeAttachment(item.getFileModel());
            }
        });
        // Added before the upload starts, so allAttachmentsReady holds back sending until the
        // token arrives.
        view.getViewModel().addAttachment(item.getFileModel());
        uploadImage(file, item);
    }

    @Override
    public void setUploadHelper(FileUploadController imagePicker) {
        this.imagePicker = imagePicker;
        imagePicker.setAcceptedMimeTypes("image/*");
    }

    @Override
    public void onFileSelected(Intent data) {
        imagePicker.handleActivityResult(data);
    }

    //endregion

    public abstract class RetryingCallback extends ZendeskCallback {
        /**
         * Success passes straight to the delegate. Errors go to handleError first, then to the
         * delegate.
         */
        private ZendeskCallback mDelegate;

        //region Constructors

        /**
         * Wraps the delegate callback; errors are passed on to {@link #handleError}.
         *
         * @param delegate the internal callback
         */
        public RetryingCallback(ZendeskCallback delegate) {
            mDelegate = delegate;
        }

        //endregion

        //region ZendeskCallback

        @Override
        public void onError(ErrorResponse errorResponse) {
            // handleError runs before the delegate sees the error; both uploads here override it
            // with an empty body.
            handleError(mDelegate);
            mDelegate.onError(errorResponse);
        }

        @Override
        public void onSuccess(Object object) {
            mDelegate.onSuccess(object);
        }

        //endregion

        //region Abstract

        /**
         * Called on error with the wrapped callback.
         */
        public abstract void handleError(ZendeskCallback delegate);

        //endregion
    }
}
