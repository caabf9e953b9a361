package app.evbetor;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import messaging.MethodReply;

import runnables.TimeoutRunnable;

/**
 * Holds the state of the NFC write in flight. All of it is used on the main thread.
 */
public final class NfcWriter {
    public final Activity activity;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TimeoutRunnable timeoutTask = new TimeoutRunnable(this);
    // The write call's reply while a write is in flight, else null.
    public MethodReply reply;
    // The cancel flag of the current session, shared with its NfcWriteCallback.
    public AtomicBoolean cancelFlag = new AtomicBoolean(false);
    public int sessionCounter;

    public NfcWriter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Ends the write in flight: stops the timeout, leaves reader mode and answers the held write
     * call once with {"ok": success, "message": message}.
     */
    public final void finish(String message, boolean success) {
        // The timeout is removed first so that it cannot run after this write has already ended.
        this.handler.removeCallbacks(this.timeoutTask);
        // Leaving reader mode may throw. Any failure is swallowed so that the held call is still
        // answered.
        try {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this.activity);
            if (adapter != null) {
                adapter.disableReaderMode(this.activity);
            }
        } catch (Exception unused) {
        }
        MethodReply reply = this.reply;
        if (reply != null) {
            // Clearing reply before answering makes a later finish, from the timeout or a cancel,
            // a no-op. The call is answered at most once.
            this.reply = null;
            reply.success(MapsKt.mapOf(new Pair("ok", success), new Pair("message", message)));
        }
    }
}
