// Stand-in for play-services-wearable's DataEvent: only the member this project calls. Every
// event of this stand-in is a change of the item (the real TYPE_CHANGED).
package com.google.android.gms.wearable;

public class DataEvent {
    private final DataItem item;

    DataEvent(DataItem item) {
        this.item = item;
    }

    public DataItem getDataItem() {
        return item;
    }
}
