// Stand-in for play-services-wearable's DataItem: only the member this project calls; its DataMap
// is read through DataMapItem.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final Uri uri;
    final DataMap dataMap;

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    /** wear://local followed by the item's path. */
    public Uri getUri() {
        return uri;
    }
}
