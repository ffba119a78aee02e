/*
 * Describes and allocates an array of transform structures for the render script. Each entry holds
 * eleven 4x4 matrices, an eye position, a scale and three padding words. Each matrix takes 64
 * bytes, so an entry is 704 + 16 + 4 + 12 = 736 bytes. The constructor builds the element and
 * sizes the allocation to count entries.
 */
package pl.zenrovel.android.evelivewallpaper;

import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RenderScript;
import android.renderscript.Script;

import java.lang.ref.WeakReference;

public class TransformScript extends Script.FieldBase {
    static private WeakReference cache = new WeakReference(null);
    static public Element createElement(RenderScript rs) {
    	Element.Builder eb = new Element.Builder(rs);
    	eb.add(Element.MATRIX_4X4(rs), "World");
    	eb.add(Element.MATRIX_4X4(rs), "WorldInverse");
    	eb.add(Element.MATRIX_4X4(rs), "WorldInverseTranspose");
    	eb.add(Element.MATRIX_4X4(rs), "WorldViewProjection");
    	eb.add(Element.MATRIX_4X4(rs), "View");
    	eb.add(Element.MATRIX_4X4(rs), "ViewInverse");
    	eb.add(Element.MATRIX_4X4(rs), "ViewInverseTranspose");
    	eb.add(Element.MATRIX_4X4(rs), "Projection");
    	eb.add(Element.MATRIX_4X4(rs), "ViewProjection");
    	eb.add(Element.MATRIX_4X4(rs), "ProjectionInverse");
    	eb.add(Element.MATRIX_4X4(rs), "ViewProjectionInverse");
    	eb.add(Element.F32_4(rs), "EyePosition");
    	eb.add(Element.F32(rs), "Scale");
    	eb.add(Element.U32(rs), "#padding_1");
    	eb.add(Element.U32(rs), "#padding_2");
    	eb.add(Element.U32(rs), "#padding_3");
    	return eb.create();
    }
    private Node[] objects = null;
    private FieldPacker packer = null;

    /**
     * mElement must be set before init, because init creates the allocation from it with count
     * entries.
     */
    public TransformScript(RenderScript rs, int count) {
        mElement = createElement(rs);
        init(rs, count);
    }

}
