/*
 * Shared loaders for effects described by JSON. A "parameters" array becomes either a packed
 * uniform allocation (buildUniforms) or a block of GLSL constant declarations
 * (buildFragmentHeader). A "textures" array becomes TextureBinding objects with samplers and
 * decoded bitmaps. Both parameter methods walk the same array in the same order and accept only
 * UniformType names. readAll turns a stream into shader or JSON text, and SkyBox.load calls all of
 * these while assembling its programs.
 */
package pl.zenrovel.android.evelivewallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.Float2;
import android.renderscript.Float4;
import android.renderscript.Program;
import android.renderscript.RenderScriptGL;
import android.renderscript.Sampler;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EffectBase {
	/**
	 * Decoding keeps bitmaps at their file size and pixel values: no density scaling, no
	 * dithering, no subsampling, and 32-bit ARGB.
	 */
	final protected static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	static {
		decodeOptions.inScaled = false;
		decodeOptions.inDither = false;
		decodeOptions.inSampleSize = 1;
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}

	/**
	 * Packs each parameter's value into one struct allocation, usable as program constants, whose
	 * fields carry the parameter names in array order. Returns null when the array is empty. A
	 * missing "parameters" key or an unknown type throws.
	 */
	protected static Allocation buildUniforms(RenderScriptGL rs, JSONObject root) throws JSONException {
		JSONArray parameters = root.getJSONArray("parameters");

		Element.Builder eb = new Element.Builder(rs);
		ArrayList<Pair<UniformType, Object>> data = new ArrayList<>();

		// Byte total of the packed values: 4, 8 or 16 for each Float, Float2 or Float4. For
		// example, one Float plus one Float4 gives 20.
		int size = 0;

		for (int i = 0, n = parameters.length(); i < n; i++) {
			JSONObject parameter = parameters.getJSONObject(i);
			UniformType type = UniformType.valueOf(parameter.getString("type"));

			switch (type) {
				case Float:
					size += 4;
					eb.add(Element.F32(rs), parameter.getString("name"));
					// Values are collected in this list first because the FieldPacker needs the
					// total size before any value is added.
					data.add(new Pair<UniformType, Object>(UniformType.Float, (float) parameter.getDouble("value")));
					break;
				case Float2:
					size += 8;
					eb.add(Element.F32_2(rs), parameter.getString("name"));
					JSONArray v2 = parameter.getJSONArray("value");
					data.add(new Pair<UniformType, Object>(UniformType.Float2, new Float2((float) v2.getDouble(0), (float) v2.getDouble(1))));
					break;
				case Float4:
					size += 16;
					eb.add(Element.F32_4(rs), parameter.getString("name"));
					JSONArray v4 = parameter.getJSONArray("value");
					data.add(new Pair<UniformType, Object>(UniformType.Float4, new Float4((float) v4.getDouble(0), (float) v4.getDouble(1), (float) v4.getDouble(2), (float) v4.getDouble(3))));
					break;
			}
		}

		if (size != 0) {
			FieldPacker fp = new FieldPacker(size);

			for (Pair<UniformType, Object> item : data) {
				switch (item.first) {
					case Float:
						fp.addF32((Float) item.second);
						break;
					case Float2:
						fp.addF32((Float2) item.second);
						break;
					case Float4:
						fp.addF32((Float4) item.second);
						break;
				}
			}

			Allocation uniforms = Allocation.createSized(rs, eb.create(), 1, Allocation.USAGE_SCRIPT | Allocation.USAGE_GRAPHICS_CONSTANTS);
			uniforms.setFromFieldPacker(0, fp);

			return uniforms;
		}

		return null;
	}

	/**
	 * Reads the whole stream line by line with the platform default charset and ends every line,
	 * including the last, with '\n'. Closing the reader also closes the stream, even when reading
	 * fails.
	 */
	public static String readAll(InputStream stream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

		try {
			StringBuffer output = new StringBuffer();

			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				output.append(line);
				output.append('\n');
			}

			return output.toString();
		} finally {
			reader.close();
		}
	}

	/**
	 * Turns each parameter into a GLSL constant named UNI_ plus its name, after a highp precision
	 * line. For example, {"type":"Float2","name":"Tint","value":[1,2]} gives "const vec2
	 * UNI_Tint=vec2(1.0, 2.0);". Float values are cast to float first; vector parts are appended
	 * as doubles.
	 */
	protected static String buildFragmentHeader(JSONObject root) throws JSONException {
		JSONArray parameters = root.getJSONArray("parameters");

		StringBuilder header = new StringBuilder();
		header.append("precision highp float;\n");

		for (int i = 0, n = parameters.length(); i < n; i++) {
			JSONObject parameter = parameters.getJSONObject(i);
			UniformType type = UniformType.valueOf(parameter.getString("type"));

			switch (type) {
				case Float:
					header.append("const float UNI_");
					header.append(parameter.getString("name"));
					header.append("=");
					header.append((float) parameter.getDouble("value"));
					header.append(";\n");
					break;
				case Float2:
					header.append("const vec2 UNI_");
					header.append(parameter.getString("name"));
					header.append("=vec2(");
					JSONArray v2 = parameter.getJSONArray("value");
					header.append(v2.getDouble(0));
					header.append(", ");
					header.append(v2.getDouble(1));
					header.append(");\n");
					break;
				case Float4:
					header.append("const vec4 UNI_");
					header.append(parameter.getString("name"));
					header.append("=vec4(");
					JSONArray v4 = parameter.getJSONArray("value");
					header.append(v4.getDouble(0));
					header.append(", ");
					header.append(v4.getDouble(1));
					header.append(", ");
					header.append(v4.getDouble(2));
					header.append(", ");
					header.append(v4.getDouble(3));
					header.append(");\n");
					break;
			}
		}

		return header.toString();
	}

	/**
	 * Returns one binding per entry of "textures", in array order, so callers can assign texture
	 * units by position. A file already in the cache map reuses that binding; the map is only read
	 * here, never filled.
	 */
	protected static ArrayList<TextureBinding> loadTextures(RenderScriptGL rs, AssetSource source, JSONObject root, HashMap<String, TextureBinding> cache) throws IOException, JSONException {
		ArrayList<TextureBinding> result = new ArrayList<>();

		JSONArray textures = root.getJSONArray("textures");

		for (int i = 0, n = textures.length(); i < n; i++) {
			JSONObject texture = textures.getJSONObject(i);

			String file = texture.getString("file");

			if (cache.containsKey(file)) {
				result.add(cache.get(file));
			} else {
				boolean isCube = texture.has("isCube") && texture.getBoolean("isCube");

				Sampler sampler = null;

				// An explicit "sampler" object sets only the fields it lists, using Sampler.Value
				// names. Without it, cube maps get clamp-nearest, and 2D textures wrap with linear
				// mipmap filtering.
				if (texture.has("sampler")) {
					JSONObject sjson = texture.getJSONObject("sampler");

					Sampler.Builder builder = new Sampler.Builder(rs);

					if (sjson.has("minification")) {
						builder.setMinification(Sampler.Value.valueOf(sjson.getString("minification")));
					}

					if (sjson.has("magnification")) {
						builder.setMagnification(Sampler.Value.valueOf(sjson.getString("magnification")));
					}

					if (sjson.has("wrapS")) {
						builder.setWrapS(Sampler.Value.valueOf(sjson.getString("wrapS")));
					}

					if (sjson.has("wrapT")) {
						builder.setWrapT(Sampler.Value.valueOf(sjson.getString("wrapT")));
					}

					if (sjson.has("anisotropy")) {
						builder.setAnisotropy((float) sjson.getDouble("anisotropy"));
					}

					sampler = builder.create();
				} else if (isCube) {
					sampler = Sampler.CLAMP_NEAREST(rs);
				} else {
					sampler = Sampler.WRAP_LINEAR_MIP_LINEAR(rs);
				}

				TextureBinding binding;

				// Names starting with "var:" load no file: the binding gets a null allocation and
				// records only its sampler and type.
				if (file.startsWith("var:")) {
					binding = new TextureBinding(file, null, sampler, isCube ? Program.TextureType.TEXTURE_CUBE : Program.TextureType.TEXTURE_2D);
				} else {
					InputStream bitmapStream = source.open(file);
					Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream, null, decodeOptions);
					bitmapStream.close();

					binding = new TextureBinding(file, Allocation.createFromBitmap(rs, bitmap, Settings.mipmapControl, Allocation.USAGE_GRAPHICS_TEXTURE), sampler, isCube ? Program.TextureType.TEXTURE_CUBE : Program.TextureType.TEXTURE_2D);
					// The allocation holds its own copy of the pixels, with a full mipmap chain,
					// so the bitmap can be recycled right away.
					bitmap.recycle();
				}

				result.add(binding);
			}
		}

		return result;
	}
}
