// Stand-in for play-services-wearable's DataClient (the watch data layer, a device link): only
// the members this project calls. A put item, with its DataMap, is kept in a process-wide store keyed by its uri and
// handed at once, on the caller's thread, to every registered listener as a data event, as the
// real layer does for local items. The real calls return Tasks; the callers here ignore them.
package com.google.android.gms.wearable;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataClient {
    private final Map<String, DataItem> items = new HashMap<>();
    private final List<OnDataChangedListener> listeners = new ArrayList<>();

    DataClient() {
    }

    public synchronized void addListener(OnDataChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(OnDataChangedListener listener) {
        listeners.remove(listener);
    }

    public void putDataItem(PutDataRequest request) {
        Uri uri = request.uri;
        DataItem item = new DataItem(uri, request.dataMap);
        List<OnDataChangedListener> targets;
        synchronized (this) {
            items.put(uri.toString(), item);
            targets = new ArrayList<>(listeners);
        }
        for (OnDataChangedListener listener : targets) {
            listener.onDataChanged(new DataEventBuffer(Collections.singletonList(new DataEvent(item))));
        }
    }

    public interface OnDataChangedListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }
}
