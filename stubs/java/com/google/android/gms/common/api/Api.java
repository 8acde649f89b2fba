// Stand-in for com.google.android.gms.common.api.Api (play-services-base, not on the class path).
package com.google.android.gms.common.api;

/**
 * Names a service a {@link GoogleApiClient} is built for.
 */
public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
