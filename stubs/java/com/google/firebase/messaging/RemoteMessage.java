// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging, needs Play services).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A push message, read from the extras of the intent that delivered it: "from" is the sender, every other string
 * extra outside the "google." and "gcm." namespaces is a data entry.
 */
public class RemoteMessage {

    private final String mFrom;
    private final Map<String, String> mData;

    public RemoteMessage(Bundle extras) {
        Map<String, String> data = new HashMap<>();
        String from = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if ("from".equals(key)) {
                    from = value != null ? value.toString() : null;
                } else if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                    data.put(key, (String) value);
                }
            }
        }
        mFrom = from;
        mData = Collections.unmodifiableMap(data);
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
