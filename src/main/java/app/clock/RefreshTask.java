package app.clock;

import java.util.TimerTask;

/**
 * Task for triggering a refresh on the platform
 * */
class RefreshTask extends TimerTask {
    final ClockGame screen;

    RefreshTask(ClockGame clockGame) {
        screen = clockGame;
    }

    @Override
    public void run() {
        // Runs on the Timer thread, not on the libGDX render thread.
        ClockGame.getPlatform().refresh();
    }
}
