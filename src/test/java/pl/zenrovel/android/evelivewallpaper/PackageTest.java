/*
 * Checks loading of ship and sky box packages from zip files built on the fly. Each temporary zip
 * holds an info.json made from small JSON templates and a mesh copied from the app's assets. Most
 * checks write the zip's path into a fresh preferences file, attach a WallpaperRenderer to it, and
 * read the root script's slots from the RenderScriptRuntime shadow. There var27 is 2 when the
 * packaged ship loads and 0 when the package fails to load. The other checks call ShipModel.load
 * or SkyBox.load directly.
 */
package pl.zenrovel.android.evelivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScriptGL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final RenderScriptGL rs = new RenderScriptGL(context, new RenderScriptGL.SurfaceConfig());

	/** A zip file of the given names and contents (text or bytes). */
	static String zip(Object... namesAndContents) throws IOException {
		// Each call makes a new temp file, so tests never share a package. The arguments alternate
		// entry name and content, so an odd count fails with an index error at the last name.
		File file = File.createTempFile("package", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < namesAndContents.length; i += 2) {
				out.putNextEntry(new ZipEntry((String) namesAndContents[i]));
				Object content = namesAndContents[i + 1];
				out.write(content instanceof String ? ((String) content).getBytes() : (byte[]) content);
			}
		}
		// The path is returned only after try-with-resources has closed the stream, so readers see
		// a finished archive.
		return file.getPath();
	}

	/** A ship of the given type with one area that lists the given textures. */
	static String shipInfo(String type, String textures) {
		return "{type: '" + type + "', mesh: 'ship.a3d', boundingSphereRadius: 4, boundingSphereCenter: [0, 0, 0], areas: [{transparent: false,"
				+ " vertexShader: {parameters: [], shader: {type: 'file', value: 'common://ship.vert'}},"
				+ " fragmentShader: {parameters: [], textures: [" + textures + "], shader: {type: 'file', value: 'common://ship.frag'}}}]}";
	}

	/** A sky box package whose cube is the bundled one. */
	static String skyZip() throws IOException {
		// The cube is the bundled bkgds/c16/cube.png, stored in the zip as sky.png.
		return zip("info.json", "{type: 'SkyBox', sunColor: [1, 1, 1], cube: 'sky.png',"
				+ " vertexShader: {parameters: [], shader: {type: 'file', value: 'common://sky.vert'}},"
				+ " fragmentShader: {parameters: [], textures: [], shader: {type: 'file', value: 'common://sky.frag'}}}",
				"sky.png", asset("bkgds/c16/cube.png"));
	}

	static byte[] asset(String path) throws IOException {
		return RuntimeEnvironment.getApplication().getAssets().open(path).readAllBytes();
	}

	/** The root script's slots of a renderer whose ship is at the given location. */
	Map<String, Object> slotsWithShip(String location) {
		// The preferences file is named after the package file, so every package gets fresh
		// settings. Version 3 is written so the renderer keeps the ship setting instead of wiping
		// it, as SettingsVersionTest shows.
		SharedPreferences prefs = context.getSharedPreferences(new File(location).getName(), Context.MODE_PRIVATE);
		prefs.edit().putInt("livewallpaper_version", 3).putString("livewallpaper_ship", location).commit();
		new WallpaperRenderer(prefs).attach(rs, context.getResources());
		return WallpaperTest.slots(RenderScriptRuntime.lastContext);
	}

	int modeWithShip(String location) {
		return (Integer) slotsWithShip(location).get("var27");
	}

	@Test
	public void zipPackagesLoadWithTheAppsCommonShaders() throws Exception {
		Map<String, Object> slots = slotsWithShip(zip("info.json", shipInfo("Ship", ""), "ship.a3d", asset("ships/logo/logo.a3d")));
		// 0.25 in var37 differs from the 0.5 of the plain start in WallpaperTest, so the packaged
		// ship, not the default, is what loaded. The varReflect check shows that the var7 program
		// got the common ship shader text.
		assertEquals(2, slots.get("var27"));
		assertEquals(0.25f, slots.get("var37"));
		assertTrue(RenderScriptRuntime.get((Long) slots.get("var7")).get("shader").toString().contains("varReflect"));

		// A zip without info.json and a path to a file that does not exist both give 0 instead of
		// breaking the renderer.
		assertEquals(0, modeWithShip(zip("ship.a3d", asset("ships/logo/logo.a3d"))));
		assertEquals(0, modeWithShip(new File(context.getCacheDir(), "missing.zip").getPath()));

		// Reuses the preferences file of the renderer attached for missing.zip. Pointing its
		// background at a file that does not exist must leave the sky program in var5 as it was.
		SharedPreferences prefs = context.getSharedPreferences("missing.zip", Context.MODE_PRIVATE);
		Object sky = WallpaperTest.slots(RenderScriptRuntime.lastContext).get("var5");
		prefs.edit().putString("livewallpaper_background", new File(context.getCacheDir(), "missing.zip").getPath()).commit();
		assertEquals(sky, WallpaperTest.slots(RenderScriptRuntime.lastContext).get("var5"));
	}

	@Test
	public void bindTextureFillsEverySlotOfItsName() throws Exception {
		// var:A sits at fragment texture slots 0 and 2, and var:B at slot 1; all are cube maps
		// with no file to load.
		String location = zip("info.json", shipInfo("Ship", "{file: 'var:A', isCube: true}, {file: 'var:B', isCube: true}, {file: 'var:A', isCube: true}"), "ship.a3d", asset("ships/logo/logo.a3d"));
		// The ship is loaded directly with one-record transform and sun allocations, without a
		// renderer, so only its own programs are checked.
		ShipModel ship = ShipModel.load(rs, Uri.parse(location), new TransformScript(rs, 1).getAllocation(), new SunScript(rs, 1).getAllocation(), null);
		Allocation texture = Allocation.createSized(rs, Element.F32(rs), 1);

		// Binding var:A must fill both of its slots and leave var:B's slot 1 unbound. An unknown
		// name must be ignored without throwing.
		ship.bindTexture("var:A", texture);
		ship.bindTexture("var:Unknown", texture);
		Map<String, Object> program = RenderScriptRuntime.get(RenderScriptRuntime.id(ship.getAreas()[0].getFragmentProgram()));
		assertEquals(RenderScriptRuntime.id(texture), program.get("texture0"));
		assertEquals(RenderScriptRuntime.id(texture), program.get("texture2"));
		assertFalse(program.containsKey("texture1"));
	}

	@Test
	public void packagesOfTheWrongTypeOrWithoutAMeshDoNotLoad() throws Exception {
		byte[] noMesh = asset("ships/logo/logo.a3d");
		noMesh[44] = 0; // the first index entry's class id: 0, unknown
		// An info.json typed SkyBox is refused as a ship even when the mesh is valid.
		assertEquals(0, modeWithShip(zip("info.json", shipInfo("SkyBox", ""), "ship.a3d", asset("ships/logo/logo.a3d"))));
		// The zip holds a file named ship.a3d, but its only entry is not a mesh, so loading fails.
		assertEquals(0, modeWithShip(zip("info.json", shipInfo("Ship", ""), "ship.a3d", noMesh)));
		// The bundled logo ship folder, loaded as a sky box, must throw instead of returning a
		// partial sky.
		assertThrows(Exception.class, () -> SkyBox.load(rs, Uri.parse("assets://ships/logo/"), new TransformScript(rs, 1).getAllocation(), new SunScript(rs, 1).getAllocation()));
	}
}
