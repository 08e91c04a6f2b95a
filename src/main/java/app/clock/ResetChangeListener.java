package app.clock;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * Listener for resetting the page offset
 * */
class ResetChangeListener extends ChangeListener {
    final ClockGame screen;

    ResetChangeListener(ClockGame screen) {
        this.screen = screen;
    }

    /** Return to the first page */
    @Override
    public void changed(ChangeEvent event, Actor actor) {
        // Any change event on the attached actor returns to page zero.
        screen.pageOffset = 0;
    }
}
