package com.renlario.juicebox;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/**
 * The host's Google Play services, as a phone has them (Robolectric's sandbox has none): the
 * availability answer, and the instance-ID service that hands out and deletes push tokens. Used by
 * a run or a test through @Config(shadows = ...); the app's own checks stay as they are. The
 * Firebase app is set up the way a phone's FirebaseInitProvider does from the app's Firebase
 * configuration.
 */
public final class PlayServicesHost {
    private PlayServicesHost() {
    }

    public static void initFirebase(Context context) {
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                    .setApplicationId("1:100000000000:android:0000000000000001")
                    .setGcmSenderId("100000000000")
                    .setApiKey("host-api-key")
                    .setProjectId("juicebox-host")
                    .build());
        }
    }

    @Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
    public static class Availability {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }

        /** The form GoogleApiClient asks when it connects. */
        @Implementation
        public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** The instance-ID service: one token per install, a new one after a delete. */
    @Implements(value = FirebaseInstanceId.class, isInAndroidSdk = false)
    public static class InstanceId {
        static String token;

        @Implementation
        public String getToken() {
            if (token == null) {
                token = UUID.randomUUID().toString();
            }
            return token;
        }

        @Implementation
        public void deleteInstanceId() {
            token = null;
        }
    }
}
