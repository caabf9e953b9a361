/*
 * Each test starts MainActivity with NFC and Bluetooth on, sends calls through
 * MethodChannel.invoke and reads reply.answer, whose second element is the value or an error's
 * code. NFC writes are driven by dispatching NfcTagStandIn tags to the shadow adapter and running
 * the main looper. Printing finishes off the main thread, so its tests poll with awaitAnswer, and
 * WhatsApp opens are seen as started intents. Turning hardware off or unsupported is done only at
 * the end of the tests that need it, after their other checks.
 */
package com.ordaraqr.ordaraqr_tablet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.tech.TagTechnology;
import android.os.Looper;

import app.evbetor.BluetoothUuids;

import channel.MethodChannel;

import devices.NfcTagStandIn;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import messaging.MethodReply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

/** The channel jobs, called as the Flutter UI calls them, through the channels MainActivity registers. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String URL = "https://example.com/carta";
    private static final String LINK = "https://wa.me/34600111222";
    private static final String MAC = "00:11:22:33:44:55";
    private MainActivity activity;
    private NfcAdapter nfc;
    private BluetoothAdapter bluetooth;

    @Before
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        activity = Robolectric.setupActivity(MainActivity.class);
        nfc = NfcAdapter.getDefaultAdapter(activity);
        shadowOf(nfc).setEnabled(true);
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
    }

    /**
     * Arguments come in key, value order, so an odd count throws ArrayIndexOutOfBoundsException; a
     * call with none still sends an empty map, not null.
     */
    private static MethodReply call(String channel, String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return MethodChannel.invoke("app.evbetor/" + channel, method, arguments);
    }

    /** The answer's value, or an error's code. */
    private static Object answer(String channel, String method, Object... keysAndValues) {
        // Only for calls answered before invoke returns; a call answered later leaves answer null,
        // and this throws NullPointerException.
        return call(channel, method, keysAndValues).answer.get(1);
    }

    private static Object awaitAnswer(MethodReply reply) throws InterruptedException {
        // Waits at most 500 rounds of 20 ms, about 10 s, running the main looper each round since
        // an answer may be posted to it; if still unanswered, the get throws NullPointerException.
        for (int i = 0; i < 500 && reply.answer == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return reply.answer.get(1);
    }

    /**
     * The write is started first so that reader mode is on when the tag arrives; idle then runs
     * what the tag's handling posted to the main thread, which answers the write.
     */
    private MethodReply writeTo(NfcTagStandIn tag) {
        MethodReply reply = call("nfc", "write", "url", URL);
        shadowOf(nfc).dispatchTagDiscovered(tag.tag);
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    private static void assertOutcome(MethodReply reply, boolean ok, String messagePart) {
        // A write's answer is a success whose value is {ok, message}, so failed writes too arrive
        // as success with ok false.
        Map<?, ?> outcome = (Map<?, ?>) reply.answer.get(1);
        assertEquals(outcome.toString(), ok, outcome.get("ok"));
        assertTrue(outcome.toString(), outcome.get("message").toString().contains(messagePart));
    }

    @Test
    public void startServesTheThreeChannelsUnderTheAppsPackage() {
        assertEquals("com.ordaraqr.ordaraqr_tablet", activity.getPackageName());
        // A missing required argument is answered as an error whose code is the second element;
        // nfc write without url gives url.
        assertEquals("url", answer("nfc", "write"));
        assertEquals("bad_url", answer("whatsapp", "open"));
        assertEquals("bad_args", answer("printer", "print"));
        for (String channel : new String[]{"nfc", "whatsapp", "printer"}) {
            // Unknown methods are answered notImplemented by the app's own handler, since all
            // three channels are registered.
            assertEquals(List.of("notImplemented"), call(channel, "other").answer);
        }
    }

    @Test
    public void statusAnswersSupportedEnabledAndWriting() {
        // writing stays true from the write call until it is answered, even after NFC is turned
        // off, while enabled follows the adapter at each status call.
        assertEquals(Map.of("supported", true, "enabled", true, "writing", false), answer("nfc", "status"));
        call("nfc", "write", "url", URL);
        shadowOf(nfc).setEnabled(false);
        assertEquals(Map.of("supported", true, "enabled", false, "writing", true), answer("nfc", "status"));
    }

    @Test
    public void writeWritesTheLinkAndReadsItBack() {
        // A writable 512-byte NDEF tag takes the URL record, and reader mode is off afterwards
        // because finish leaves it.
        NfcTagStandIn tag = new NfcTagStandIn(TagTechnology.NDEF, 512, true);
        assertOutcome(writeTo(tag), true, "programada");
        assertEquals(Uri.parse(URL), tag.content.getRecords()[0].toUri());
        assertFalse(shadowOf(nfc).isInReaderMode());
    }

    @Test
    public void writeRefusesBadLinksBusyNfcOffAndNoNfc() {
        // Each is refused before any reader mode starts: an ftp scheme, no host, user info and a
        // path too long.
        for (String url : new String[]{"ftp://example.com/carta", "https:///carta", "https://user@example.com/", "https://example.com/" + "a".repeat(2000)}) {
            assertEquals(url, "url", answer("nfc", "write", "url", url));
        }
        // A second write while one waits is busy; cancel clears the waiting write before the next
        // checks.
        call("nfc", "write", "url", URL);
        assertEquals("busy", answer("nfc", "write", "url", URL));
        call("nfc", "cancel");
        shadowOf(nfc).setEnabled(false);
        assertEquals("disabled", answer("nfc", "write", "url", URL));
        // NFC is still off here, yet the answer is unsupported, so missing hardware is checked
        // before NFC being off.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        assertEquals("unsupported", answer("nfc", "write", "url", URL));
    }

    @Test
    public void writeAnswersEachTagOutcome() {
        // This tag stores the message and then leaves, so the write itself succeeds but the
        // read-back finds no tag, and the app reports the tag as moved away.
        NfcTagStandIn leaving = new NfcTagStandIn(TagTechnology.NDEF, 512, true) {
            @Override
            public int ndefWrite(int handle, NdefMessage message) {
                int written = super.ndefWrite(handle, message);
                remove();
                return written;
            }
        };
        NfcTagStandIn blank = new NfcTagStandIn(TagTechnology.NDEF_FORMATABLE, 512, true);
        // Read-only gives solo lectura, a 10-byte maximum is too small for the URL record, and an
        // NFC-A-only tag is neither NDEF nor formattable.
        assertOutcome(writeTo(new NfcTagStandIn(TagTechnology.NDEF, 512, false)), false, "solo lectura");
        assertOutcome(writeTo(new NfcTagStandIn(TagTechnology.NDEF, 10, true)), false, "espacio");
        assertOutcome(writeTo(new NfcTagStandIn(TagTechnology.NFC_A, 512, true)), false, "no es compatible");
        assertOutcome(writeTo(leaving), false, "se alejó");
        // A blank formattable tag is formatted and then written, so it too ends up holding the
        // URL.
        assertOutcome(writeTo(blank), true, "programada");
        assertEquals(Uri.parse(URL), blank.content.getRecords()[0].toUri());
    }

    @Test
    public void aTagResultFromAnOlderWriteIsDropped() {
        // The first write's tag result is posted but not yet run when cancel answers that write
        // and the second write starts; idle then runs it, and it must not answer the second reply.
        call("nfc", "write", "url", URL);
        shadowOf(nfc).dispatchTagDiscovered(new NfcTagStandIn(TagTechnology.NDEF, 512, true).tag);
        call("nfc", "cancel");
        MethodReply second = call("nfc", "write", "url", URL);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(second.answer);
    }

    @Test
    public void writeGivesUpAfter45SecondsAndIgnoresALateTag() {
        MethodReply write = call("nfc", "write", "url", URL);
        // The reader callback is taken while reader mode is on, so a tag can still be handed to it
        // after the timeout leaves reader mode.
        NfcAdapter.ReaderCallback reader = ReflectionHelpers.getField(shadowOf(nfc), "readerCallback");
        // 44 s of looper time pass with no answer; the 45th second runs the TimeoutRunnable.
        ShadowLooper.idleMainLooper(44, TimeUnit.SECONDS);
        assertNull(write.answer);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertOutcome(write, false, "tiempo");
        NfcTagStandIn late = new NfcTagStandIn(TagTechnology.NDEF, 512, true);
        // The cancel flag set by the timeout makes the late tag go unwritten.
        reader.onTagDiscovered(late.tag);
        assertNull(late.content);
    }

    @Test
    public void cancelEndsTheWaitingWrite() {
        MethodReply write = call("nfc", "write", "url", URL);
        // cancel itself answers success with a null value, and the waiting write is answered with
        // ok false.
        assertEquals(Arrays.asList("success", null), call("nfc", "cancel").answer);
        assertOutcome(write, false, "cancelada");
        assertFalse(shadowOf(nfc).isInReaderMode());
    }

    @Test
    public void openStartsAViewIntentForTheLink() {
        assertEquals(true, answer("whatsapp", "open", "url", LINK));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(LINK), started.getData());
    }

    @Test
    public void openTakesOnlyWhatsAppLinks() {
        // api.whatsapp.com with an explicit port 443 and the whatsapp scheme are taken; http,
        // another host with wa.me only in the path, a non-default port and user info are refused.
        for (String url : new String[]{"https://api.whatsapp.com:443/send?phone=1", "whatsapp://send?phone=1"}) {
            assertEquals(url, true, answer("whatsapp", "open", "url", url));
        }
        for (String url : new String[]{"http://wa.me/1", "https://example.com/wa.me", "https://wa.me:8443/1", "https://user@wa.me/1"}) {
            assertEquals(url, "bad_url", answer("whatsapp", "open", "url", url));
        }
        // With checkActivities on, no activity resolves the view intent, so open answers no_app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("no_app", answer("whatsapp", "open", "url", LINK));
    }

    @Test
    public void printSendsTheBytesOverTheSecureSocket() throws Exception {
        // 600 bytes of i * 7 wrapped to a byte, so every byte value occurs and the sink must hold
        // exactly these, in order.
        byte[] bytes = new byte[600];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        MethodReply reply = call("printer", "print", "mac", MAC, "bytes", bytes);
        // The first socket kind, secure, connects, so stage names it.
        assertEquals(Map.of("ok", true, "stage", "secure"), awaitAnswer(reply));
        assertArrayEquals(bytes, shadowOf(bluetooth.getRemoteDevice(MAC).createRfcommSocketToServiceRecord(BluetoothUuids.SPP_UUID)).getOutputStreamSink().readAllBytes());
    }

    @Test
    public void printAnswersEachFailureStage() throws Exception {
        // An empty mac or a missing bytes is refused at once as an error, while an unparsable mac
        // gets to the background step and comes back as a success map with stage bad_mac.
        assertEquals("bad_args", answer("printer", "print", "mac", "", "bytes", new byte[1]));
        assertEquals("bad_args", answer("printer", "print", "mac", MAC));
        Map<?, ?> badMac = (Map<?, ?>) awaitAnswer(call("printer", "print", "mac", "zz", "bytes", new byte[1]));
        assertEquals("bad_mac", badMac.get("stage"));
        // Bluetooth off gives bt_off, and no adapter at all gives no_adapter, each as a success
        // map with ok false.
        shadowOf(bluetooth).setEnabled(false);
        assertEquals(Map.of("ok", false, "stage", "bt_off"), awaitAnswer(call("printer", "print", "mac", MAC, "bytes", new byte[1])));
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(Map.of("ok", false, "stage", "no_adapter"), awaitAnswer(call("printer", "print", "mac", MAC, "bytes", new byte[1])));
    }

    @Test
    public void printAnswersConnectFailedWithTheLastKindsError() throws Exception {
        // The secure socket is held in connect() until Bluetooth goes off, so that it and the
        // other kinds fail.
        BluetoothSocket secure = bluetooth.getRemoteDevice(MAC).createRfcommSocketToServiceRecord(BluetoothUuids.SPP_UUID);
        shadowOf(secure).blockConnect();
        MethodReply reply = call("printer", "print", "mac", MAC, "bytes", new byte[1]);
        // Waits up to 500 rounds of 10 ms for isConnected, taken here as the sign that the app's
        // thread has reached the blocked connect.
        for (int i = 0; i < 500 && !secure.isConnected(); i++) {
            Thread.sleep(10);
        }
        // Turning Bluetooth off before close makes the insecure and channel1 kinds fail too, so
        // every kind fails and the error reported is channel1's, the last one tried.
        shadowOf(bluetooth).setEnabled(false);
        secure.close();
        Map<?, ?> failed = (Map<?, ?>) awaitAnswer(reply);
        assertEquals(failed.toString(), "connect_failed", failed.get("stage"));
        assertTrue(failed.toString(), failed.get("error").toString().startsWith("channel1: "));
    }
}
