/*
 * Publishes the current ClockGame.colorIndex as a data item under the path /cronosurfwavedata
 * through the Wearable Data Layer, where connected devices can read it. Each run rebuilds the
 * request from the current value, so only the latest color index is sent.
 */
package com.privetro.cronosurf.android;

import app.clock.ClockGame;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

class PublishWaveDataTask implements Runnable {
    final AndroidLauncher.PlatformBridge bridge;

    PublishWaveDataTask(AndroidLauncher.PlatformBridge parent) {
        bridge = parent;
    }

    @Override
    public void run() {
        PutDataMapRequest req = PutDataMapRequest.create("/cronosurfwavedata");
        DataMap map = req.getDataMap();
        map.putInt("currPresetColorIdx", ClockGame.colorIndex);

        Wearable
            .getDataClient(bridge.context)
            .putDataItem(req.asPutDataRequest());
    }
}
