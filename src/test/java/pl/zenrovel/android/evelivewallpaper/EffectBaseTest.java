package pl.zenrovel.android.evelivewallpaper;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectBaseTest {
	@Test
	public void fragmentHeaderDeclaresOneConstantPerParameter() throws Exception {
		JSONObject root = new JSONObject("{parameters: ["
				+ "{name: 'Gain', type: 'Float', value: 2},"
				+ "{name: 'Tint', type: 'Float2', value: [1, 0.5]},"
				+ "{name: 'Color', type: 'Float4', value: [0, 0.25, 0.5, 1]}]}");
		assertEquals("precision highp float;\n"
				+ "const float UNI_Gain=2.0;\n"
				+ "const vec2 UNI_Tint=vec2(1.0, 0.5);\n"
				+ "const vec4 UNI_Color=vec4(0.0, 0.25, 0.5, 1.0);\n",
				EffectBase.buildFragmentHeader(root));
	}

	@Test
	public void readAllEndsEveryLineWithNewline() throws Exception {
		assertEquals("a\nb\n", EffectBase.readAll(new ByteArrayInputStream("a\r\nb".getBytes())));
		assertEquals("", EffectBase.readAll(new ByteArrayInputStream(new byte[0])));
	}
}
