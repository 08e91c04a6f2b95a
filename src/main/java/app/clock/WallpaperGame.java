/*
 * Starts the libGDX game with continuous rendering turned on and shows a ClockWallpaper screen.
 */
package app.clock;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

public class WallpaperGame extends Game {
    @Override
    public void create() {
        Gdx.graphics.setContinuousRendering(true);
        setScreen(new ClockWallpaper());
    }
}
