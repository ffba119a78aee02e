/*
 * The start: does the wallpaper host's part under Robolectric and prints what the stand-in
 * renderer holds. Run it with: mvn -B test -Dtest=WallpaperStart
 */
package pl.zenrovel.android.evelivewallpaper;

import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {
	@Test
	public void start() {
		WallpaperService.Engine engine = Robolectric.setupService(EVEWallpaper.class).onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
		engine.onVisibilityChanged(true);

		Map<String, Object> context = RenderScriptRuntime.get(RenderScriptRuntime.lastContext);
		long root = (Long) context.get("root");
		System.out.println("Wallpaper surface " + context.get("width") + "x" + context.get("height") + ", root script " + describe(root));
		Map<Integer, Object> slots = new TreeMap<>();
		RenderScriptRuntime.get(root).forEach((key, value) -> {
			if (key.startsWith("var"))
				slots.put(Integer.valueOf(key.substring(3)), value);
		});
		slots.forEach((slot, value) -> {
			System.out.println("  slot " + slot + ": " + (value instanceof Long ? describe((Long) value) : value));
			if (value instanceof Long && RenderScriptRuntime.get((Long) value).get("kind").toString().startsWith("Program"))
				new TreeMap<>(RenderScriptRuntime.get((Long) value)).forEach((key, bound) -> {
					if (bound instanceof Long)
						System.out.println("      " + key + ": " + describe((Long) bound));
				});
		});
	}

	private static String describe(long id) {
		if (id == 0)
			return "none";
		Map<String, Object> object = RenderScriptRuntime.get(id);
		String text = object.get("kind") + " #" + id;
		if (object.containsKey("resource"))
			text += " (" + object.get("resource") + ")";
		if (object.containsKey("width") && !"Context".equals(object.get("kind")))
			text += " (" + object.get("width") + "x" + object.get("height") + " bitmap)";
		return text;
	}
}
