package app.clock;

import com.badlogic.gdx.Gdx;

import java.util.TimerTask;

/**
 * Task for closing the application
 * */
class ExitTask extends TimerTask {
    final ClockGame screen;

    ExitTask(ClockGame clockGame) {
        screen = clockGame;
    }

    /** Exit application */
    @Override
    public void run() {
        // Runs on the Timer thread and asks libGDX to close the application.
        Gdx.app.exit();
    }
}
