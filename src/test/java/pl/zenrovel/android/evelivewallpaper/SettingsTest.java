/*
 * Drives the Settings activity under Robolectric and checks two things. First, its preference list
 * and the EVERenderscriptView preview it places first in the list's parent layout. Second, that
 * changing each preference reaches both the preview and a wallpaper engine running alongside it.
 * The two renderers are told apart by the context ids that the RenderScriptRuntime shadow handed
 * out as each was created.
 */
package pl.zenrovel.android.evelivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void settingsScreenShowsPreferencesAndALivePreview() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// setup() creates the preview's context, so lastContext read right after it is the
		// preview's.
		long context = RenderScriptRuntime.lastContext;

		assertEquals(settings.getString(R.string.settings_description), settings.getActionBar().getSubtitle());
		PreferenceScreen screen = settings.getPreferenceScreen();
		List<String> keys = new ArrayList<>();
		for (int i = 0; i < screen.getPreferenceCount(); i++)
			keys.add(screen.getPreference(i).getKey());
		assertEquals(List.of("livewallpaper_ship", "livewallpaper_background", "livewallpaper_fps", "livewallpaper_bghd", "livewallpaper_rotate"), keys);
		// The preview's scene matches the 2 in var27 of a normal wallpaper start.
		assertEquals(2, WallpaperTest.slots(context).get("var27"));

		ViewGroup layout = (ViewGroup) settings.getListView().getParent();
		EVERenderscriptView preview = (EVERenderscriptView) layout.getChildAt(0);
		// The preview returns true for a touch down and false for a move.
		assertTrue(preview.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0)));
		assertFalse(preview.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 20, 0)));
		// Removing the preview from its layout destroys its context. Adding it back builds a new
		// context with a freshly loaded scene, so the view's renderer lives only while the view is
		// in the layout.
		layout.removeView(preview);
		assertEquals(true, RenderScriptRuntime.get(context).get("destroyed"));
		layout.addView(preview, 0);
		assertNotEquals(context, RenderScriptRuntime.lastContext);
		assertEquals(2, WallpaperTest.slots(RenderScriptRuntime.lastContext).get("var27"));
	}

	@Test
	public void everyPreferenceReachesThePreviewAndTheRunningWallpaper() throws Exception {
		WallpaperService.Engine engine = WallpaperStart.startWallpaper(EVEWallpaper.class);
		long wallpaper = RenderScriptRuntime.lastContext;
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		long preview = RenderScriptRuntime.lastContext;
		// The preview's default sky program is kept so the loop below can show that the background
		// package replaced it.
		Object sky = WallpaperTest.slots(preview).get("var5");

		((CheckBoxPreference) settings.findPreference("livewallpaper_fps")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("livewallpaper_bghd")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("livewallpaper_rotate")).setChecked(false);
		((EditTextPreference) settings.findPreference("livewallpaper_ship")).setText(PackageTest.zip(
				"info.json", PackageTest.shipInfo("Ship", "{file: 'var:EnvMap1', isCube: true}"), "ship.a3d", PackageTest.asset("ships/logo/logo.a3d")));
		((EditTextPreference) settings.findPreference("livewallpaper_background")).setText(PackageTest.skyZip());

		// Every change must show up in both contexts, the running wallpaper's and the preview's,
		// with the same slot values. The texture check compares texture 0 of the var6 and var12
		// programs, the pair that WallpaperTest finds sharing the environment cube.
		for (long context : new long[] {wallpaper, preview}) {
			Map<String, Object> slots = WallpaperTest.slots(context);
			assertEquals(1, slots.get("var30"));
			assertEquals(true, slots.get("var31"));
			assertEquals(0, slots.get("var29"));
			assertEquals(0.25f, slots.get("var37"));
			assertNotEquals(sky, slots.get("var5"));
			assertEquals(WallpaperTest.texture(slots.get("var6")), WallpaperTest.texture(slots.get("var12")));
		}
		// Destroys the engine so its context is unbound and destroyed before other tests run.
		engine.onDestroy();
	}
}
