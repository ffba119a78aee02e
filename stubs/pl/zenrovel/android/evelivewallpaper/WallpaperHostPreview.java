/*
 * Stand-in for the wallpaper host's preview flag. WallpaperService.Engine.isPreview() reads a
 * wrapper that only the system attaches; this answers it from a flag that the host driver sets.
 */
package pl.zenrovel.android.evelivewallpaper;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class WallpaperHostPreview {
	/**
	 * One flag shared by every engine, unlike the platform's per-engine preview state.
	 */
	public static boolean preview = false;

	@Implementation
	protected boolean isPreview() {
		return preview;
	}
}
