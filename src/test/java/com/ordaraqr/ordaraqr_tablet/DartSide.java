package com.ordaraqr.ordaraqr_tablet;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.TagTechnology;
import android.os.Looper;

import app.evbetor.BluetoothUuids;

import channel.MethodChannel;

import devices.NfcTagStandIn;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import messaging.MethodReply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example: plays the Flutter UI's side of the channels. It starts MainActivity and sends the
 * calls of the system property "calls", printing each with its reply. Not a test; run it with
 * mvn -q test -Dtest=DartSide -Dcalls="nfc status; ...".
 */
@RunWith(RobolectricTestRunner.class)
public class DartSide {
    // The calls not answered yet, by their reply, in the order they were sent.
    private final Map<MethodReply, String> waiting = new LinkedHashMap<>();

    @Test
    public void run() throws Exception {
        // Declares the NFC feature and then turns both adapters on, so calls reach the app's own
        // checks with NFC and Bluetooth enabled.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(activity);
        shadowOf(nfc).setEnabled(true);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        // With no calls property the split gives one empty string; its single empty word is
        // neither tag nor long enough, so it is skipped below.
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            // tag needs no channel: it hands a fresh writable 512-byte NDEF tag to the reader,
            // runs the looper once, then prints the URI of the first record written, or null if
            // nothing was written.
            if (words[0].equals("tag")) {
                NfcTagStandIn tag = new NfcTagStandIn(TagTechnology.NDEF, 512, true);
                shadowOf(nfc).dispatchTagDiscovered(tag.tag);
                settle(null, 0);
                System.out.println("tag holds " + (tag.content == null ? null : tag.content.getRecords()[0].toUri()));
                continue;
            }
            if (words.length < 2) {
                continue;
            }
            Map<String, Object> arguments = new HashMap<>();
            // Words after the method are key=value pairs; a word without = gives an empty value,
            // and text is sent as UTF-8 bytes under bytes. For example "printer print
            // mac=00:11:22:33:44:55 text=hi" sends {mac: "00:11:22:33:44:55", bytes: [104, 105]}.
            for (int i = 2; i < words.length; i++) {
                String[] pair = words[i].split("=", 2);
                String value = pair.length > 1 ? pair[1] : "";
                arguments.put(pair[0].equals("text") ? "bytes" : pair[0], pair[0].equals("text") ? value.getBytes(StandardCharsets.UTF_8) : value);
            }
            // The reply is queued before settling, so settle prints it together with any earlier
            // reply answered in the same pass.
            MethodReply reply = MethodChannel.invoke("app.evbetor/" + words[0], words[1], arguments);
            waiting.put(reply, call.trim());
            // Printing finishes off the main thread, so printer calls wait up to 10 s for their
            // answer; every other call gets one looper pass.
            settle(reply, words[0].equals("printer") ? 10_000 : 0);
            String step = words[0] + " " + words[1];
            if (step.equals("whatsapp open")) {
                // open answers by starting an activity, which the shadow records instead of
                // launching.
                Intent started = shadowOf(activity).getNextStartedActivity();
                System.out.println("started " + (started == null ? null : started.getAction() + " " + started.getData()));
            } else if (step.equals("printer print")) {
                // As in MainActivityTest, a socket asked for the same device and UUID gives the
                // output the app's secure socket wrote.
                InputStream sink = shadowOf(bluetooth.getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(BluetoothUuids.SPP_UUID)).getOutputStreamSink();
                byte[] received = new byte[sink.available()];
                sink.read(received);
                System.out.println("printer received \"" + new String(received, StandardCharsets.UTF_8) + "\"");
            }
        }
        // Whatever is left here was never answered, such as an nfc write with no tag after it.
        for (String call : waiting.values()) {
            System.out.println(call + " -> no answer");
        }
    }

    /** Runs the UI thread until reply is answered or waitMillis pass, printing the answers. */
    private void settle(MethodReply reply, long waitMillis) throws InterruptedException {
        // With waitMillis 0 or reply null the loop body runs once; otherwise it repeats every 20
        // ms until reply is answered or the time is up.
        long end = System.currentTimeMillis() + waitMillis;
        do {
            // idle runs the main-looper tasks due now, including answers posted from other
            // threads.
            shadowOf(Looper.getMainLooper()).idle();
            for (Iterator<Map.Entry<MethodReply, String>> it = waiting.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<MethodReply, String> entry = it.next();
                // Answers come out in the order the calls were sent, since waiting is a
                // LinkedHashMap, and each is removed so it is printed once.
                if (entry.getKey().answer != null) {
                    System.out.println(entry.getValue() + " -> " + entry.getKey().answer);
                    it.remove();
                }
            }
            Thread.sleep(waitMillis == 0 ? 0 : 20);
        } while (reply != null && reply.answer == null && System.currentTimeMillis() < end);
    }
}
