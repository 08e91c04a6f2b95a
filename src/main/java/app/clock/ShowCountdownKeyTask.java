package app.clock;

import java.util.TimerTask;

/**
 * Task for showing a bottom button and the duration label again
 * */
class ShowCountdownKeyTask extends TimerTask {
    final ClockGame screen;
    final int index;

    ShowCountdownKeyTask(ClockGame clockGame, int index) {
        screen = clockGame;
        this.index = index;
    }

    @Override
    public void run() {
        // Called on the Timer thread, and index must lie within countdownKeys.
        screen.countdownKeys[index].setVisible(true);
        ClockGame.durationLabel.setVisible(true);
    }
}
