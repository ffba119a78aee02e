/*
 * Supplies the live wallpaper's renderer: each createRenderer call returns a new WallpaperRenderer
 * sized to the given surface and reading the given preferences.
 */
package pl.zenrovel.android.evelivewallpaper;

import android.content.SharedPreferences;

public class EVEWallpaper extends RendererWallpaperService {
	@Override
	protected BaseRenderer createRenderer(int width, int height, SharedPreferences prefs) {
		return new WallpaperRenderer(width, height, prefs);
	}
}
