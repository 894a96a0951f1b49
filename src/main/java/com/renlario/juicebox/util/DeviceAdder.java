/*
 * Drives adding a charger to the account through a chain of asynchronous calls, reporting each
 * outcome through PairingListener. addDevice returns a charger that is already known, or creates
 * one and starts loadDevice. The error code from the server then decides the next step: ask for an
 * owner PIN, retry on a 10-second timer inside a 55-second window, re-check the account's charger
 * list, or fail. deviceId, firstAttemptTime and retryTimer are shared across these callbacks for
 * one device.
 */
package com.renlario.juicebox.util;

import android.os.CountDownTimer;
import android.util.Log;

import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.analytics.EventBus;
import com.renlario.juicebox.analytics.events.devices.AddDeviceFailureEvent;
import com.renlario.juicebox.analytics.events.devices.AddDeviceSuccessEvent;
import com.renlario.juicebox.model.BoxManager;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.JuiceBoxException;

import java.util.List;

/**
 * Adds a charger to the account and reports each outcome through PairingListener. One instance
 * tracks one device id and one retry window.
 */
public class DeviceAdder {

    public interface PairingListener {
        void onDeviceFound(Charger charger);

        void onOwnerPinRequired(Charger charger);

        void onDeviceAdded(Charger charger);

        void onAddFailed(String errorMsg);

        void onError(String message);

        void onRetryExhausted();
    }

    public static int requestCode = 101;

    private BoxManager deviceStore;
    private PairingListener listener;

    private String deviceId;
    /**
     * Start of the retry window; null means no window is open. It is set on the first invalid-id
     * failure and cleared once retries run out.
     */
    private Long firstAttemptTime = null;
    private CountDownTimer retryTimer;

    public DeviceAdder(PairingListener listener) {
        this.listener = listener;
        this.deviceStore = JuiceBoxApp.getBoxes();
    }

    /**
     * The first call opens the window and returns true; later calls return true while less than 55
     * s have passed. If responses come back almost at once, failures at 0, 10, 20, 30, 40 and 50 s
     * each schedule a retry, and the failure at about 60 s exhausts the window.
     */
    private boolean isRetryAllowed() {
        if (firstAttemptTime == null) {
            firstAttemptTime = System.currentTimeMillis();
            return true;
        } else {
            return System.currentTimeMillis() - firstAttemptTime < 55 * 1000;
        }
    }

    private void scheduleRetry(final Charger box) {
        // Only one timer can be pending; a retry request made while one is waiting is dropped.
        if (retryTimer != null) return;

        // One 10 s interval with no ticks used. onFinish clears the field before retrying, so the
        // next failure can schedule again.
        retryTimer = new CountDownTimer(10 * 1000, 10 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                retryTimer = null;
                loadDevice(box);
            }
        };
        retryTimer.start();
    }

    public void addDevice(String id, String ipAddr) {
        // A charger already in the store is reported as found, with no network call.
        if (deviceStore.getBoxById(id) != null) {
            listener.onDeviceFound(deviceStore.getBoxById(id));
            return;
        }

        deviceId = id;
        final Charger box = deviceStore.createBox(id, true);
        if (box == null) {
            listener.onError(null);
            AppLogger.logWiConnectWarning("Internal error: cannot add JuiceNet Device");
            return;
        }

        loadDevice(box);
    }

    public void submitDevice() {
        // onDeviceAdded fires at once, without waiting for register; the registration outcome only
        // goes to the EventBus and the log.
        final Charger box = deviceStore.addBox(null);
        if (box != null) {
            box.register(new TaskResult.ResultCallback<Boolean>() {
                @Override
                public void onComplete(TaskResult<Boolean> result) {
                    if (result.getException() != null) {
                        Log.d("add_device_error", String.valueOf(result.getException().getMessage()));
                        EventBus.getInstance()
                                .post(new AddDeviceFailureEvent(result.getException().getMessage(), deviceId));
                        AppLogger.logWiConnectWarning(result.getException().getMessage());
                    } else {
                        EventBus.getInstance().post(new AddDeviceSuccessEvent());
                        AppLogger.logWiConnectInfo("JuiceNet Device has been successfully added!!!");
                    }
                }
            });
            listener.onDeviceAdded(box);
        }
    }

    private void loadDevice(final Charger box) {
        box.addToAccount(box.getId(), new TaskResult.ResultCallback<String>() {
            @Override
            public void onComplete(TaskResult<String> result) {
                final Exception err = result.getException();
                if (err != null) {
                    // A not-owner error asks for a PIN; an invalid-id error retries or gives up;
                    // code 3101 re-checks the charger list; any other error is posted as a failure
                    // and reported through onError.
                    if (err instanceof JuiceBoxException && ((JuiceBoxException) err).getCode() == JuiceBoxException.ERROR_USER_NOT_OWNER) {
                        listener.onOwnerPinRequired(box);
                        AppLogger.logWiConnectInfo("User is not the owner of the " + box.getId() + "BOX. Requesting PIN");
                    } else if (err instanceof JuiceBoxException && ((JuiceBoxException) err).getCode() == JuiceBoxException.ERROR_INVALID_BAX_ID) {
                        if (isRetryAllowed()) {
                            scheduleRetry(box);
                            AppLogger.logWiConnectWarning(String.format("%s. Retrying to add the device", err.getLocalizedMessage()));
                        } else {
                            firstAttemptTime = null;
                            listener.onRetryExhausted();
                        }
                    } else if (err instanceof JuiceBoxException && ((JuiceBoxException) err).getCode() == 3101) {
                        checkDeviceExists(err.getLocalizedMessage());
                    } else {
                        EventBus.getInstance()
                                .post(new AddDeviceFailureEvent(err.getLocalizedMessage(), deviceId));
                        listener.onError(err.getLocalizedMessage());
                        AppLogger.logWiConnectWarning(err.getLocalizedMessage());
                    }
                } else {
                    // Only a successful add puts the charger into the store.
                    deviceStore.addBox(box);
                    listener.onDeviceAdded(box);
                }
            }
        });
    }

    /**
     * Fetches the account's chargers again. If deviceId is now among them, the charger is reported
     * as found; otherwise, or if the fetch fails, onAddFailed gets the original error message.
     */
    private void checkDeviceExists(final String msg) {
        deviceStore.fetchBoxes(new BoxManager.FetchListener() {
            @Override
            public void onBoxesFetched(List<Charger> devices) {
                if (deviceStore.getBoxById(deviceId) != null) {
                    listener.onDeviceFound(deviceStore.getBoxById(deviceId));
                } else {
                    listener.onAddFailed(msg);
                }
            }

            @Override
            public void onError(String errorMsg) {
                listener.onAddFailed(msg);
            }
        });
    }

    public String getDeviceId() {
        return deviceId;
    }
}
