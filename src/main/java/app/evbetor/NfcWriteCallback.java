/*
 * A reader-mode callback that writes one NDEF message to the first tag the adapter reports and
 * turns the outcome into a pair of a success flag and a Spanish user message. A tag that already
 * supports NDEF is checked for writability and capacity, written, then read back and compared byte
 * for byte. A tag that only supports formatting is formatted with the message directly. Whatever
 * the outcome, the pair is posted to the writer's handler as a ResultPoster tagged with this
 * session id, which decides there whether the result still applies.
 */
package app.evbetor;

import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Pair;

public final class NfcWriteCallback implements NfcAdapter.ReaderCallback {
    /**
     * The same AtomicBoolean is stored as the writer's cancelFlag for this session, so a cancel
     * that sets it true also makes later discoveries do nothing.
     */
    public final AtomicBoolean done;
    public final NfcWriter writer;
    public final NdefMessage message;
    public final int sessionId;
    public final NfcAdapter adapter;

    public NfcWriteCallback(AtomicBoolean atomicBoolean, NfcWriter nfcWriter, NdefMessage ndefMessage, int sessionId, NfcAdapter nfcAdapter) {
        this.done = atomicBoolean;
        this.writer = nfcWriter;
        this.message = ndefMessage;
        this.sessionId = sessionId;
        this.adapter = nfcAdapter;
    }

    @Override // android.nfc.NfcAdapter.ReaderCallback
    public final void onTagDiscovered(Tag tag) {
        Pair createWriteResult;
        // Only the first discovered tag is handled.
        if (this.done.compareAndSet(false, true)) {
            Intrinsics.checkNotNull(tag);
            NdefMessage ndefMessage = this.message;
            try {
                Ndef ndef = Ndef.get(tag);
                if (ndef != null) {
                    try {
                        ndef.connect();
                        if (!ndef.isWritable()) {
                            createWriteResult = new Pair((Object) false, "La etiqueta está bloqueada o es de solo lectura. Usa otra etiqueta.");
                        } else if (ndef.getMaxSize() < ndefMessage.toByteArray().length) {
                            createWriteResult = new Pair((Object) false, "La etiqueta no tiene espacio suficiente para este enlace.");
                        } else {
                            ndef.writeNdefMessage(ndefMessage);
                            // Reading back after the write catches data that did not stick. A null
                            // read or any byte difference is reported as a verification failure.
                            NdefMessage ndefMessage2 = ndef.getNdefMessage();
                            if (ndefMessage2 == null || !Arrays.equals(ndefMessage2.toByteArray(), ndefMessage.toByteArray())) {
                                createWriteResult = new Pair((Object) false, "No se pudo verificar el enlace. Acerca de nuevo la etiqueta y reintenta.");
                            } else {
                                createWriteResult = new Pair((Object) true, "Etiqueta NFC programada con la URL seleccionada. Retira la etiqueta del teléfono.");
                            }
                        }
                    } finally {
                        // Close runs on every path, and its own failure is swallowed so it cannot
                        // replace the result or the exception from the try.
                        try {
                            ndef.close();
                        } catch (Exception unused) {
                        }
                    }
                } else {
                    NdefFormatable ndefFormatable = NdefFormatable.get(tag);
                    if (ndefFormatable == null) {
                        createWriteResult = new Pair((Object) false, "Esta etiqueta no es compatible con enlaces NFC NDEF.");
                    } else {
                        try {
                            ndefFormatable.connect();
                            // Formatting writes the message as part of the format, and this path
                            // does no readback.
                            ndefFormatable.format(ndefMessage);
                        } finally {
                            try {
                                ndefFormatable.close();
                            } catch (Exception unused2) {
                            }
                        }
                        createWriteResult = new Pair((Object) true, "Etiqueta NFC programada con la URL seleccionada. Retira la etiqueta del teléfono.");
                    }
                }
            } catch (TagLostException unused3) {
                createWriteResult = new Pair((Object) false, "La etiqueta se alejó demasiado pronto. Mantenla cerca hasta terminar y vuelve a intentarlo.");
            } catch (Exception unused4) {
                createWriteResult = new Pair((Object) false, "No se pudo escribir la etiqueta. Comprueba que sea compatible y permita escritura.");
            }
            // The result is posted even when the write failed; completion runs on the handler's
            // thread rather than in this callback.
            this.writer.handler.post(new ResultPoster(this.sessionId, this.writer, this.adapter, tag, createWriteResult));
        }
    }
}
