/*
 * Checks app.core classes under Robolectric, reading what the tests expect: how LifecycleFragment
 * saves its callbacks, how ObjectPool's two constructors fill items and size, and how
 * StatusCallback turns a connection's listener map or a failed Status into the outcome of a
 * TaskSource. Each test builds its own objects, so no state is shared between them.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.RemoteException;

import api.StatusException;

import com.google.android.gms.common.api.internal.LifecycleCallback;

import common.ItemFactory;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tasks.TaskSource;

@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {
    @Test
    public void lifecycleFragmentSavesOneBundlePerCallback() {
        LifecycleFragment fragment = new LifecycleFragment();
        fragment.callbacks.put("a", new LifecycleCallback());
        fragment.callbacks.put("b", new LifecycleCallback());
        Bundle saved = new Bundle();
        // Each callback key becomes a key of the saved bundle that holds a nested bundle, so keys
        // a and b give exactly {a, b}.
        fragment.onSaveInstanceState(saved);
        assertEquals(Set.of("a", "b"), saved.keySet());
        assertNotNull(saved.getBundle("a"));
        assertNotNull(saved.getBundle("b"));
        // A null callback under c makes saving throw rather than skip it, so the fragment's map
        // must hold no null value when state is saved.
        fragment.callbacks.put("c", null);
        assertThrows(NullPointerException.class, () -> fragment.onSaveInstanceState(new Bundle()));
    }

    @Test
    public void objectPoolMakesMaxSizeSlotsOrWrapsAFactory() {
        // With only a max size, items is an Object array of that many slots; with a factory, items
        // is the factory itself and the size is kept in size.
        assertEquals(3, ((Object[]) new ObjectPool(3).items).length);
        ItemFactory factory = new ItemFactory() {
        };
        ObjectPool pool = new ObjectPool(factory, 5);
        assertSame(factory, pool.items);
        assertEquals(5, pool.size);
        // A max size of zero and a null factory are both refused at construction.
        assertThrows(IllegalArgumentException.class, () -> new ObjectPool(0));
        assertThrows(NullPointerException.class, () -> new ObjectPool(null, 5));
    }

    @Test
    public void runTaskAnswersFalseWithNothingRegisteredUnderTheNullKey() throws Exception {
        TaskSource task = new TaskSource();
        // An empty listener map has nothing under the null key, and runTask then answers false
        // with no exception.
        new StatusCallback(task).runTask(new ApiConnection());
        assertEquals(Boolean.FALSE, task.result);
        assertNull(task.exception);

        TaskSource failing = new TaskSource();
        ApiConnection connection = new ApiConnection();
        // A plain Object under the null key makes the cast in runTask fail, and the
        // ClassCastException reaches the task as its exception, leaving result null.
        connection.listenerKey.put(null, new Object());
        new StatusCallback(failing).runTask(connection);
        assertNull(failing.result);
        assertTrue(failing.exception instanceof ClassCastException);
    }

    @Test
    public void aRemoteFailureReachesTheTaskAsAStatusException() {
        TaskSource task = new TaskSource();
        // toStatus gives code 19 and message "RemoteException: gone"; the StatusException stub
        // puts the code in front, so the message is "19: RemoteException: gone", which contains
        // the checked text.
        new StatusCallback(task).failStatus(ApiCall.toStatus(new RemoteException("gone")));
        StatusException failure = (StatusException) task.exception;
        assertTrue(failure.getMessage(), failure.getMessage().contains("RemoteException: gone"));
    }
}
