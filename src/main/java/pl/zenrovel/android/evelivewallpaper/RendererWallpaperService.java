/*
 * Wallpaper service whose subclasses supply the renderer. Each engine it creates calls
 * createRenderer once its surface first reports a size.
 */
package pl.zenrovel.android.evelivewallpaper;

import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;

public abstract class RendererWallpaperService extends WallpaperService {

	public RendererWallpaperService() {
		super();
	}

	protected abstract BaseRenderer createRenderer(int w,int h, SharedPreferences s);
	
	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine(this);
	}

}
