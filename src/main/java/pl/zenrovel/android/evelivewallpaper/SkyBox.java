/*
 * Builds the background effect from a package's info.json: a sun color, an environment cube map
 * with an optional blurred one, and a vertex and a fragment program. The shaders come either from
 * a file in the package or from inline text. The vertex program takes the shared transform
 * allocation as constants and the fragment program the shared light allocation. WallpaperRenderer
 * installs the programs and hands the cube maps to the ship for reflections.
 */
package pl.zenrovel.android.evelivewallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Float4;
import android.renderscript.Program;
import android.renderscript.ProgramFragment;
import android.renderscript.ProgramVertex;
import android.renderscript.RenderScriptGL;
import android.renderscript.Sampler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkyBox extends EffectBase {
	Allocation envMap = null;
	Allocation envMapBlur = null;
	Float4 sunColor = null;
	private ProgramVertex vertexProgram;
	private ProgramFragment fragmentProgram;

	/**
	 * Any failure, including checked IO and JSON exceptions, leaves this method unchecked through
	 * rethrow. The asset source is closed in every case.
	 */
	public static SkyBox load(RenderScriptGL rs, Uri uri, Allocation matrixAlloc, Allocation lightAlloc) {
		try {
			AssetSource source = null;
			SkyBox result = new SkyBox();
			try {
				source = AssetSource.create(uri, rs.getApplicationContext());

				JSONObject root = new JSONObject(readAll(source.open("info.json")));
				if (!root.getString("type").equals("SkyBox")) throw new Exception("type is not SkyBox");

				JSONArray sc = root.getJSONArray("sunColor");
				// Sun RGB is doubled and alpha is fixed at 1. For example, [0.5, 0.4, 0.3] gives
				// (1.0, 0.8, 0.6, 1.0).
				result.sunColor = new Float4(2.0f * (float) sc.getDouble(0), 2.0f * (float) sc.getDouble(1), 2.0f * (float) sc.getDouble(2), 1.0f);

				InputStream cubeStream = source.open(root.getString("cube"));
				Bitmap cube = BitmapFactory.decodeStream(cubeStream, null, decodeOptions);
				cubeStream.close();

				result.envMap = Allocation.createCubemapFromBitmap(rs, cube, Settings.mipmapControl, Allocation.USAGE_GRAPHICS_TEXTURE);
				cube.recycle();

				if (root.has("cubeBlur")) {
					cubeStream = source.open(root.getString("cubeBlur"));
					cube = BitmapFactory.decodeStream(cubeStream, null, decodeOptions);
					cubeStream.close();

					result.envMapBlur = Allocation.createCubemapFromBitmap(rs, cube, Settings.mipmapControl, Allocation.USAGE_GRAPHICS_TEXTURE);
					cube.recycle();
				}
				else {
					// Without "cubeBlur", both getters return the same cube allocation.
					result.envMapBlur = result.envMap;
				}

				JSONObject vertex = root.getJSONObject("vertexShader");
				Allocation vertexConstants = buildUniforms(rs, vertex);

				JSONObject vertexShader = vertex.getJSONObject("shader");
				// A shader "type" of "file" means "value" is a path in the package; any other type
				// means "value" is the source itself.
				String vertexShaderSource = (vertexShader.getString("type").equals("file")) ?
						readAll(source.open(vertexShader.getString("value"))) :
						vertexShader.getString("value");

				ProgramVertex.Builder pb = new ProgramVertex.Builder(rs);
				pb.setShader(vertexShaderSource);

				Element.Builder eb = new Element.Builder(rs);
				eb.add(Element.F32_4(rs), "position");
				pb.addInput(eb.create());
				// Constant slot 0 is always the shared transform. The effect's own uniforms, if
				// any, take slot 1, matching the bindConstants calls below.
				pb.addConstant(matrixAlloc.getType());

				if (vertexConstants != null) {
					pb.addConstant(vertexConstants.getType());
				}

				result.vertexProgram = pb.create();
				result.vertexProgram.bindConstants(matrixAlloc, 0);

				if (vertexConstants != null) {
					result.vertexProgram.bindConstants(vertexConstants, 1);
				}

				JSONObject fragment = root.getJSONObject("fragmentShader");
				// A fresh, empty cache, so every texture file is decoded.
				ArrayList<TextureBinding> textures = loadTextures(rs, source, fragment, new HashMap<String, TextureBinding>());

				JSONObject fragmentShader = fragment.getJSONObject("shader");
				// Fragment parameters become compile-time UNI_ constants placed before the shader
				// body, not a uniform allocation.
				String fragmentShaderSource = (fragmentShader.getString("type").equals("file")) ?
						buildFragmentHeader(fragment) + readAll(source.open(fragmentShader.getString("value"))) :
						buildFragmentHeader(fragment) + fragmentShader.getString("value");

				ProgramFragment.Builder fb = new ProgramFragment.Builder(rs);
				fb.setShader(fragmentShaderSource);
				// Texture unit 0 is the environment cube map; the JSON textures follow from unit 1
				// in array order.
				fb.addTexture(Program.TextureType.TEXTURE_CUBE);
				fb.addConstant(lightAlloc.getType());

				for (TextureBinding texture : textures) {
					fb.addTexture(texture.textureType);
				}

				result.fragmentProgram = fb.create();
				result.fragmentProgram.bindTexture(result.envMap, 0);
				result.fragmentProgram.bindSampler(Sampler.CLAMP_LINEAR_MIP_LINEAR(rs), 0);
				result.fragmentProgram.bindConstants(lightAlloc, 0);

				int unit = 1;

				for (TextureBinding texture : textures) {
					// "var:" textures have no allocation, so only their sampler is bound to the
					// unit.
					if (texture.allocation != null) {
						result.fragmentProgram.bindTexture(texture.allocation, unit);
					}

					result.fragmentProgram.bindSampler(texture.sampler, unit);

					unit++;
				}

				return result;
			}
			finally {
				if (source != null)
					source.close();
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public ProgramVertex getVertexProgram() {
		return vertexProgram;
	}

	public ProgramFragment getFragmentProgram() {
		return fragmentProgram;
	}

	public Allocation getEnvMap() {
		return envMap;
	}

	public Allocation getEnvMapBlur() {
		return envMapBlur;
	}

	// Rethrows any throwable unchanged without declaring checked exceptions.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
