/*
 * Stand-in for the RenderScript runtime (the renderer), which Robolectric does not have: a shadow
 * of RenderScript's native methods. Every create call returns a new non-zero id, and each id keeps
 * what it is handed (the root script bound to a context, a script's global slots, a program's
 * constants, textures and samplers, an allocation's written bytes and a bitmap's size), so a run
 * can read the scene back. FileA3D files are read in the real A3D layout. It draws nothing and
 * runs no script.
 */
package pl.zenrovel.android.evelivewallpaper;

import android.graphics.Bitmap;
import android.renderscript.BaseObj;
import android.renderscript.RenderScript;
import android.renderscript.RenderScriptCacheDir;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowRenderScript;
import org.robolectric.util.ReflectionHelpers;

@Implements(RenderScript.class)
public class RenderScriptRuntime extends ShadowRenderScript {
	private static final AtomicLong lastId = new AtomicLong();
	private static final Map<Long, Map<String, Object>> objects = new ConcurrentHashMap<>();

	@RealObject
	private RenderScript real;

	/** What the runtime keeps for an id: "kind" and the values handed to it. */
	public static Map<String, Object> get(long id) {
		return objects.get(id);
	}

	public static long id(BaseObj object) {
		return object == null ? 0 : (Long) ReflectionHelpers.getField(object, "mID");
	}

	/** The id of the context that was created last. */
	public static volatile long lastContext;

	private static long create(String kind, Object... keysAndValues) {
		long id = lastId.incrementAndGet();
		Map<String, Object> object = new ConcurrentHashMap<>();
		object.put("kind", kind);
		for (int i = 0; i < keysAndValues.length; i += 2)
			object.put((String) keysAndValues[i], keysAndValues[i + 1]);
		objects.put(id, object);
		return id;
	}

	private static void put(long id, String key, Object value) {
		objects.get(id).put(key, value);
	}

	@Implementation
	protected long nDeviceCreate() {
		return create("Device");
	}

	/**
	 * Every surface and configuration argument is ignored here; the real runtime uses them to pick
	 * a GL configuration.
	 */
	@Implementation
	protected long rsnContextCreateGL(long dev, int ver, int sdkVer, int colorMin, int colorPref, int alphaMin, int alphaPref, int depthMin, int depthPref, int stencilMin, int stencilPref, int samplesMin, int samplesPref, float samplesQ, int dpi) {
		// The platform sets the code cache directory at app start; ScriptC reads it.
		RenderScriptCacheDir.setupDiskCache(real.getApplicationContext().getCodeCacheDir());
		return lastContext = create("Context", "root", 0L);
	}

	@Implementation
	protected int nContextPeekMessage(long con, int[] subID) {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return 0;
	}

	@Implementation
	protected void rsnContextSetSurface(long con, int w, int h, Surface sur) {
		put(con, "width", w);
		put(con, "height", h);
	}

	@Implementation
	protected void rsnContextBindRootScript(long con, long script) {
		put(con, "root", script);
	}

	@Implementation
	protected void rsnContextDestroy(long con) {
		// Only marks the id; the context's record and every other id stay readable, whereas the
		// real runtime frees the context.
		put(con, "destroyed", true);
	}

	@Implementation
	protected long rsnElementCreate(long con, long type, int kind, boolean norm, int vecSize) {
		return create("Element");
	}

	@Implementation
	protected long rsnElementCreate2(long con, long[] elements, String[] names, int[] arraySizes) {
		return create("Element");
	}

	@Implementation
	protected long rsnTypeCreate(long con, long eid, int x, int y, int z, boolean mips, boolean faces, int yuv) {
		return create("Type");
	}

	@Implementation
	protected long rsnAllocationCreateTyped(long con, long type, int mip, int usage, long pointer) {
		return create("Allocation", "data", new byte[0]);
	}

	@Implementation
	protected long rsnAllocationCreateFromBitmap(long con, long type, int mip, Bitmap bmp, int usage) {
		return create("Texture", "width", bmp.getWidth(), "height", bmp.getHeight());
	}

	@Implementation
	protected long rsnAllocationCubeCreateFromBitmap(long con, long type, int mip, Bitmap bmp, int usage) {
		return create("CubeTexture", "width", bmp.getWidth(), "height", bmp.getHeight());
	}

