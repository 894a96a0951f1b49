/*
 * autoConnect and the operation timeout are ignored: a link opens or fails at once, whereas the
 * library with autoConnect true keeps waiting until the device can be reached.
 */
package standin.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleConnection.RxBleConnectionState;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.Timeout;
import com.polidea.rxandroidble2.exceptions.BleAlreadyConnectedException;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Stand-in for RxAndroidBle's RxBleDevice: one address, with the {@link BleCharger} that answers there (null:
 * nothing answers, so connecting fails). establishConnection opens a {@link FakeRxBleConnection} that lasts
 * until unsubscribed or until {@link #disconnect()}; one link at a time.
 */
public class FakeRxBleDevice implements RxBleDevice {
    private final String macAddress;
    private final BleCharger charger;
    private final BehaviorSubject<RxBleConnectionState> state =
            BehaviorSubject.createDefault(RxBleConnectionState.DISCONNECTED);
    private ObservableEmitter<RxBleConnection> link;

    FakeRxBleDevice(String macAddress, BleCharger charger) {
        this.macAddress = macAddress;
        this.charger = charger;
    }

    public BleCharger getCharger() {
        return charger;
    }

    /** Changes only, as the real device reports them. */
    @Override
    public Observable<RxBleConnectionState> observeConnectionStateChanges() {
        return state.distinctUntilChanged().skip(1);
    }

    @Override
    public RxBleConnectionState getConnectionState() {
        return state.getValue();
    }

    @Override
    public Observable<RxBleConnection> establishConnection(boolean autoConnect) {
        return Observable.create(emitter -> {
            synchronized (this) {
                if (link != null) {
                    emitter.onError(new BleAlreadyConnectedException(macAddress));
                    return;
                }
                if (charger == null) {
                    // 133 = GATT_ERROR, what Android reports when nothing answers.
                    emitter.onError(new BleDisconnectedException(macAddress, 133));
                    return;
                }
                link = emitter;
                state.onNext(RxBleConnectionState.CONNECTING);
                state.onNext(RxBleConnectionState.CONNECTED);
            }
            FakeRxBleConnection connection = new FakeRxBleConnection(charger);
            emitter.setCancellable(() -> {
                connection.close();
                synchronized (this) {
                    link = null;
                    state.onNext(RxBleConnectionState.DISCONNECTING);
                    state.onNext(RxBleConnectionState.DISCONNECTED);
                }
            });
            emitter.onNext(connection);
        });
    }

    @Override
    public Observable<RxBleConnection> establishConnection(boolean autoConnect, Timeout operationTimeout) {
        return establishConnection(autoConnect);
    }

    /** The charger drops the link (e.g. out of range): the connection ends with BleDisconnectedException. */
    public void disconnect() {
        ObservableEmitter<RxBleConnection> current;
        synchronized (this) {
            current = link;
        }
        if (current != null) {
            // 19 = GATT_CONN_TERMINATE_PEER_USER
            current.onError(new BleDisconnectedException(macAddress, 19));
        }
    }

    @Override
    public String getName() {
        return charger == null ? null : charger.getName();
    }

    @Override
    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
    }
}
