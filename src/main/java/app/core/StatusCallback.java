/*
 * An ApiCall that settles a TaskSource. It passes 4 to the ApiCall constructor. runTask runs
 * handleRun and turns failures into task exceptions. A RemoteException becomes a Status that
 * failStatus wraps in a StatusException. A DeadObjectException is reported the same way and then
 * rethrown to the caller. Any other RuntimeException goes straight to setException. On the normal
 * path the task result is Boolean.FALSE.
 */
package app.core;

import android.os.DeadObjectException;
import android.os.RemoteException;

import api.StatusException;

import com.google.android.gms.common.api.Status;

import common.Feature;

import tasks.TaskSource;

import tracking.ResultTracker;

public final class StatusCallback extends ApiCall {
    public final TaskSource taskSource;

    public StatusCallback(TaskSource taskSource) {
        super(4);
        this.taskSource = taskSource;
    }

    @Override
    public final void failStatus(Status status) {
        this.taskSource.setException(new StatusException(status));
    }

    @Override
    public final void failWith(Exception exc) {
        this.taskSource.setException(exc);
    }

    @Override
    public final Feature[] getRequiredFeatures(ApiConnection apiConnection) {
        // Both feature checks look up the null key in listenerKey. With no entry, they report null
        // required features and false support.
        Object listener = apiConnection.listenerKey.get(null);
        if (listener == null) {
            return null;
        }
        throw new ClassCastException();
    }

    @Override
    public final boolean isFeatureSupported(ApiConnection apiConnection) {
        Object listener = apiConnection.listenerKey.get(null);
        if (listener == null) {
            return false;
        }
        throw new ClassCastException();
    }

    @Override
    public final void onComplete(ResultTracker tracker, boolean flag) {
    }

    @Override
    public final void runTask(ApiConnection apiConnection) throws DeadObjectException {
        try {
            handleRun(apiConnection);
        } catch (DeadObjectException e2) {
            failStatus(ApiCall.toStatus(e2));
            throw e2;
        } catch (RemoteException e3) {
            failStatus(ApiCall.toStatus(e3));
        } catch (RuntimeException e4) {
            this.taskSource.setException(e4);
        }
    }

    public final void handleRun(ApiConnection apiConnection) throws RemoteException {
        // An entry under the null key would be of an unexpected type.
        if (apiConnection.listenerKey.remove(null) != null) {
            throw new ClassCastException();
        }
        this.taskSource.setResult(Boolean.FALSE);
    }
}
