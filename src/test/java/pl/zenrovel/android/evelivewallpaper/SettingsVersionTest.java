/*
 * Checks the settings migration in WallpaperRenderer's constructors. Stored preferences survive
 * only when livewallpaper_version is 3. Any other value, including no version at all, wipes every
 * preference and records 3. Each case uses its own preferences file, named after the version, so
 * the cases do not affect one another.
 */
package pl.zenrovel.android.evelivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsVersionTest {
	private SharedPreferences prefsWithShip(Integer version) {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("version" + version, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit().putString("livewallpaper_ship", "assets://x/");
		if (version != null)
			editor.putInt("livewallpaper_version", version);
		editor.commit();
		return prefs;
	}

	@Test
	public void anyVersionButThreeClearsEveryPreferenceAndWritesThree() {
		for (Integer version : new Integer[] {null, 2}) {
			SharedPreferences prefs = prefsWithShip(version);
			// The sized constructor is used for the wipe cases and the preferences-only one for
			// the kept case, so both paths run the check.
			new WallpaperRenderer(1080, 1920, prefs);
			assertFalse(prefs.contains("livewallpaper_ship"));
			assertEquals(3, prefs.getInt("livewallpaper_version", 0));
		}

		SharedPreferences prefs = prefsWithShip(3);
		new WallpaperRenderer(prefs);
		assertTrue(prefs.contains("livewallpaper_ship"));
	}
}
