// Stand-in for play-services-wearable's PutDataMapRequest: only the members this project calls.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataMapRequest {
    private final Uri uri;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(Uri uri) {
        this.uri = uri;
    }

    /** A request for the local item at this path (e.g. "/cronosurfwavedata"). */
    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(Uri.parse("wear://local" + path));
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(uri, dataMap);
    }
}
