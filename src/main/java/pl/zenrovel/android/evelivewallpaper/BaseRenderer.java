/*
 * Base for wallpaper renderers that own a root script on a RenderScriptGL context. The constructor
 * stores the size and preferences. init attaches the context and builds the script through
 * createRootScript, and the engine then binds or unbinds that script as the surface and visibility
 * change. Subclasses supply touch handling and preference-change handling.
 */
package pl.zenrovel.android.evelivewallpaper;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.renderscript.RenderScriptGL;
import android.renderscript.ScriptC;

public abstract class BaseRenderer implements SharedPreferences.OnSharedPreferenceChangeListener {
	protected Resources resources;
	protected RenderScriptGL rs;
	protected ScriptC rootScript;
	protected SharedPreferences prefs;
	protected boolean preview;
	protected int width;
	protected int height;
	public BaseRenderer(int w, int h, SharedPreferences s) {
		width = w;
		height = h;
		prefs = s;
		// A stored version other than 3, including none (read as 0), wipes every preference and
		// then records 3. The listener is registered only after this commit, so the wipe does not
		// reach it.
		if(prefs.getInt("livewallpaper_version", 0) != 3) {
			prefs.edit().clear().putInt("livewallpaper_version", 3).commit();
		}
		prefs.registerOnSharedPreferenceChangeListener(this);
	}
	public Bundle handleCommand(String action, int x, int y, int z,
			Bundle extras, boolean resultRequested) {
		return null;
	}

	public void setOffsets(float x, float y, int xPix, int yPix) {
	}

	public abstract void onTouch(int x, int y);
	/**
	 * The fields are set before createRootScript runs, so subclasses can read rs, resources and
	 * preview inside it. bindRootScript and unbindRootScript need rs, so init must come first.
	 */
	public void init(RenderScriptGL rs,Resources res, boolean preview) {
		this.rs = rs;
		this.resources = res;
		this.preview = preview;
		rootScript = createRootScript();
	}
	
	protected abstract ScriptC createRootScript();
	
	public void setSize(int w, int h) {
		width = w;
		height = h;
	}
	public void unbindRootScript() {
		rs.bindRootScript(null);
	}
	public void bindRootScript() {
		rs.bindRootScript(rootScript);
	}
}
