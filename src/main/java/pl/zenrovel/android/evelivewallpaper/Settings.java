/*
 * Preference screen backed by the shared preferences file the renderer reads. It also holds static
 * rendering settings used when creating the GL surface and texture allocations.
 */
package pl.zenrovel.android.evelivewallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.renderscript.Allocation;
import android.renderscript.RenderScriptGL;

public class Settings extends PreferenceActivity {
	final static public Allocation.MipmapControl mipmapControl = Allocation.MipmapControl.MIPMAP_FULL;
	final static public RenderScriptGL.SurfaceConfig surfaceConfig;

	static {
		surfaceConfig = new RenderScriptGL.SurfaceConfig();
		// Depth, alpha and samples each take a minimum and a preferred value. Here that means at
		// least one depth bit and one alpha bit, and one sample per pixel at quality 0.5.
		surfaceConfig.setDepth(1, 1);
		surfaceConfig.setSamples(1, 1, 0.5f);
		surfaceConfig.setAlpha(1, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("pl.zenrovel.android.evelivewallpaper");
		addPreferencesFromResource(R.xml.settings);
		setContentView(R.layout.settings);
	    getActionBar().setSubtitle(R.string.settings_description);
	}
}
