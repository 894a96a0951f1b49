// Stand-in for the Zendesk SDK 1.x request and upload providers (com.zendesk.sdk.network.impl): calls the
// support site given to ZendeskConfig.init over HTTP with JSON, in the shape of Zendesk's REST API:
//   POST <url>/api/v2/uploads.json?filename=<name>  (body: the file, Content-Type: its mime type)
//     -> {"upload":{"token":"..","attachment":{"content_url":".."}}}
//   POST <url>/api/v2/requests.json  {"request":{"requester":{"name","email"},"subject","tags",
//     "comment":{"body","uploads":[tokens]},"custom_fields":[{"id","value"}],"metadata":{..}}} -> {"request":{"id"}}
// Headers Zendesk-App-Id and Client-Identifier carry the ids given to init. The calls run on a worker thread;
// the callback hears of the result, or of the error (HTTP status and body, or the I/O failure), on the main
// thread.
package com.zendesk.sdk.network.impl;

import android.os.Handler;
import android.os.Looper;

import com.zendesk.logger.Logger;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.request.Attachment;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.model.request.UploadResponse;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.UploadProvider;
import com.zendesk.service.ZendeskCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class ZendeskClient implements RequestProvider, UploadProvider {
    private static final String TAG = "Zendesk";

    private final ZendeskConfig config;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "zendesk");
        thread.setDaemon(true);
        return thread;
    });

    ZendeskClient(ZendeskConfig config) {
        this.config = config;
    }

    private interface Call<T> {
        T run() throws IOException, JSONException;
    }

    private <T> void execute(Call<T> call, ZendeskCallback<T> callback) {
        worker.execute(() -> {
            T result = null;
            String error = null;
            try {
                result = call.run();
            } catch (IOException | JSONException e) {
                error = e.getMessage() != null ? e.getMessage() : e.toString();
                Logger.d(TAG, "call failed: " + error);
            }
            final T value = result;
            final String reason = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (reason == null) {
                    callback.onSuccess(value);
                } else {
                    // The error handed on carries only a reason, the exception's message (for
                    // example "HTTP 422: " plus the response body). The SDK's ErrorResponse also
                    // answers getStatus, isNetworkError and getResponseBody, which this stub's
                    // interface lacks.
                    callback.onError(() -> reason);
                }
            });
        });
    }

    @Override
    public void uploadAttachment(String fileName, File file, String mimeType, ZendeskCallback<UploadResponse> callback) {
        execute(() -> {
            String path = "/api/v2/uploads.json?filename=" + URLEncoder.encode(fileName, "UTF-8");
            JSONObject upload = post(path, mimeType, Files.readAllBytes(file.toPath())).getJSONObject("upload");
            JSONObject attachment = upload.optJSONObject("attachment");
            return new UploadResponse(upload.getString("token"),
                    new Attachment(attachment == null ? null : attachment.optString("content_url", null)));
        }, callback);
    }

    @Override
    public void createRequest(CreateRequest request, ZendeskCallback<CreateRequest> callback) {
        execute(() -> {
            JSONObject json = new JSONObject();
            if (config.getIdentity() instanceof AnonymousIdentity) {
                AnonymousIdentity identity = (AnonymousIdentity) config.getIdentity();
                json.put("requester", new JSONObject().put("name", identity.getName()).put("email", identity.getEmail()));
            }
            json.put("subject", request.getSubject());
            if (request.getTags() != null) {
                json.put("tags", new JSONArray(request.getTags()));
            }
            JSONObject comment = new JSONObject().put("body", request.getDescription());
            if (request.getAttachments() != null) {
                comment.put("uploads", new JSONArray(request.getAttachments()));
            }
            json.put("comment", comment);
            if (request.getCustomFields() != null) {
                JSONArray fields = new JSONArray();
                for (CustomField field : request.getCustomFields()) {
                    fields.put(new JSONObject().put("id", field.getId()).put("value", field.getValue()));
                }
                json.put("custom_fields", fields);
            }
            if (request.getMetadata() != null) {
                json.put("metadata", new JSONObject(request.getMetadata()));
            }
            JSONObject answer = post("/api/v2/requests.json", "application/json",
                    new JSONObject().put("request", json).toString().getBytes(StandardCharsets.UTF_8));
            request.setId(answer.getJSONObject("request").optLong("id"));
            return request;
        }, callback);
    }

    /**
     * The stub posts with no access token. The SDK first exchanges the configured identity for one
     * and sends it as a bearer Authorization header on each call.
     */
    private JSONObject post(String path, String contentType, byte[] body) throws IOException, JSONException {
        String base = config.getZendeskUrl();
        if (base == null) {
            throw new IOException("Zendesk is not initialised");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(base.replaceAll("/+$", "") + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Accept", "application/json");
            if (config.getApplicationId() != null) {
                connection.setRequestProperty("Zendesk-App-Id", config.getApplicationId());
            }
            if (config.getOauthClientId() != null) {
                connection.setRequestProperty("Client-Identifier", config.getOauthClientId());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = "";
            if (in != null) {
                try (InputStream stream = in) {
                    text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            Logger.d(TAG, "POST " + path + " -> " + status);
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + (text.isEmpty() ? "" : ": " + text));
            }
            return new JSONObject(text);
        } finally {
            connection.disconnect();
        }
    }
}
