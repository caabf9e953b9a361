package runnables;

import app.evbetor.NfcWriter;

/**
 * Ends a write that found no tag in 45 s. The cancel flag makes a tag that comes later ignored.
 */
public final class TimeoutRunnable implements Runnable {
    public final NfcWriter writer;

    public TimeoutRunnable(NfcWriter writer) {
        this.writer = writer;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The flag is set before finish so that a tag coming later is dropped, not written.
        this.writer.cancelFlag.set(true);
        this.writer.finish("Se agotó el tiempo. Acerca la etiqueta y vuelve a intentarlo.", false);
    }
}
