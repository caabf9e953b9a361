package app.core;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import common.Feature;

import tracking.ResultTracker;

/**
 * A call that runs on an ApiConnection and reports its outcome.
 */
public abstract class ApiCall {
    public final int type;

    public ApiCall(int type) {
        this.type = type;
    }

    /**
     * The status of a call that failed with a RemoteException, naming its class and message.
     */
    public static Status toStatus(RemoteException e) {
        // The message reads "<simple class name>: <localized message>", so new
        // RemoteException("gone") gives "RemoteException: gone", and a null message ends in
        // "null".
        return new Status(19, e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
    }

    public abstract void failStatus(Status status);

    public abstract void failWith(Exception exc);

    public abstract Feature[] getRequiredFeatures(ApiConnection apiConnection);

    public abstract boolean isFeatureSupported(ApiConnection apiConnection);

    public abstract void onComplete(ResultTracker tracker, boolean flag);

    public abstract void runTask(ApiConnection apiConnection) throws DeadObjectException;
}
