/*
 * Checks the static helpers that turn an effect's JSON description into shader and RenderScript
 * inputs: the fragment header of constants, the packed uniform buffer, texture loading with a
 * shared cache, and line reading. The uniform and texture checks cannot look at rendered output,
 * because the RenderScriptRuntime shadow draws nothing. They read back what the shadow recorded
 * for each allocation id instead.
 */
package pl.zenrovel.android.evelivewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Program;
import android.renderscript.RenderScriptGL;
import android.renderscript.Sampler;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EffectBaseTest {
	/**
	 * The Float, Float2 and Float4 parameters give 1 + 2 + 4 = 7 floats, which is why the uniform
	 * test expects a 28-byte element and a seven-float array.
	 */
	static final String PARAMETERS = "{parameters: ["
			+ "{name: 'Gain', type: 'Float', value: 2},"
			+ "{name: 'Tint', type: 'Float2', value: [1, 0.5]},"
			+ "{name: 'Color', type: 'Float4', value: [0, 0.25, 0.5, 1]}]}";

	@Test
	public void fragmentHeaderDeclaresOneConstantPerParameter() throws Exception {
		// Integer JSON values come out with a decimal point (2 becomes 2.0), as GLSL ES needs for
		// a float constant. Each name gets the UNI_ prefix, and the parameters keep their JSON
		// order.
		assertEquals("precision highp float;\n"
				+ "const float UNI_Gain=2.0;\n"
				+ "const vec2 UNI_Tint=vec2(1.0, 0.5);\n"
				+ "const vec4 UNI_Color=vec4(0.0, 0.25, 0.5, 1.0);\n",
				EffectBase.buildFragmentHeader(new JSONObject(PARAMETERS)));
	}

	@Test
	public void readAllEndsEveryLineWithNewline() throws Exception {
		// A CR LF pair becomes a single newline, and a last line without one gets it added. Empty
		// input stays empty rather than becoming a lone newline.
		assertEquals("a\nb\n", EffectBase.readAll(new ByteArrayInputStream("a\r\nb".getBytes())));
		assertEquals("", EffectBase.readAll(new ByteArrayInputStream(new byte[0])));
	}

	@Test
	public void uniformsPackEveryParameterIntoOneBuffer() throws Exception {
		RenderScriptGL rs = new RenderScriptGL(RuntimeEnvironment.getApplication(), new RenderScriptGL.SurfaceConfig());
		Allocation uniforms = EffectBase.buildUniforms(rs, new JSONObject(PARAMETERS));

		// The element is a struct of the parameters in declaration order, so Color is sub-element
		// 2. Its size adds up as 4 + 8 + 16 = 28 bytes.
		assertEquals(28, uniforms.getType().getElement().getBytesSize());
		assertEquals("Color", uniforms.getType().getElement().getSubElementName(2));
		float[] packed = new float[7];
		// The shadow keeps written bytes under data. Read as little-endian floats, they show the
		// values laid end to end with no gap between Tint and Color.
		ByteBuffer.wrap((byte[]) RenderScriptRuntime.get(RenderScriptRuntime.id(uniforms)).get("data")).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(packed);
		assertArrayEquals(new float[] {2, 1, 0.5f, 0, 0.25f, 0.5f, 1}, packed, 0);

		// No parameters gives no allocation at all. An unsupported type such as Matrix4 is
		// rejected with an exception rather than skipped.
		assertNull(EffectBase.buildUniforms(rs, new JSONObject("{parameters: []}")));
		assertThrows(IllegalArgumentException.class, () -> EffectBase.buildUniforms(rs, new JSONObject("{parameters: [{name: 'M', type: 'Matrix4', value: 1}]}")));
	}

	@Test
	public void texturesReuseTheCacheAndPickSamplers() throws Exception {
		RenderScriptGL rs = new RenderScriptGL(RuntimeEnvironment.getApplication(), new RenderScriptGL.SurfaceConfig());
		// A binding already in the cache under its file name must come back as the very same
		// object, not reloaded.
		TextureBinding cached = new TextureBinding("cached.png", null, null, Program.TextureType.TEXTURE_2D);
		HashMap<String, TextureBinding> cache = new HashMap<>();
		cache.put("cached.png", cached);
		// Textures resolve against the bundled bkgds/c16 assets, where cube.png is 96 pixels wide,
		// as the width check below expects.
		AssetSource source = AssetSource.create(Uri.parse("assets://bkgds/c16/"), RuntimeEnvironment.getApplication());

		List<TextureBinding> textures = EffectBase.loadTextures(rs, source, new JSONObject("{textures: ["
				+ "{file: 'cached.png'},"
				+ "{file: 'cube.png', sampler: {minification: 'LINEAR_MIP_LINEAR', wrapS: 'CLAMP'}},"
				+ "{file: 'var:Env', isCube: true},"
				+ "{file: 'cube.png'}]}"), cache);

		assertSame(cached, textures.get(0));
		assertEquals(Sampler.Value.LINEAR_MIP_LINEAR, textures.get(1).sampler.getMinification());
		assertEquals(Sampler.Value.CLAMP, textures.get(1).sampler.getWrapS());
		assertEquals(96, RenderScriptRuntime.get(RenderScriptRuntime.id(textures.get(1).allocation)).get("width"));
		assertNull(textures.get(2).allocation);
		// A var: name loads no bitmap, so its allocation stays null for a later bind, and it gets
		// the shared CLAMP_NEAREST sampler. Entries with no sampler object get
		// WRAP_LINEAR_MIP_LINEAR and a 2D texture type.
		assertSame(Sampler.CLAMP_NEAREST(rs), textures.get(2).sampler);
		assertEquals(Program.TextureType.TEXTURE_CUBE, textures.get(2).textureType);
		assertSame(Sampler.WRAP_LINEAR_MIP_LINEAR(rs), textures.get(3).sampler);
		assertEquals(Program.TextureType.TEXTURE_2D, textures.get(3).textureType);
		// The cache still holds only its one entry: loadTextures reads from it but does not add
		// what it loads, so cube.png listed twice is loaded twice.
		assertEquals(1, cache.size());
	}
}
