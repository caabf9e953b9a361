/*
 * A platform Fragment that holds a keyed map of LifecycleCallback objects and visits them on each
 * lifecycle event it overrides: create, start, resume, stop, destroy, activity result, state save
 * and dump. Every override calls the superclass first and then walks the values of the shared
 * callbacks map. Saved instance state is organised by callback key, with each key owning one
 * nested Bundle in the fragment's outgoing state.
 */
package app.core;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.google.android.gms.common.api.internal.LifecycleCallback;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public final class LifecycleFragment extends Fragment implements LifecycleHost {
    /**
     * The string key also names that callback's nested Bundle in saved state. The map is wrapped
     * with Collections.synchronizedMap, so single get and put calls from different threads are
     * serialized.
     */
    public final Map<String, LifecycleCallback> callbacks = Collections.synchronizedMap(new ArrayMap());

    static {
        new WeakHashMap();
    }

    @Override // android.app.Fragment
    public final void dump(String str, FileDescriptor fileDescriptor, PrintWriter printWriter, String[] strArr) {
        super.dump(str, fileDescriptor, printWriter, strArr);
        Iterator<LifecycleCallback> it = this.callbacks.values().iterator();
        while (it.hasNext()) {
            it.next().getClass();
        }
    }

    @Override // android.app.Fragment
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Iterator<LifecycleCallback> it = this.callbacks.values().iterator();
        while (it.hasNext()) {
            it.next().getClass();
        }
    }

    @Override // android.app.Fragment
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        for (Map.Entry<String, LifecycleCallback> entry : this.callbacks.entrySet()) {
            LifecycleCallback value = entry.getValue();
            // A saved bundle exists only when the fragment is being recreated; on first creation
            // bundle is null and no per-key lookup happens.
            if (bundle != null) {
                bundle.getBundle(entry.getKey());
            }
            value.getClass();
        }
    }

    @Override // android.app.Fragment
    public final void onDestroy() {
        super.onDestroy();
        Iterator<LifecycleCallback> it = this.callbacks.values().iterator();
        while (it.hasNext()) {
            it.next().getClass();
        }
    }

    @Override // android.app.Fragment
    public final void onResume() {
        super.onResume();
        Iterator<LifecycleCallback> it = this.callbacks.values().iterator();
        while (it.hasNext()) {
            it.next().getClass();
        }
    }

    @Override // android.app.Fragment
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // A null bundle skips the loop. Otherwise each key gets a fresh empty Bundle stored under
        // its own name, so a later onCreate finds one nested Bundle per registered key.
        if (bundle != null) {
            for (Map.Entry<String, LifecycleCallback> entry : this.callbacks.entrySet()) {
                Bundle bundle2 = new Bundle();
                entry.getValue().getClass();
                bundle.putBundle(entry.getKey(), bundle2);
            }
        }
    }

    @Override // android.app.Fragment
    public final void onStart() {
        super.onStart();
        Iterator<LifecycleCallback> it = this.callbacks.values().iterator();
        while (it.hasNext()) {
            it.next().getClass();
        }
    }

    @Override // android.app.Fragment
    public final void onStop() {
        super.onStop();
        Iterator<LifecycleCallback> it = this.callbacks.values().iterator();
        while (it.hasNext()) {
            it.next().getClass();
        }
    }
}