	@Implementation
	protected void rsnAllocationData1D(long con, long id, int off, int mip, int count, Object d, int sizeBytes, int dt, int mSize, boolean usePadding) {
		// The byte start is off times the item size sizeBytes / count, so one 64-byte record
		// written at off 1 starts at byte 64. The array grows to fit, where a real allocation has
		// a fixed size.
		int start = off * sizeBytes / count;
		byte[] data = (byte[]) get(id).get("data");
		data = Arrays.copyOf(data, Math.max(data.length, start + sizeBytes));
		System.arraycopy(d, 0, data, start, sizeBytes);
		put(id, "data", data);
	}

	@Implementation
	protected void rsnAllocationElementData(long con, long id, int xoff, int yoff, int zoff, int mip, int compIdx, byte[] d, int sizeBytes) {
		put(id, "element" + xoff + "." + compIdx, Arrays.copyOf(d, sizeBytes));
	}

	@Implementation
	protected long rsnScriptCCreate(long con, String resName, String cacheDir, byte[] script, int length) {
		return create("ScriptC", "resource", resName);
	}

	@Implementation
	protected void rsnScriptSetVarI(long con, long script, int slot, int value) {
		put(script, "var" + slot, value);
	}

	@Implementation
	protected void rsnScriptSetVarF(long con, long script, int slot, float value) {
		put(script, "var" + slot, value);
	}

	@Implementation
	protected void rsnScriptSetVarV(long con, long script, int slot, byte[] value) {
		// A one-byte value is kept as a boolean, non-zero being true, whereas the real runtime
		// copies the byte into the slot.
		put(script, "var" + slot, value.length == 1 ? (Object) (value[0] != 0) : value.clone());
	}

	@Implementation
	protected void rsnScriptSetVarObj(long con, long script, int slot, long object) {
		put(script, "var" + slot, object);
	}

	@Implementation
	protected void rsnScriptBindAllocation(long con, long script, long allocation, int slot) {
		put(script, "var" + slot, allocation);
	}

	@Implementation
	protected long rsnFontCreateFromFile(long con, String fileName, float size, int dpi) {
		return create("Font", "file", fileName);
	}

	@Implementation
	protected long rsnSamplerCreate(long con, int magFilter, int minFilter, int wrapS, int wrapT, int wrapR, float aniso) {
		return create("Sampler");
	}

	@Implementation
	protected long rsnProgramStoreCreate(long con, boolean r, boolean g, boolean b, boolean a, boolean depthMask, boolean dither, int srcMode, int dstMode, int depthFunc) {
		return create("ProgramStore");
	}

	@Implementation
	protected long rsnProgramRasterCreate(long con, boolean pointSprite, int cullMode) {
		return create("ProgramRaster");
	}

	@Implementation
	protected long rsnProgramVertexCreate(long con, String shader, String[] texNames, long[] params) {
		return create("ProgramVertex", "shader", shader);
	}

	@Implementation
	protected long rsnProgramFragmentCreate(long con, String shader, String[] texNames, long[] params) {
		return create("ProgramFragment", "shader", shader);
	}

	@Implementation
	protected void rsnProgramBindConstants(long con, long program, int slot, long allocation) {
		put(program, "constant" + slot, allocation);
	}

	@Implementation
	protected void rsnProgramBindTexture(long con, long program, int slot, long allocation) {
		put(program, "texture" + slot, allocation);
	}

	@Implementation
	protected void rsnProgramBindSampler(long con, long program, int slot, long sampler) {
		put(program, "sampler" + slot, sampler);
	}

