/*
 * A scan reads the chargers once, when it is subscribed, so a charger added later shows only in a
 * new scan, whereas the library's scan goes on reporting devices that start advertising.
 */
package standin.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleScanResult;
import com.polidea.rxandroidble2.exceptions.BleScanException;
import com.polidea.rxandroidble2.scan.BackgroundScanner;
import com.polidea.rxandroidble2.scan.ScanCallbackType;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanRecord;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import io.reactivex.Observable;

/**
 * Stand-in for RxAndroidBle's RxBleClient, with {@link BleCharger}s as the BLE devices in range. Its state
 * comes from the host like the real client's: the Bluetooth adapter (off/on; a change is seen on the
 * adapter's ACTION_STATE_CHANGED broadcast) and the location permission. A scan, when READY, reports each
 * charger once and runs until unsubscribed. getBleDevice gives one device object per address.
 */
public class FakeRxBleClient extends RxBleClient {
    private final Context context;
    private final Map<String, FakeRxBleDevice> devices = new LinkedHashMap<>();

    public FakeRxBleClient(Context context, BleCharger... chargers) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (BleCharger charger : chargers) {
            add(charger);
        }
    }

    /** Puts a charger in range; returns its device. */
    public synchronized FakeRxBleDevice add(BleCharger charger) {
        FakeRxBleDevice device = new FakeRxBleDevice(charger.getMacAddress(), charger);
        devices.put(charger.getMacAddress(), device);
        return device;
    }

    @Override
    public synchronized FakeRxBleDevice getBleDevice(String macAddress) {
        String mac = macAddress.toUpperCase();
        FakeRxBleDevice device = devices.get(mac);
        if (device == null) {
            device = new FakeRxBleDevice(mac, null);
            devices.put(mac, device);
        }
        return device;
    }

    @Override
    public Observable<ScanResult> scanBleDevices(ScanSettings scanSettings, ScanFilter... filters) {
        return Observable.defer(() -> {
            switch (getState()) {
                case BLUETOOTH_NOT_AVAILABLE:
                    return Observable.error(new BleScanException(BleScanException.BLUETOOTH_NOT_AVAILABLE));
                case LOCATION_PERMISSION_NOT_GRANTED:
                    return Observable.error(new BleScanException(BleScanException.LOCATION_PERMISSION_MISSING));
                case BLUETOOTH_NOT_ENABLED:
                    return Observable.error(new BleScanException(BleScanException.BLUETOOTH_DISABLED));
                default:
            }
            for (ScanFilter filter : filters) {
                // The app passes one empty filter, which matches every advertiser.
                if (!filter.isAllFieldsEmpty()) {
                    throw new UnsupportedOperationException("only empty scan filters");
                }
            }
            ScanCallbackType type = scanSettings.getCallbackType() == ScanSettings.CALLBACK_TYPE_FIRST_MATCH
                    ? ScanCallbackType.CALLBACK_TYPE_FIRST_MATCH : ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES;
            List<ScanResult> results = new ArrayList<>();
            synchronized (this) {
                for (FakeRxBleDevice device : devices.values()) {
                    BleCharger charger = device.getCharger();
                    if (charger != null) {
                        results.add(new ScanResult(device, charger.getRssi(), System.nanoTime(), type,
                                new Advertisement(charger)));
                    }
                }
            }
            return Observable.fromIterable(results).concatWith(Observable.never());
        });
    }

    /** Changes of {@link #getState()} only, as the real client reports them. */
    @Override
    public Observable<State> observeStateChanges() {
        return Observable.defer(() -> Observable.<State>create(emitter -> {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // Each adapter broadcast re-reads the whole state, and nothing else triggers a
                    // re-read, so a permission change shows only at the next adapter change; the
                    // library also watches location services.
                    emitter.onNext(getState());
                }
            };
            context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
                    Context.RECEIVER_EXPORTED);
            emitter.setCancellable(() -> context.unregisterReceiver(receiver));
        }).startWith(getState()).distinctUntilChanged().skip(1));
    }

    @Override
    public State getState() {
        // Location services are not checked, so LOCATION_SERVICES_NOT_ENABLED, which the library
        // reports when they are off, never comes from here.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return State.BLUETOOTH_NOT_AVAILABLE;
        } else if (!isScanRuntimePermissionGranted()) {
            return State.LOCATION_PERMISSION_NOT_GRANTED;
        } else if (!adapter.isEnabled()) {
            return State.BLUETOOTH_NOT_ENABLED;
        }
        return State.READY;
    }

    @Override
    public boolean isScanRuntimePermissionGranted() {
        for (String permission : getRecommendedScanRuntimePermissions()) {
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String[] getRecommendedScanRuntimePermissions() {
        return new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    }

    // Not called by the app.
    @Override public Set<RxBleDevice> getBondedDevices() { return no(); }
    @Override public Observable<RxBleScanResult> scanBleDevices(UUID... filterServiceUUIDs) { return no(); }
    @Override public BackgroundScanner getBackgroundScanner() { return no(); }

    private static <T> T no() {
        throw new UnsupportedOperationException();
    }

    /** What a charger advertises: its name and the UART service. */
    private static final class Advertisement implements ScanRecord {
        private final BleCharger charger;

        Advertisement(BleCharger charger) {
            this.charger = charger;
        }

        @Override public int getAdvertiseFlags() { return 0x06; } // LE General Discoverable, no BR/EDR
        /**
         * These throw here, while Android's ScanRecord gives an empty collection or null for
         * fields the advertisement lacks and Integer.MIN_VALUE for a missing TX power level.
         */
        @Override public SparseArray<byte[]> getManufacturerSpecificData() { return no(); }
        @Override public byte[] getManufacturerSpecificData(int manufacturerId) { return no(); }
        @Override public Map<ParcelUuid, byte[]> getServiceData() { return no(); }
        @Override public byte[] getServiceData(ParcelUuid serviceDataUuid) { return no(); }
        @Override public int getTxPowerLevel() { return no(); }
        @Override public String getDeviceName() { return charger.getName(); }

        @Override
        public List<ParcelUuid> getServiceUuids() {
            return charger.hasUartService()
                    ? Collections.singletonList(new ParcelUuid(BleCharger.UART_SERVICE)) : Collections.emptyList();
        }

        /** Flags, then the complete local name. */
        @Override
        public byte[] getBytes() {
            byte[] name = charger.getName().getBytes(StandardCharsets.UTF_8);
            byte[] bytes = new byte[5 + name.length];
            System.arraycopy(new byte[] {2, 0x01, 0x06, (byte) (name.length + 1), 0x09}, 0, bytes, 0, 5);
            System.arraycopy(name, 0, bytes, 5, name.length);
            return bytes;
        }
    }
}
