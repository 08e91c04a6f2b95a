package app.clock;

import java.util.TimerTask;

/**
 * Task counting down the keep-screen-on period and releasing it when it runs out
 * */
class ScreenOnTimeoutTask extends TimerTask {
    final ClockGame screen;

    ScreenOnTimeoutTask(ClockGame clockGame) {
        screen = clockGame;
    }

    /** End screen timeout */
    @Override
    public void run() {
        // Counts screenOnSecondsLeft down once per run. Cancelling screenOnTimer stops every task scheduled on
        // it, not only this one.
        if (--screen.screenOnSecondsLeft <= 0) {
            screen.screenOnTimer.cancel();
            ClockGame.getPlatform().setKeepScreenOn(false);
        }
    }
}
