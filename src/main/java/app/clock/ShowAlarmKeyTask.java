package app.clock;

import java.util.TimerTask;

/**
 * Task for showing an hour button and the hour label again
 * */
class ShowAlarmKeyTask extends TimerTask {
    final ClockGame screen;
    final int index;

    ShowAlarmKeyTask(ClockGame clockGame, int index) {
        screen = clockGame;
        this.index = index;
    }

    @Override
    public void run() {
        // Called on the Timer thread, and index must lie within alarmKeys.
        screen.alarmKeys[index].setVisible(true);
        ClockGame.hourLabel.setVisible(true);
    }
}
