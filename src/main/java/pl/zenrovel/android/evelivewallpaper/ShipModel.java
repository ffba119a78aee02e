/*
 * Loads a ship model from an asset package and keeps its mesh, bounding sphere and per-area
 * programs. load reads info.json, copies the named mesh into a cache file so FileA3D can read it
 * from disk, and takes the first index entry as the mesh. It then builds one ShipArea per entry of
 * "areas", each with a vertex program, a fragment program and texture bindings. Textures that came
 * without an allocation are left unbound and are filled in later, by name, through bindTexture.
 */
package pl.zenrovel.android.evelivewallpaper;

import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FileA3D;
import android.renderscript.Float4;
import android.renderscript.Mesh;
import android.renderscript.ProgramFragment;
import android.renderscript.ProgramVertex;
import android.renderscript.RenderScriptGL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShipModel extends EffectBase {

	private ShipArea[] areas;
	private Mesh mesh;
	private Float4 boundingCenter;
	private float boundingRadius;

	/**
	 * Builds a ship from an asset package whose info.json gives the type, mesh file, bounding
	 * sphere and per-area shaders. Loading fails if the type is not "Ship" or the first A3D entry
	 * is not a mesh. The source is closed and the cached mesh copy deleted on every path.
	 */
	public static ShipModel load(RenderScriptGL rs, Uri entry, Allocation vertexAlloc, Allocation fragAlloc, Element vertMesh) throws Exception {
		ShipModel result = new ShipModel();
		AssetSource src = null;
		File tmp = null;
		
		try {
			src = AssetSource.create(entry, rs.getApplicationContext());
			JSONObject info = new JSONObject(readAll(src.open("info.json")));
			if(!info.getString("type").equals("Ship"))
				throw new Exception("type is not Ship");
			tmp = File.createTempFile("tempship", ".a3d", rs.getApplicationContext().getCacheDir());
			InputStream is = src.open(info.getString("mesh"));
			OutputStream os = new FileOutputStream(tmp);
			try {
				// Copies in 8 KB chunks. read returns -1 at end of stream, and a short read writes
				// only val bytes.
				byte[] buffer = new byte[8192];
				int val;
				while ((val = is.read(buffer)) != -1) {
					os.write(buffer, 0, val);
				}
			} finally {
				is.close();
				os.close();
			}
			FileA3D f = FileA3D.createFromFile(rs, tmp);
			// Only entry 0 is examined; any further entries in the file are ignored.
			FileA3D.IndexEntry model = f.getIndexEntry(0);
			if(model == null || model.getEntryType() != FileA3D.EntryType.MESH) {
				throw new Exception("could not load model");
			}
	        result.mesh = (Mesh)model.getObject();
	        result.boundingRadius = (float)info.getDouble("boundingSphereRadius");
	        JSONArray center = info.getJSONArray("boundingSphereCenter");
	        // w is 1, so the center is a point rather than a direction; x, y and z come from the
	        // first three array items.
	        result.boundingCenter = new Float4((float)center.getDouble(0), (float)center.getDouble(1), (float)center.getDouble(2), 1.0f);

	        JSONArray areas = info.getJSONArray("areas");
	        result.areas = new ShipArea[areas.length()];
	        HashMap<String, TextureBinding> slotMapping = new HashMap<String, TextureBinding>();

	        for (int i = 0, e = areas.length(); i < e; ++i) {
	            ShipArea area = new ShipArea();

	            JSONObject desc = areas.getJSONObject(i);
	            area.transparent = desc.getBoolean("transparent");

	            JSONObject vertexDesc = desc.getJSONObject("vertexShader");
	            // When this is null the area has no vertex uniforms, and the checks below give the
	            // program one constant slot instead of two.
	            area.vertexConstant = buildUniforms(rs, vertexDesc);

	            JSONObject vertExec = vertexDesc.getJSONObject("shader");
	            	String shaderSrc;
	            	if(vertExec.getString("type").equals("file"))
	            		shaderSrc = readAll(src.open(vertExec.getString("value")));
	            	else
	            		shaderSrc= vertExec.getString("value");

	            	// Vertex input layout in this order: position, normal, tangent and binormal as
	            	// three-float vectors, then a two-float texture coordinate.
	            	ProgramVertex.Builder vb = new ProgramVertex.Builder(rs);
	                vb.setShader(shaderSrc);
	                Element.Builder eb = new Element.Builder(rs);
	                eb.add(Element.F32_3(rs), "position");
	                eb.add(Element.F32_3(rs), "normal");
	                eb.add(Element.F32_3(rs), "tangent");
	                eb.add(Element.F32_3(rs), "binormal");
	                eb.add(Element.F32_2(rs), "texture0");
	                vb.addInput(eb.create());

	                // Constant slot 0 is the vertexAlloc passed to load, shared by every area;
	                // slot 1, when present, is the area's own uniforms.
	                vb.addConstant(vertexAlloc.getType());
	                if (area.vertexConstant != null)
	                    vb.addConstant(area.vertexConstant.getType());

	                area.vertexProgram = vb.create();

	                area.vertexProgram.bindConstants(vertexAlloc, 0);
	                if (area.vertexConstant != null)
	                    area.vertexProgram.bindConstants(area.vertexConstant, 1);

	            JSONObject fragmentDesc = desc.getJSONObject("fragmentShader");
	            // slotMapping lives outside the loop, so every area's loadTextures call receives
	            // the same map.
	            ArrayList<TextureBinding> textures = loadTextures(rs, src, fragmentDesc, slotMapping);

	            JSONObject fragExec = fragmentDesc.getJSONObject("shader");
	            	// The header built from the fragment description is prepended in both
	            	// branches, whether the body comes from a file or is inline.
	            	if(fragExec.getString("type").equals("file"))
	            		shaderSrc = buildFragmentHeader(fragmentDesc) + readAll(src.open(fragExec.getString("value")));
	            	else
	            		shaderSrc = buildFragmentHeader(fragmentDesc) + fragExec.getString("value");

	            	ProgramFragment.Builder fb = new ProgramFragment.Builder(rs);

	                fb.setShader(shaderSrc);
	                fb.addConstant(fragAlloc.getType());
	                // Textures are declared in list order, which fixes the slot numbers used
	                // below.
	                for (TextureBinding binding : textures)
	                    fb.addTexture(binding.textureType);
	                area.fragmentProgram = fb.create();

	                area.fragmentProgram.bindConstants(fragAlloc, 0);
	                
	                result.areas[i] = area;
	                // slot counts every binding, bound or not, so it matches the declaration order
	                // above. Example: bindings [a with an allocation, b without] bind a to slot 0
	                // now and record b at slot 1 for bindTexture.
	                int slot = 0;
	                for (TextureBinding binding : textures) {
	                	if(binding.allocation != null) {
	                		area.textures.add(binding.allocation);
	                		area.fragmentProgram.bindTexture(binding.allocation, slot);
	                	} else {
	                		area.addTextureSlot(binding.name, slot);
	                	}
	                    // A sampler is bound for every slot, including slots whose texture is
	                    // still waiting.
	                    area.fragmentProgram.bindSampler(binding.sampler, slot);
	                    slot += 1;
	                }
	        }
		} finally {
			if (tmp != null)
				tmp.delete();
			if (src != null)
				src.close();
		}
		return result;
	}
	
	/**
	 * Binds ta to each slot recorded under name in every area. Areas without that name are
	 * skipped, so a name no area recorded does nothing.
	 */
	public void bindTexture(String name, Allocation ta) {
		for(ShipArea a : areas) {
			if(a.textureSlots.containsKey(name)) {
				for(int i : a.textureSlots.get(name)) {
					a.fragmentProgram.bindTexture(ta, i);
				}
			}
		}
	}

	public ShipArea[] getAreas() {
		return areas;
	}

	public Mesh getMesh() {
		return mesh;
	}

	public float getBoundingRadius() {
		return boundingRadius;
	}

}
