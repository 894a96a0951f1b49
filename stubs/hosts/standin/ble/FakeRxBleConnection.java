/*
 * Every operation completes on the calling thread, and a reply's notifications are pushed during
 * the write that prompted it, before that write's Single emits; the library runs operations
 * through its own queue instead.
 */
package standin.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.polidea.rxandroidble2.ConnectionParameters;
import com.polidea.rxandroidble2.NotificationSetupMode;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleCustomOperation;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.polidea.rxandroidble2.exceptions.BleCharacteristicNotFoundException;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble2.internal.Priority;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

/**
 * Stand-in for RxAndroidBle's RxBleConnection: one open GATT link to a {@link BleCharger}. Bytes written to
 * the UART RX characteristic are gathered until "\n", each line goes to the charger, and its reply comes back
 * as notifications on UART TX (20 bytes at most, then a lone "\n") to whoever enabled notifications.
 * Operations run at once on the caller's thread. Only the members the app calls work; the rest throw.
 */
public class FakeRxBleConnection implements RxBleConnection {
    private final BleCharger charger;
    private final PublishSubject<byte[]> notifications = PublishSubject.create();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile boolean closed;

    FakeRxBleConnection(BleCharger charger) {
        this.charger = charger;
    }

    @Override
    public Single<RxBleDeviceServices> discoverServices() {
        return Single.fromCallable(() -> {
            checkOpen();
            List<BluetoothGattService> services = new ArrayList<>();
            if (charger.hasUartService()) {
                BluetoothGattService uart = new BluetoothGattService(BleCharger.UART_SERVICE,
                        BluetoothGattService.SERVICE_TYPE_PRIMARY);
                uart.addCharacteristic(new BluetoothGattCharacteristic(BleCharger.UART_RX,
                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE));
                uart.addCharacteristic(new BluetoothGattCharacteristic(BleCharger.UART_TX,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
                services.add(uart);
            }
            return new RxBleDeviceServices(services);
        });
    }

    @Override
    public Single<RxBleDeviceServices> discoverServices(long timeout, TimeUnit timeUnit) {
        // The timeout is ignored here; discovery ends at once, so the timeout error the library
        // can raise never occurs.
        return discoverServices();
    }

    /** Emits the notification stream once notifications are on, and stays open until unsubscribed. */
    @Override
    public Observable<Observable<byte[]>> setupNotification(UUID uuid) {
        // The closed check runs when this method is called, not on subscribe, and the outer stream
        // never ends, so a close errors only the inner stream; the library checks on subscribe and
        // also errors the outer stream on disconnect.
        if (closed) {
            return Observable.error(new BleDisconnectedException(charger.getMacAddress()));
        } else if (!isUart(uuid, BleCharger.UART_TX)) {
            return Observable.error(new BleCharacteristicNotFoundException(uuid));
        }
        return Observable.<Observable<byte[]>>never().startWith(notifications.hide());
    }

    @Override
    public Single<byte[]> writeCharacteristic(UUID uuid, byte[] bytes) {
        return Single.fromCallable(() -> write(uuid, bytes));
    }

    @Override
    public LongWriteOperationBuilder createNewLongWriteBuilder() {
        return new LongWriteOperationBuilder() {
            private UUID uuid;
            private byte[] bytes;
            private int batchSize = GATT_MTU_MINIMUM - GATT_WRITE_MTU_OVERHEAD;

            @Override public LongWriteOperationBuilder setBytes(byte[] bytes) { this.bytes = bytes; return this; }
            @Override public LongWriteOperationBuilder setCharacteristicUuid(UUID uuid) { this.uuid = uuid; return this; }
            @Override public LongWriteOperationBuilder setMaxBatchSize(int maxBatchSize) { this.batchSize = maxBatchSize; return this; }
            @Override public LongWriteOperationBuilder setCharacteristic(BluetoothGattCharacteristic c) { return no(); }
            @Override public LongWriteOperationBuilder setWriteOperationRetryStrategy(WriteOperationRetryStrategy strategy) { return no(); }
            @Override public LongWriteOperationBuilder setWriteOperationAckStrategy(WriteOperationAckStrategy strategy) { return no(); }

            /** Writes every batch in turn, then emits the whole array once. */
            @Override
            public Observable<byte[]> build() {
                if (bytes == null || uuid == null) {
                    throw new IllegalArgumentException("setBytes and setCharacteristicUuid are required");
                }
                return Observable.fromCallable(() -> {
                    for (int i = 0; i < bytes.length; i += batchSize) {
                        write(uuid, Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + batchSize)));
                    }
                    return bytes;
                });
            }
        };
    }

