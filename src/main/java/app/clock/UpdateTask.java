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
        screen.updateTempLabel();
        // hourFormat cycles 0, 1, 2, so the screen-on flag is released every third run, and only
        // when alarmTicks is zero.
        if (++screen.hourFormat > 2) {
            screen.hourFormat = 0;
            if (screen.alarmTicks == 0) ClockGame.getPlatform().setKeepScreenOn(false);
        }
    }
}
