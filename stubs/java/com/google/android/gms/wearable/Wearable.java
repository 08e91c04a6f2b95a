// Stand-in for play-services-wearable's Wearable: only the member this project calls.
package com.google.android.gms.wearable;

import android.content.Context;

public final class Wearable {
    private static final DataClient DATA_CLIENT = new DataClient();

    private Wearable() {
    }

    /** The data client; one data layer per process, whatever the context. */
    public static DataClient getDataClient(Context context) {
        return DATA_CLIENT;
    }
}