	/** Reads the index of an A3D file (a3d-format.md); a file that is not A3D gives 0. */
	@Implementation
	protected long rsnFileA3DCreateFromFile(long con, String path) {
		try {
			Reader file = new Reader(ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))), 0);
			byte[] magic = new byte[12];
			file.buffer.get(magic);
			if (!"Android3D_ff".equals(new String(magic, StandardCharsets.US_ASCII)))
				return 0;
			long headerSize = file.buffer.getLong();
			Reader header = new Reader(file.buffer, file.buffer.position());
			header.u32();
			header.u32();
			header.u32();
			int count = header.u32();
			String[] names = new String[count];
			int[] classes = new int[count];
			int[] offsets = new int[count];
			for (int i = 0; i < count; i++) {
				names[i] = header.string();
				classes[i] = header.u32();
				offsets[i] = header.u32();
				header.u32();
			}
			file.buffer.position((int) (header.start + headerSize));
			file.buffer.getLong();
			return create("FileA3D", "names", names, "classes", classes, "offsets", offsets, "bytes", file.buffer, "dataStart", file.buffer.position());
		} catch (IOException | RuntimeException e) {
			return 0;
		}
	}

	@Implementation
	protected int rsnFileA3DGetNumIndexEntries(long con, long fileA3D) {
		return ((String[]) get(fileA3D).get("names")).length;
	}

	@Implementation
	protected void rsnFileA3DGetIndexEntries(long con, long fileA3D, int numEntries, int[] ids, String[] names) {
		System.arraycopy(get(fileA3D).get("classes"), 0, ids, 0, numEntries);
		System.arraycopy(get(fileA3D).get("names"), 0, names, 0, numEntries);
	}

	/** Reads a mesh entry's vertex buffer count and its primitives, with or without indices. */
	@Implementation
	protected long rsnFileA3DGetEntryByIndex(long con, long fileA3D, int index) {
		Map<String, Object> file = get(fileA3D);
		// Only class id 1 entries are read as meshes. Any other entry becomes an empty Unknown
		// object, whereas the real runtime loads the object stored for that entry.
		if (((int[]) file.get("classes"))[index] != 1)
			return create("Unknown");
		Reader mesh = new Reader((ByteBuffer) file.get("bytes"), (Integer) file.get("dataStart"));
		mesh.buffer.position(mesh.start + ((int[]) file.get("offsets"))[index]);
		mesh.u32();
		mesh.string();
		int vertexBuffers = mesh.u32();
		for (int i = 0; i < vertexBuffers; i++)
			mesh.allocation();
		int[] primitives = new int[mesh.u32()];
		boolean[] indexed = new boolean[primitives.length];
		for (int i = 0; i < primitives.length; i++) {
			primitives[i] = mesh.u8();
			indexed[i] = mesh.u32() == 1;
			if (indexed[i])
				mesh.allocation();
		}
		return create("Mesh", "vertexBuffers", vertexBuffers, "primitives", primitives, "indexed", indexed);
	}

	@Implementation
	protected int rsnMeshGetVertexBufferCount(long con, long mesh) {
		return (Integer) get(mesh).get("vertexBuffers");
	}

	@Implementation
	protected int rsnMeshGetIndexCount(long con, long mesh) {
		return ((int[]) get(mesh).get("primitives")).length;
	}

	@Implementation
	protected void rsnMeshGetVertices(long con, long mesh, long[] vtxIds, int vtxIdCount) {
		// Vertex and index buffers come back as new empty allocations, not the file's data, which
		// the reader only skips over.
		for (int i = 0; i < vtxIdCount; i++)
			vtxIds[i] = create("Allocation", "data", new byte[0]);
	}

	@Implementation
	protected void rsnMeshGetIndices(long con, long mesh, long[] idxIds, int[] primitives, int vtxIdCount) {
		boolean[] indexed = (boolean[]) get(mesh).get("indexed");
		System.arraycopy(get(mesh).get("primitives"), 0, primitives, 0, vtxIdCount);
		for (int i = 0; i < vtxIdCount; i++)
			idxIds[i] = indexed[i] ? create("Allocation", "data", new byte[0]) : 0;
	}

	/** Little-endian reads; a u32 first aligns to 4 bytes from the start of its part. */
	private static class Reader {
		final ByteBuffer buffer;
		final int start;

		Reader(ByteBuffer buffer, int start) {
			this.buffer = buffer.order(ByteOrder.LITTLE_ENDIAN);
			this.start = start;
		}

		int u32() {
			buffer.position(start + ((buffer.position() - start + 3) & ~3));
			return buffer.getInt();
		}

		int u8() {
			return buffer.get() & 0xff;
		}

		String string() {
			byte[] bytes = new byte[u32()];
			buffer.get(bytes);
			return new String(bytes, StandardCharsets.UTF_8);
		}

		void element() {
			u32();
			string();
			u8();
			u8();
			u8();
			u32();
			for (int fields = u32(); fields > 0; fields--) {
				string();
				u32();
				element();
			}
		}

		void allocation() {
			u32();
			string();
			u32();
			string();
			element();
			u32();
			u32();
			u32();
			u8();
			u8();
			int size = u32();
			buffer.position(buffer.position() + size);
		}
	}
}
