package com.ordaraqr.ordaraqr_tablet;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;

import app.evbetor.BluetoothUuids;
import app.evbetor.NfcWriter;
import app.evbetor.PluginCallHandler;

import channel.MethodChannel;

/**
 * The app's start. It creates the NFC writer and serves the Flutter UI's three channels, each
 * through one PluginCallHandler whose kind selects NFC (0), WhatsApp (1) or printing (2).
 */
public class MainActivity extends Activity {
    public NfcWriter nfcWriter;

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.nfcWriter = new NfcWriter(this);
        // These names must match the channels the Flutter UI invokes. The kind number picks the
        // job.
        new MethodChannel("app.evbetor/nfc").setMethodCallHandler(new PluginCallHandler(this, 0));
        new MethodChannel("app.evbetor/whatsapp").setMethodCallHandler(new PluginCallHandler(this, 1));
        new MethodChannel("app.evbetor/printer").setMethodCallHandler(new PluginCallHandler(this, 2));
    }

    /**
     * Creates an RFCOMM socket of the given kind: "secure", "insecure" or "channel1" (the hidden
     * createRfcommSocket on channel 1). Any other kind gives null; failures reach the caller.
     */
    public static BluetoothSocket createSocket(BluetoothDevice device, String kind) throws Exception {
        // A null kind throws NullPointerException from the switch rather than giving null.
        switch (kind) {
            case "secure":
                return device.createRfcommSocketToServiceRecord(BluetoothUuids.SPP_UUID);
            case "insecure":
                return device.createInsecureRfcommSocketToServiceRecord(BluetoothUuids.SPP_UUID);
            case "channel1":
                // createRfcommSocket is reached by reflection. A missing method throws
                // NoSuchMethodException, and a failure inside it arrives wrapped in
                // InvocationTargetException.
                return (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", int.class).invoke(device, 1);
            default:
                return null;
        }
    }
}
