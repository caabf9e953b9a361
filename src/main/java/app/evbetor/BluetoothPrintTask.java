/*
 * A background job that sends a byte payload to a Bluetooth device by MAC address and reports the
 * outcome as a map with ok, stage and sometimes error. It first checks that a default adapter
 * exists and is switched on. Then it tries the socket kinds secure, insecure and channel1 in that
 * order, stopping at the first that connects and writes the whole payload. Each outcome is
 * delivered by posting a CallbackRunnable with the stored MethodReply to the activity's UI thread,
 * and invoke returns Unit after posting.
 */
package app.evbetor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.ordaraqr.ordaraqr_tablet.MainActivity;

import kotlin.jvm.functions.Function0;

import java.io.OutputStream;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Pair;
import kotlin.Unit;

import messaging.MethodReply;

import runnables.CallbackRunnable;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class BluetoothPrintTask implements Function0 {
    public final String address;
    public final byte[] data;
    public final MethodReply result;
    public final MainActivity activity;

    public BluetoothPrintTask(MainActivity mainActivity, String mac, byte[] bytes, MethodReply result) {
        this.activity = mainActivity;
        this.address = mac;
        this.data = bytes;
        this.result = result;
    }

    @Override
    public final Object invoke() {
        try {
            byte[] bytes = this.data;
            MainActivity mainActivity = this.activity;
            BluetoothSocket bluetoothSocket = null;
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            Map map = null;
            // A device without Bluetooth hardware has no default adapter, reported as stage
            // no_adapter; an adapter that is off gives bt_off.
            if (defaultAdapter == null) {
                map = MapsKt.mapOf(new Pair("ok", false), new Pair("stage", "no_adapter"));
            } else if (!defaultAdapter.isEnabled()) {
                map = MapsKt.mapOf(new Pair("ok", false), new Pair("stage", "bt_off"));
            } else {
                try {
                    // A malformed address makes getRemoteDevice throw IllegalArgumentException,
                    // which the outer catch reports as bad_mac.
                    BluetoothDevice remoteDevice = defaultAdapter.getRemoteDevice(this.address);
                    try {
                        // A SecurityException from cancelling discovery is ignored, so the
                        // connection attempts still run.
                        defaultAdapter.cancelDiscovery();
                    } catch (SecurityException unused) {
                    }
                    String lastError = null;
                    // Try each socket kind in turn until one connects.
                    for (String kind : CollectionsKt.listOf("secure", "insecure", "channel1")) {
                        try {
                            bluetoothSocket = null;
                            Intrinsics.checkNotNull(remoteDevice);
                            // A null socket skips this kind silently: no error is recorded and no
                            // pause is taken before the next kind.
                            bluetoothSocket = MainActivity.createSocket(remoteDevice, kind);
                            if (bluetoothSocket != null) {
                                bluetoothSocket.connect();
                                OutputStream outputStream = bluetoothSocket.getOutputStream();
                                int offset = 0;
                                // The payload is written in chunks of at most 256 bytes, with a
                                // flush and a 20 ms pause after each; 600 bytes go out as 256, 256
                                // and 88. An empty payload writes nothing but still reports ok.
                                while (offset < bytes.length) {
                                    int min = Math.min(offset + 256, bytes.length);
                                    outputStream.write(bytes, offset, min - offset);
                                    outputStream.flush();
                                    Thread.sleep(20L);
                                    offset = min;
                                }
                                Thread.sleep(400L);
                                outputStream.close();
                                bluetoothSocket.close();
                                // The success stage names the kind that worked, for example
                                // insecure when secure failed.
                                Map sent = MapsKt.mapOf(new Pair("ok", true), new Pair("stage", kind));
                                mainActivity.runOnUiThread(new CallbackRunnable(1, this.result, sent));
                                return Unit.INSTANCE;
                            }
                        } catch (SecurityException e2) {
                            try {
                                BluetoothSocket bluetoothSocket2 = bluetoothSocket;
                                if (bluetoothSocket2 != null) {
                                    bluetoothSocket2.close();
                                }
                            } catch (Exception unused2) {
                            }
                            // A permission error ends the whole attempt at once instead of trying
                            // the remaining kinds.
                            Map denied = MapsKt.mapOf(new Pair("ok", false), new Pair("stage", "permission"), new Pair("error", e2.getMessage()));
                            mainActivity.runOnUiThread(new CallbackRunnable(1, this.result, denied));
                            return Unit.INSTANCE;
                        } catch (Exception e3) {
                            // Any other exception, including an InterruptedException from the
                            // sleeps above, counts as this kind failing. Only the latest message
                            // is kept, so if all three kinds fail it reads like "channel1:
                            // IOException ...".
                            lastError = kind + ": " + e3.getClass().getSimpleName() + " " + e3.getMessage();
                            try {
                                if (bluetoothSocket != null) {
                                    bluetoothSocket.close();
                                }
                            } catch (Exception unused3) {
                            }
                            // Waits 400 ms before moving on to the next kind.
                            Thread.sleep(400L);
                        }
                    }
                    // Reached after every kind failed. The error stays null if each createSocket
                    // returned null.
                    map = MapsKt.mapOf(new Pair("ok", false), new Pair("stage", "connect_failed"), new Pair("error", lastError));
                } catch (IllegalArgumentException e4) {
                    map = MapsKt.mapOf(new Pair("ok", false), new Pair("stage", "bad_mac"), new Pair("error", e4.getMessage()));
                }
            }
            // Posts the map built by the no_adapter, bt_off, connect_failed or bad_mac branch.
            mainActivity.runOnUiThread(new CallbackRunnable(1, this.result, map));
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as InterruptedException without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
