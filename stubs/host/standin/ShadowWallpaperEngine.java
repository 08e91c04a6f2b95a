package standin;

import android.service.wallpaper.WallpaperService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the wallpaper host's engine connection: Robolectric attaches no host to a wallpaper
 * engine, so isPreview() answers from this flag (false: the wallpaper is set, not previewed).
 */
@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
    public static boolean preview;

    @Implementation
    protected boolean isPreview() {
        return preview;
    }
}
