// Stand-in for com.google.firebase.iid.InstanceIdResult (firebase-iid, needs Play services and Google's servers).
package com.google.firebase.iid;

/**
 * The answer of {@link FirebaseInstanceId#getInstanceId()}.
 */
public interface InstanceIdResult {

    /**
     * The token the server addresses this installation's push messages to.
     */
    String getToken();
}
