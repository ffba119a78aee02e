/*
 * Checks how SunScript stages per-slot sun records and sends them to its allocation, reading back
 * what the RenderScriptRuntime shadow stored. Whole-record writes land under data, and
 * single-field writes land under element<slot>.<field>. Setters given false only stage a value
 * until uploadAll sends every record. Setters given true send just their own field at once.
 */
package pl.zenrovel.android.evelivewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.renderscript.Float4;
import android.renderscript.RenderScriptGL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SunScriptTest {
	private final RenderScriptGL rs = new RenderScriptGL(RuntimeEnvironment.getApplication(), new RenderScriptGL.SurfaceConfig());

	/**
	 * Packs floats little-endian, the byte order in which the tests compare the bytes the shadow
	 * kept.
	 */
	static byte[] floats(float... values) {
		ByteBuffer bytes = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
		for (float value : values)
			bytes.putFloat(value);
		return bytes.array();
	}

	@Test
	public void uploadAllSendsEveryRecordWithEachFieldAtItsOffset() {
		SunScript sun = new SunScript(rs, 2);
		for (int slot = 0; slot < 2; slot++) {
			sun.setSunDirection(slot, new Float4(1, 2, 3, 0), false);
			sun.setSunColor(slot, new Float4(4, 5, 6, 1), false);
			sun.setBoosterGain(slot, 7, false);
		}
		Map<String, Object> allocation = RenderScriptRuntime.get(RenderScriptRuntime.id(sun.getAllocation()));
		// Data is still empty, so setters given false sent nothing.
		assertEquals(0, ((byte[]) allocation.get("data")).length);

		sun.uploadAll();
		// One 64-byte record: direction, color, four zero floats for field 2, which no setter
		// touches, then the booster gain and 12 zero bytes. Two slots give 128 bytes.
		byte[] record = floats(1, 2, 3, 0, 4, 5, 6, 1, 0, 0, 0, 0, 7, 0, 0, 0);
		assertArrayEquals(ByteBuffer.allocate(128).put(record).put(record).array(), (byte[]) allocation.get("data"));
		assertEquals(64, sun.getElement().getBytesSize());
		assertEquals(736, new TransformScript(rs, 1).getElement().getBytesSize());
	}

	@Test
	public void eachSetterUploadsOnlyItsOwnField() {
		SunScript sun = new SunScript(rs, 2);
		sun.setSunDirection(1, new Float4(1, 2, 3, 0), true);
		sun.setSunColor(1, new Float4(4, 5, 6, 1), true);
		sun.setBoosterGain(1, 7, true);

		Map<String, Object> allocation = RenderScriptRuntime.get(RenderScriptRuntime.id(sun.getAllocation()));
		assertArrayEquals(floats(1, 2, 3, 0), (byte[]) allocation.get("element1.0"));
		assertArrayEquals(floats(4, 5, 6, 1), (byte[]) allocation.get("element1.1"));
		// The gain is field 3, so field 2 is never written by these setters.
		assertArrayEquals(floats(7), (byte[]) allocation.get("element1.3"));
		// Field writes leave data empty, so no whole record was sent alongside them.
		assertEquals(0, ((byte[]) allocation.get("data")).length);
	}
}
