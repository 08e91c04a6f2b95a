// Stand-in for play-services-wearable's DataItem: only the member this project calls.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final Uri uri;

    DataItem(Uri uri) {
        this.uri = uri;
    }

    /** wear://local followed by the item's path. */
    public Uri getUri() {
        return uri;
    }
}
