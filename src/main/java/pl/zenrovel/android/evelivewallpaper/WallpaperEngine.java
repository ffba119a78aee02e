/*
 * Drives one renderer through the wallpaper engine lifecycle. onCreate opens the shared
 * preferences and onSurfaceCreated makes the RenderScriptGL context. The first onSurfaceChanged
 * builds the renderer through the service, initializes it and binds its root script; later size
 * changes only resize it. Visibility changes bind or unbind the root script, and surface or engine
 * destruction tears down both renderer and context, so the next surface gets a fresh renderer.
 */
package pl.zenrovel.android.evelivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.renderscript.RenderScript;
import android.renderscript.RenderScriptGL;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

class WallpaperEngine extends WallpaperService.Engine {

	final RendererWallpaperService service;
	private RenderScriptGL rs;
	private BaseRenderer renderer;
	private SharedPreferences prefs;
	WallpaperEngine(RendererWallpaperService service) {
		service.super();
		this.service = service;
	}
	private void releaseGraphics() {
		// The root script is unbound while rs is still alive, because unbinding goes through rs;
		// destroying rs first would leave that call on a destroyed context.
		if (renderer != null) {
            renderer.unbindRootScript();
            renderer = null;
        }
        if (rs != null) {
            rs.destroy();
            rs = null;
        }
	}
	@Override
    public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
        // Commands that arrive before the renderer exists, or after it is released, return null.
        return renderer != null ? renderer.handleCommand(action, x, y, z, extras, resultRequested) : null;
    }
    @Override
    public void onCreate(SurfaceHolder sh) {
        super.onCreate(sh);

        setTouchEventsEnabled(true);
        sh.setSizeFromLayout();
        // Fetched here, so the preferences exist before the first onSurfaceChanged hands them to
        // createRenderer.
        prefs = service.getSharedPreferences("pl.zenrovel.android.evelivewallpaper", Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseGraphics();
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset,
                                 float xOffsetStep, float yOffsetStep,
                                 int xPixelOffset, int yPixelOffset) {
        if (renderer != null)
            renderer.setOffsets(xOffset, yOffset, xPixelOffset, yPixelOffset);
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder sh, int format, int w, int h) {
        super.onSurfaceChanged(sh, format, w, h);
        // setSurface runs before the renderer branch, so a new renderer binds its script to a
        // context already sized to w by h.
        if (rs != null) {
            rs.setSurface(sh, w, h);
        }
        if (renderer == null) {
            // The size goes to the constructor the first time and to setSize on every later
            // change.
            renderer = service.createRenderer(w, h, prefs);
            renderer.init(rs, service.getResources(), isPreview());
            renderer.bindRootScript();
		} else {
			renderer.setSize(w, h);
		}
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder sh) {
        super.onSurfaceCreated(sh);
        // A new context is made for each surface; releaseGraphics destroys it when the surface
        // goes.
        rs = new RenderScriptGL(service, Settings.surfaceConfig);
        rs.setPriority(RenderScript.Priority.LOW);
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder sh) {
        super.onSurfaceDestroyed(sh);
        releaseGraphics();
    }

    @Override
    public void onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN reaches the renderer, when one exists. Every other action goes to the
        // default handling.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (renderer != null)
                renderer.onTouch((int) ev.getX(), (int) ev.getY());
        } else
            super.onTouchEvent(ev);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // With no renderer, visibility changes are ignored.
        if (renderer != null) {
        	if(visible)
        		renderer.bindRootScript();
        	else
        		renderer.unbindRootScript();
        }
    }
}
