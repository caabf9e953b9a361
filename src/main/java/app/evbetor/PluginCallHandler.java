/*
 * A method-channel handler whose behaviour is fixed by the kind given at construction: NFC tag
 * programming, opening WhatsApp links, or Bluetooth printing. Each branch validates the method
 * name and arguments and answers through the Result cast to MethodReply. The NFC branch keeps its
 * state in the activity's NfcWriter. A stored reply marks a write in progress, a cancel flag is
 * shared with the reader callback, and a session counter lets stale results be dropped. Printing
 * is handed to a new thread and answered later by BluetoothPrintTask.
 */
package app.evbetor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Handler;
import kotlin.collections.SetsKt;

import channel.MethodCall;
import channel.MethodCallHandler;
import channel.Result;

import com.ordaraqr.ordaraqr_tablet.MainActivity;

import kotlin.concurrent.ThreadsKt;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Pair;

import messaging.MethodReply;

import runnables.TimeoutRunnable;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.text.StringsKt;

public final class PluginCallHandler implements MethodCallHandler {
    // 0: NFC tag writing, 1: opening WhatsApp links, otherwise Bluetooth printing.
    public final int kind;
    public final MainActivity activity;

    public PluginCallHandler(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onMethodCall(MethodCall call, Result result) {
        boolean writing = false;
        String uri = "";
        MainActivity mainActivity = this.activity;
        int kind = this.kind;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(call, "call");
                NfcWriter nfcWriter = mainActivity.nfcWriter;
                // Reaching this branch before the activity has set nfcWriter throws
                // UninitializedPropertyAccessException instead of returning.
                if (nfcWriter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("nfcWriter");
                    throw null;
                }
                Activity activity = (Activity) nfcWriter.activity;
                String methodName = call.method;
                // A null method name skips the switch and is answered with notImplemented.
                if (methodName != null) {
                    // Unmatched names fall through to notImplemented.
                    switch (methodName) {
                        case "cancel":
                            ((AtomicBoolean) nfcWriter.cancelFlag).set(true);
                            nfcWriter.finish("Programación NFC cancelada.", false);
                            ((MethodReply) result).success(null);
                            return;
                        case "status":
                            // status answers three booleans: whether an NFC adapter exists,
                            // whether it is on (false when absent), and whether a write reply is
                            // still pending.
                            Boolean bool = NfcAdapter.getDefaultAdapter(activity) != null;
                            Pair supportedPair = new Pair("supported", bool);
                            NfcAdapter defaultAdapter = NfcAdapter.getDefaultAdapter(activity);
                            Boolean bool2 = defaultAdapter != null ? Boolean.valueOf(defaultAdapter.isEnabled()) : false;
                            Pair enabledPair = new Pair("enabled", bool2);
                            MethodReply pendingReply = nfcWriter.reply;
                            if (pendingReply != null) {
                                writing = true;
                            }
                            Map map = MapsKt.mapOf(supportedPair, enabledPair, new Pair("writing", Boolean.valueOf(writing)));
                            ((MethodReply) result).success(map);
                            return;
                        case "write":
                            MethodReply activeReply = nfcWriter.reply;
                            // Only one write runs at a time. A stored reply means an earlier write
                            // has not finished, so this call fails with busy.
                            if (activeReply != null) {
                                ((MethodReply) result).error("busy", "Ya hay una escritura NFC en curso.", null);
                                return;
                            }
                            NfcAdapter defaultAdapter2 = NfcAdapter.getDefaultAdapter(activity);
                            if (defaultAdapter2 == null) {
                                ((MethodReply) result).error("unsupported", "Este equipo no tiene NFC.", null);
                                return;
                            }
                            if (!defaultAdapter2.isEnabled()) {
                                ((MethodReply) result).error("disabled", "Activa NFC en los ajustes de Android y vuelve a intentarlo.", null);
                                return;
                            }
                            String urlArg = (String) call.argument("url");
                            // A missing url leaves uri empty; its parsed scheme is null and fails
                            // the scheme check below.
                            if (urlArg != null) {
                                uri = urlArg;
                            }
                            Uri parse = Uri.parse(uri);
                            if (!CollectionsKt.listOf("https", "http").contains(parse.getScheme()) || parse.getHost() == null || StringsKt.isBlank(parse.getHost()) || uri.length() > 2000 || parse.getUserInfo() != null) {
                                ((MethodReply) result).error("url", "El enlace no es válido.", null);
                                return;
                            }
                            NdefMessage ndefMessage = new NdefMessage(new NdefRecord[]{NdefRecord.createUri(uri)});
                            // The reply is stored before reader mode starts, so status and a
                            // second write see the session as busy. The counter bump makes results
                            // from any earlier session fail ResultPoster's session match.
                            nfcWriter.reply = (MethodReply) result;
                            AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                            nfcWriter.cancelFlag = atomicBoolean;
                            int session = nfcWriter.sessionCounter + 1;
                            nfcWriter.sessionCounter = session;
                            try {
                                // Reader mode listens for NFC-A, B, F and V tags with platform
                                // sounds off. A 45-second timeout task is then scheduled on the
                                // writer's handler. If either step throws, finish reports the
                                // failure.
                                defaultAdapter2.enableReaderMode(activity, new NfcWriteCallback(atomicBoolean, nfcWriter, ndefMessage, session, defaultAdapter2), NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS, null);
                                ((Handler) nfcWriter.handler).postDelayed((TimeoutRunnable) nfcWriter.timeoutTask, 45000L);
                                return;
                            } catch (Exception unused) {
                                nfcWriter.finish("No se pudo iniciar NFC. Vuelve a intentarlo.", false);
                                return;
                            }
                    }
                }
                ((MethodReply) result).notImplemented();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(call, "call");
                if (!Intrinsics.areEqual(call.method, "open")) {
                    ((MethodReply) result).notImplemented();
                    return;
                }
                Uri parse;
                try {
                    String linkArg = (String) call.argument("url");
                    if (linkArg != null) {
                        uri = linkArg;
                    }
                    parse = Uri.parse(uri);
                } catch (Exception unused2) {
                    parse = null;
                }
                Collection whatsappHosts = SetsKt.setOf(new String[]{"wa.me", "api.whatsapp.com", "web.whatsapp.com", "chat.whatsapp.com", "whatsapp.com", "www.whatsapp.com"});
                if (parse != null && parse.getUserInfo() == null && ((Intrinsics.areEqual(parse.getScheme(), "https") && (parse.getPort() == -1 || parse.getPort() == 443) && whatsappHosts.contains(parse.getHost())) || (Intrinsics.areEqual(parse.getScheme(), "whatsapp") && Intrinsics.areEqual(parse.getHost(), "send")))) {
                    try {
                        // The BROWSABLE category limits the VIEW intent to activities that accept
                        // links opened from a browser.
                        Intent addCategory = new Intent("android.intent.action.VIEW", parse).addCategory("android.intent.category.BROWSABLE");
                        Activity activity2 = mainActivity;
                        activity2.startActivity(addCategory);
                        Boolean bool3 = Boolean.TRUE;
                        ((MethodReply) result).success(bool3);
                        return;
                    } catch (ActivityNotFoundException unused3) {
                        ((MethodReply) result).error("no_app", "No hay una aplicación para abrir el enlace", null);
                        return;
                    } catch (Exception unused4) {
                        ((MethodReply) result).error("open_failed", "No se pudo abrir WhatsApp", null);
                        return;
                    }
                }
                ((MethodReply) result).error("bad_url", "Enlace no permitido", null);
                return;
            default:
                Intrinsics.checkNotNullParameter(call, "call");
                if (Intrinsics.areEqual(call.method, "print")) {
                    String mac = (String) call.argument("mac");
                    byte[] bytes = (byte[]) call.argument("bytes");
                    // An empty or missing mac, or missing bytes, is rejected up front; an empty
                    // byte array is still accepted.
                    if (mac == null || mac.length() == 0 || bytes == null) {
                        ((MethodReply) result).error("bad_args", "Se requieren mac y bytes", null);
                        return;
                    } else {
                        // A non-daemon thread starts at once with default priority, so this call
                        // returns before printing ends and BluetoothPrintTask answers the reply
                        // later from the UI thread.
                        ThreadsKt.thread(true, false, null, null, -1, new BluetoothPrintTask(mainActivity, mac, bytes, (MethodReply) result));
                        return;
                    }
                }
                ((MethodReply) result).notImplemented();
                return;
        }
    }
}
