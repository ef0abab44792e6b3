package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this Android 16 class in a method signature, and
 * SDK 35 lacks it: without this empty class, the first getWallpaper() fails with
 * NoClassDefFoundError under Robolectric. Only the class's presence is needed.
 */
public final class WallpaperDescription {
}
