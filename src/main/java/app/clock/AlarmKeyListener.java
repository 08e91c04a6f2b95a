package app.clock;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * Key Listener for the time selection keys
 * */
class AlarmKeyListener extends InputListener {
    final ClockGame screen;
    final int index;

    AlarmKeyListener(ClockGame screen, int index) {
        this.screen = screen;
        this.index = index;
    }

    /**
     * Record the touch time and the pressed key
     * @param event user touch keydown/touchdown event
     * @param x x position of object
     * @param y y position of object
     * @param pointer pointer id
     * @param button button id
     * @return pressed key has been handled
     * */
    @Override
    public boolean touchDown(InputEvent event, float x, float y,
                             int pointer, int button) {
        // The press time is stored in keyDownTime on every touch down.
        screen.keyDownTime = System.currentTimeMillis();
        // Maps index 0 to '1', index 1 to '2', and so on.
        screen.lastKeyChar = (char)(index + 49);
        return true;
    }

    /**
     * Execute button function
     * @param event user touch keyup/touchup event
     * @param x x position of object
     * @param y y position of object
     * @param pointer pointer id
     * @param button button id
     * */
    @Override
    public void touchUp(InputEvent event, float x, float y,
                          int pointer, int button) {
        // If lastKeyChar became 'L' between press and release, no time is selected.
        if (screen.lastKeyChar != 'L') screen.selectTime(index);
        // The reset keeps the next release from seeing a stale 'L'.
        screen.lastKeyChar = '0';
    }
}
