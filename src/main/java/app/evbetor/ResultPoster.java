/*
 * A Runnable posted by NfcWriteCallback that applies one tag-write result on the writer's handler
 * thread, and only for the session that is still current.
 */
package app.evbetor;

import android.nfc.NfcAdapter;
import android.nfc.Tag;

import kotlin.Pair;

public final class ResultPoster implements Runnable {
    public final int sessionId;
    public final NfcWriter writer;
    public final NfcAdapter adapter;
    public final Tag tag;
    public final Pair result;

    public ResultPoster(int sessionId, NfcWriter nfcWriter, NfcAdapter nfcAdapter, Tag tag, Pair result) {
        this.sessionId = sessionId;
        this.writer = nfcWriter;
        this.adapter = nfcAdapter;
        this.tag = tag;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Results from an older write session are dropped.
        if (this.sessionId == this.writer.sessionCounter) {
            try {
                // Asks the adapter to ignore this tag for 1000 ms, so it is not rediscovered right
                // away. A failure here is swallowed, and the result is still delivered.
                this.adapter.ignore(this.tag, 1000, null, this.writer.handler);
            } catch (Exception unused) {
            }
            // The pair's first element is the success flag and its second the user message, both
            // passed to finish.
            boolean success = ((Boolean) this.result.getFirst()).booleanValue();
            this.writer.finish((String) this.result.getSecond(), success);
        }
    }
}