    /** The link ended: notifications stop and later operations fail, as on a closed GATT link. */
    void close() {
        closed = true;
        notifications.onError(new BleDisconnectedException(charger.getMacAddress()));
    }

    private void checkOpen() {
        if (closed) {
            throw new BleDisconnectedException(charger.getMacAddress());
        }
    }

    private byte[] write(UUID uuid, byte[] bytes) {
        checkOpen();
        if (!isUart(uuid, BleCharger.UART_RX)) {
            throw new BleCharacteristicNotFoundException(uuid);
        }
        List<String> lines = new ArrayList<>();
        synchronized (this) {
            for (byte b : bytes) {
                if (b == '\n') {
                    lines.add(new String(received.toByteArray(), StandardCharsets.UTF_8).trim());
                    received.reset();
                } else {
                    received.write(b);
                }
            }
        }
        for (String line : lines) {
            if (!line.isEmpty()) {
                reply(charger.answer(line).getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes;
    }

    private void reply(byte[] json) {
        int chunk = GATT_MTU_MINIMUM - GATT_WRITE_MTU_OVERHEAD;
        for (int i = 0; i < json.length; i += chunk) {
            notifications.onNext(Arrays.copyOfRange(json, i, Math.min(json.length, i + chunk)));
        }
        notifications.onNext("\n".getBytes(StandardCharsets.UTF_8));
    }

    private boolean isUart(UUID uuid, UUID characteristic) {
        return charger.hasUartService() && characteristic.equals(uuid);
    }

    // Not called by the app.
    private static <T> T no() {
        throw new UnsupportedOperationException();
    }
    @Override public Single<BluetoothGattCharacteristic> getCharacteristic(UUID uuid) { return no(); }
    @Override public Single<byte[]> readCharacteristic(UUID uuid) { return no(); }
    @Override public Single<Integer> requestMtu(int mtu) { return no(); }
    /**
     * Fixed at the 23-byte minimum here, since requestMtu throws; the library reports the MTU
     * negotiated for the link.
     */
    @Override public int getMtu() { return GATT_MTU_MINIMUM; }
    @Override public Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic characteristic) { return no(); }
    @Override public Observable<Observable<byte[]>> setupNotification(UUID uuid, NotificationSetupMode mode) { return no(); }
    @Override public Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic c, NotificationSetupMode mode) { return no(); }
    @Override public Observable<Observable<byte[]>> setupIndication(UUID uuid) { return no(); }
    @Override public Observable<Observable<byte[]>> setupIndication(BluetoothGattCharacteristic characteristic) { return no(); }
    @Override public Observable<Observable<byte[]>> setupIndication(UUID uuid, NotificationSetupMode mode) { return no(); }
    @Override public Observable<Observable<byte[]>> setupIndication(BluetoothGattCharacteristic c, NotificationSetupMode mode) { return no(); }
    @Override public Single<byte[]> readCharacteristic(BluetoothGattCharacteristic characteristic) { return no(); }
    @Override public Single<byte[]> writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] bytes) { return no(); }
    @Override public Single<byte[]> readDescriptor(UUID service, UUID characteristic, UUID descriptor) { return no(); }
    @Override public Single<byte[]> readDescriptor(BluetoothGattDescriptor descriptor) { return no(); }
    @Override public Completable writeDescriptor(UUID service, UUID characteristic, UUID descriptor, byte[] bytes) { return no(); }
    @Override public Completable writeDescriptor(BluetoothGattDescriptor descriptor, byte[] bytes) { return no(); }
    @Override public Completable requestConnectionPriority(int priority, long delay, TimeUnit timeUnit) { return no(); }
    @Override public Observable<ConnectionParameters> observeConnectionParametersUpdates() { return no(); }
    @Override public Single<Integer> readRssi() { return no(); }
    @Override public <T> Observable<T> queue(RxBleCustomOperation<T> operation) { return no(); }
    @Override public <T> Observable<T> queue(RxBleCustomOperation<T> operation, Priority priority) { return no(); }
}
