// Stand-in for play-services-wearable's PutDataRequest: the item to put, with its DataMap, as
// DataClient.putDataItem takes it. The project calls none of its members.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {
    final Uri uri;
    final DataMap dataMap;

    PutDataRequest(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }
}
