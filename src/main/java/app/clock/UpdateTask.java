package app.clock;

import java.util.TimerTask;

/**
 * Periodic task updating the temperature label and releasing the keep-screen-on flag
 * */
class UpdateTask extends TimerTask {
    final ClockGame screen;

    UpdateTask(ClockGame clockGame) {
        screen = clockGame;
    }

    @Override
    public void run() {
        screen.updateWeatherLabel();
        // updateCount cycles 0, 1, 2, so the screen-on flag is released every third run, and only
        // when screenOnSecondsLeft is zero.
        if (++screen.updateCount > 2) {
            screen.updateCount = 0;
            if (screen.screenOnSecondsLeft == 0) ClockGame.getPlatform().setKeepScreenOn(false);
        }
    }
}
