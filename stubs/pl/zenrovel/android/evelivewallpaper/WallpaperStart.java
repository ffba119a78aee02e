/*
 * The start: does the wallpaper host's part under Robolectric and prints what the stand-in
 * renderer holds, then opens the settings screen as the wallpaper picker does, prints its
 * preferences and saves a picture of it to target/settings.png.
 * Run it with: mvn -B test -Dtest=WallpaperStart
 */
package pl.zenrovel.android.evelivewallpaper;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.FileOutputStream;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperStart {
	/** The host's part: creates the service and its engine, gives it a 1080x1920 surface and shows it. */
	static WallpaperService.Engine startWallpaper(Class<? extends EVEWallpaper> wallpaper) {
		// The engine is never attached as the system would attach it; its callbacks are called
		// directly below, in the host's order of create, surface created, surface changed, then
		// visible.
		WallpaperService.Engine engine = Robolectric.setupService(wallpaper).onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		// A fixed 1080x1920 RGBA_8888 surface, where a real host passes the display's own size and
		// format.
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
		engine.onVisibilityChanged(true);
		return engine;
	}

	@Test
	public void start() throws Exception {
		startWallpaper(EVEWallpaper.class);

		Map<String, Object> surface = RenderScriptRuntime.get(RenderScriptRuntime.lastContext);
		long root = (Long) surface.get("root");
		System.out.println("Wallpaper surface " + surface.get("width") + "x" + surface.get("height") + ", root script " + describe(root));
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

		Context context = RuntimeEnvironment.getApplication();
		Intent service = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName());
		WallpaperInfo wallpaper = new WallpaperInfo(context, context.getPackageManager().queryIntentServices(service, PackageManager.GET_META_DATA).get(0));
		Settings settings = Robolectric.buildActivity(Settings.class, new Intent().setClassName(context, wallpaper.getSettingsActivity())).setup().get();
		System.out.println("Settings: " + settings.getTitle() + " - " + settings.getActionBar().getSubtitle());
		PreferenceScreen screen = settings.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference preference = screen.getPreference(i);
			Object value = preference instanceof CheckBoxPreference ? ((CheckBoxPreference) preference).isChecked() : ((EditTextPreference) preference).getText();
			System.out.println("  " + preference.getTitle() + " (" + preference.getKey() + "): " + value);
		}
		View view = settings.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/settings.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/settings.png (" + picture.getWidth() + "x" + picture.getHeight() + ")");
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
