// Stand-in for com.google.android.gms.common.api.PendingResult (play-services-base, not on the class path).
package com.google.android.gms.common.api;

/**
 * A result that is handed to a callback once it is there.
 */
public abstract class PendingResult<R extends Result> {

    /**
     * The callback is called on the main thread with the result.
     */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
