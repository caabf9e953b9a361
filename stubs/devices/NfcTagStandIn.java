// Stand-in for an NFC tag held to the tablet: the tag's side of Android's INfcTag service, for
// Robolectric, whose NFC adapter has no tags of its own. An NDEF tag with a max size, writable
// or read-only, or a blank tag that can be formatted; it keeps what is written and reads it back
// until it is taken away.
package devices;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

public class NfcTagStandIn extends INfcTag.Default {
    private static final int SUCCESS = 0;
    private static final int ERROR_IO = -1;
    public final boolean writable;
    public final int maxSize;
    public final Tag tag;
    public boolean ndef;
    public boolean present = true;
    public NdefMessage content;

    /**
     * A tag of one technology, TagTechnology.NDEF or NDEF_FORMATABLE (blank); any other is
     * neither.
     */
    public NfcTagStandIn(int tech, int maxSize, boolean writable) {
        this.writable = writable;
        this.maxSize = maxSize;
        this.ndef = tech == TagTechnology.NDEF;
        Bundle extras = new Bundle();
        extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
        extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
        this.tag = new Tag(new byte[]{4, 1, 2, 3}, new int[]{tech}, new Bundle[]{extras}, 1, 1L, this);
        // Robolectric's connect() sets no technology on the tag, so the tag comes connected.
        this.tag.setConnectedTechnology(tech);
    }

    /** Takes the tag away from the reader. */
    public void remove() {
        this.present = false;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        // Every cookie counts as current here, so this Tag never goes stale as a real one can.
        return true;
    }

    @Override
    public boolean isPresent(int handle) {
        return present;
    }

    @Override
    public boolean isNdef(int handle) {
        return ndef;
    }

    @Override
    public int ndefWrite(int handle, NdefMessage message) {
        if (!present || !writable || message.toByteArray().length > maxSize) {
            return ERROR_IO;
        }
        content = message;
        return SUCCESS;
    }

    @Override
    public NdefMessage ndefRead(int handle) {
        return present ? content : null;
    }

    @Override
    public int formatNdef(int handle, byte[] key) {
        // The key is ignored.
        if (!present) {
            return ERROR_IO;
        }
        ndef = true;
        return SUCCESS;
    }
}
