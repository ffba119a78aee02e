/*
 * Starts the wallpaper service engine under Robolectric and checks two things: the scene it
 * builds, and how its lifecycle callbacks bind, unbind and rebuild the root script. Both are read
 * back from the RenderScriptRuntime shadow by context id. TouchWallpaper swaps in a renderer that
 * only records touches, so a test can see which events reach the renderer.
 */
package pl.zenrovel.android.evelivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	/**
	 * Static and never cleared, so its assertions hold only while lifecycleBindsUnbindsAndRebuilds
	 * is the only test that adds touches.
	 */
	static final List<String> touches = new ArrayList<>();

	/** The wallpaper with a renderer that records the touches it is given. */
	public static class TouchWallpaper extends EVEWallpaper {
		@Override
		protected BaseRenderer createRenderer(int width, int height, SharedPreferences prefs) {
			return new WallpaperRenderer(width, height, prefs) {
				@Override
				public void onTouch(int x, int y) {
					// Coordinates arrive as ints, so a touch at 10.7, 20.2 is recorded as 10,20.
					touches.add(x + "," + y);
				}
			};
		}
	}

	static Map<String, Object> slots(long context) {
		// Follows the context's root entry to the bound script's own slots. When no root is bound
		// the entry is 0L, which has no record, so this returns null.
		return RenderScriptRuntime.get((Long) RenderScriptRuntime.get(context).get("root"));
	}

	static Object texture(Object program) {
		// Gives the allocation id bound to the program's texture slot 0.
		return RenderScriptRuntime.get((Long) program).get("texture0");
	}

	@Test
	public void wallpaperStartsWithSkyAndShip() {
		WallpaperStart.startWallpaper(EVEWallpaper.class);
		Map<String, Object> root = slots(RenderScriptRuntime.lastContext);

		assertEquals("everenderscript", root.get("resource"));
		assertEquals(2, root.get("var27"));
		assertEquals(0.5f, root.get("var37"));
		assertEquals("ProgramVertex", RenderScriptRuntime.get((Long) root.get("var5")).get("kind"));
		// var6's first texture is the cube environment map, and var12 and var13 must bind that
		// same allocation.
		Object envMap = texture(root.get("var6"));
		assertEquals("CubeTexture", RenderScriptRuntime.get((Long) envMap).get("kind"));
		assertEquals("ProgramVertex", RenderScriptRuntime.get((Long) root.get("var7")).get("kind"));
		assertEquals("ProgramVertex", RenderScriptRuntime.get((Long) root.get("var8")).get("kind"));
		assertEquals(false, root.get("var17"));
		assertEquals(true, root.get("var18"));
		assertEquals(envMap, texture(root.get("var12")));
		assertEquals(envMap, texture(root.get("var13")));
	}

	@Test
	public void lifecycleBindsUnbindsAndRebuilds() {
		WallpaperService.Engine engine = WallpaperStart.startWallpaper(TouchWallpaper.class);
		SurfaceHolder holder = engine.getSurfaceHolder();
		long context = RenderScriptRuntime.lastContext;
		Object script = RenderScriptRuntime.get(context).get("root");

		// Hiding the wallpaper unbinds the root script (0L) but keeps the context. Showing it
		// again binds the same script, and a size change keeps it too.
		engine.onVisibilityChanged(false);
		assertEquals(0L, RenderScriptRuntime.get(context).get("root"));
		engine.onVisibilityChanged(true);
		assertEquals(script, RenderScriptRuntime.get(context).get("root"));
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1920, 1080);
		assertEquals(script, RenderScriptRuntime.get(context).get("root"));
		assertEquals(1920, RenderScriptRuntime.get(context).get("width"));

		// Only the down reaches the renderer; the move is not recorded.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10.7f, 20.2f, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 40, 0));
		assertEquals(List.of("10,20"), touches);

		// Once the surface is gone, offsets, touches and the tap command must not fail or reach
		// the renderer. The tap command returns null.
		engine.onSurfaceDestroyed(holder);
		assertEquals(0L, RenderScriptRuntime.get(context).get("root"));
		assertEquals(true, RenderScriptRuntime.get(context).get("destroyed"));
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -270, 0);
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 60, 0));
		assertEquals(null, engine.onCommand(WallpaperManager.COMMAND_TAP, 50, 60, 0, null, true));
		assertEquals(List.of("10,20"), touches);

		// A new surface builds a new context and a new root script with the scene loaded again.
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
		long next = RenderScriptRuntime.lastContext;
		assertNotEquals(context, next);
		assertNotEquals(script, RenderScriptRuntime.get(next).get("root"));
		assertEquals(2, slots(next).get("var27"));

		// onDestroy unbinds and destroys the latest context, not the first one.
		engine.onDestroy();
		assertEquals(0L, RenderScriptRuntime.get(next).get("root"));
		assertTrue(RenderScriptRuntime.get(next).containsKey("destroyed"));
	}
}
