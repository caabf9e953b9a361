/*
 * Holds the well-known Serial Port Profile service UUID, parsed once at class load and checked for
 * null.
 */
package app.evbetor;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public abstract class BluetoothUuids {
    public static final UUID SPP_UUID;

    static {
        UUID fromString = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        Intrinsics.checkNotNullExpressionValue(fromString, "fromString(...)");
        SPP_UUID = fromString;
    }
}
