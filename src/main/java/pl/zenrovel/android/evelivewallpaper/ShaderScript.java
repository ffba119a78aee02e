/*
 * Wraps a compiled render script and pushes its inputs into the script's globals. Each setter
 * writes through setVar to a fixed global index and also keeps the value in a field, so the Java
 * side holds every object the script was given. Boolean flags go through one shared one-byte
 * FieldPacker, and the synchronized setters keep calls on that packer and on setVar from
 * interleaving. The transform and sun structures are bound as allocations at indices 0 and 1, not
 * through setVar.
 */
package pl.zenrovel.android.evelivewallpaper;

import android.content.res.Resources;
import android.renderscript.FieldPacker;
import android.renderscript.Float4;
import android.renderscript.Font;
import android.renderscript.Mesh;
import android.renderscript.ProgramFragment;
import android.renderscript.ProgramRaster;
import android.renderscript.ProgramStore;
import android.renderscript.ProgramVertex;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public class ShaderScript extends ScriptC {
    /**
     * Indices used in this class: 0 is the transform allocation and 1 the sun allocation; 2 to 4
     * are the stores, 5 the main vertex program and 6 the main fragment program; 7 to 11 are the
     * area vertex programs and 12 to 16 the area fragment programs; 17 to 21 are the area
     * transparency flags; 22 is the mesh and 23 the font; 24 to 26 are the rasters; then 27
     * primitive count, 29 rotate, 30 show fps, 31 HD background and 37 booster gain. An index that
     * differs from the script's own numbering sends the value to a different global.
     */
    private SunScript sunAlloc;
    private TransformScript transformAlloc;
    private ProgramVertex vertexMain;
    private ProgramVertex vertexArea0;
    private ProgramVertex vertexArea1;
    private ProgramVertex vertexArea2;
    private ProgramVertex vertexArea3;
    private ProgramVertex vertexArea4;

    private ProgramFragment fragmentMain;
    private ProgramFragment fragmentArea0;
    private ProgramFragment fragmentArea1;
    private ProgramFragment fragmentArea2;
    private ProgramFragment fragmentArea4;
    private ProgramFragment fragmentArea3;

    private ProgramStore storeAlphaDepth;
    private ProgramStore storeNoneDepth;
    private ProgramStore storeNone;

    private ProgramRaster rasterDefault;
    private ProgramRaster rasterCullFront;
    private ProgramRaster rasterCullNone;

    private Mesh mesh;
    private Font font;
    private FieldPacker boolPacker;
    private int frameCount;
    private int primitiveCount=1;
    private int rotate=1;
    private int showFps=0;
    private int lastSlot;
    private float timeScale;
    private float offset;
    private Float4 constantColor;
    private boolean transparentArea0;
    private boolean transparentArea1;
    private boolean transparentArea2;
    private boolean transparentArea3;
    private boolean hdBackground=false;
    private boolean transparentArea4;
    private float boosterGain;

    /**
     * Only Java-side defaults are set here, and no setVar runs. A field such as primitiveCount
     * therefore reads 1 here, while the script global keeps its own starting value until
     * setPrimitiveCount is called.
     */
    public ShaderScript(RenderScript rs, Resources resources, int resourceId) {
        super(rs, resources, resourceId);

        constantColor = new Float4();
        constantColor.x = 0;
        constantColor.y = 0;
        constantColor.z = 0;
        constantColor.w = 0;
        frameCount = 0;
        lastSlot = 0;

        timeScale = 0;
        offset = 0;
        boosterGain = 1;
    }
    /**
     * Sends the value to global 37 before caching it. The same order holds in every setter here:
     * if setVar throws, the cached field keeps its old value.
     */
    public synchronized void setBoosterGain(float v) {
        setVar(37, v);
        boosterGain = v;
    }
    public synchronized void setPrimitiveCount(int v) {
        setVar(27, v);
        primitiveCount = v;
    }
    public synchronized void setFont(Font v) {
        setVar(23, v);
        font = v;
    }
    public synchronized void setMesh(Mesh v) {
        setVar(22, v);
        mesh = v;
    }
    public synchronized void setFragmentMain(ProgramFragment v) {
        setVar(6, v);
        fragmentMain = v;
    }
    public synchronized void setDefaultRaster(ProgramRaster v) {
        setVar(24, v);
        rasterDefault = v;
    }
    public synchronized void setAlphaDepthStore(ProgramStore v) {
        setVar(2, v);
        storeAlphaDepth = v;
    }
    public synchronized void setVertexMain(ProgramVertex v) {
        setVar(5, v);
        vertexMain = v;
    }
    /**
     * Binds the sun structure's allocation at index 1. A null argument unbinds index 1 and also
     * clears the stored reference.
     */
    public void setSunAlloc(SunScript m) {
        sunAlloc = m;
        if (m == null) {
            bindAllocation(null, 1);
        }
        else {
            bindAllocation(m.getAllocation(), 1);
        }
    }
    /**
     * Same scheme as setSunAlloc, at index 0, for the transform structure.
     */
    public void setTransformAlloc(TransformScript l) {
        transformAlloc = l;
        if (l == null) {
            bindAllocation(null, 0);
        } else {
            bindAllocation(l.getAllocation(), 0);
        }
    }
    /**
     * The packer holds one byte and is created on the first call to any flag setter. reset rewinds
     * it, so the boolean is written at offset 0 on every call. All six flag setters reuse this one
     * packer rather than allocating a new one each time.
     */
    public synchronized void setTransparentArea0(boolean v) {
        if (boolPacker != null)
            boolPacker.reset();
        else
            boolPacker = new FieldPacker(1);

        boolPacker.addBoolean(v);
        // Area 0 uses global 17; areas 1 to 4 follow at 18 to 21.
        setVar(17, boolPacker);
        transparentArea0 = v;
    }
    public synchronized void setRotate(int v) {
        setVar(29, v);
        rotate = v;
    }
    /**
     * Fragment program indices run 12 to 16 in area order, paired with vertex program indices 7 to
     * 11.
     */
    public synchronized void setFragmentArea0(ProgramFragment v) {
        setVar(12, v);
        fragmentArea0 = v;
    }
    /**
     * The three rasters sit together: default at 24, cull-front at 25, cull-none at 26.
     */
    public synchronized void setCullFront(ProgramRaster v) {
        setVar(25, v);
        rasterCullFront = v;
    }
    /**
     * The stores also sit together: alpha-depth at 2, none-depth at 3, none at 4.
     */
    public synchronized void setNoneDepthStore(ProgramStore v) {
        setVar(3, v);
        storeNoneDepth = v;
    }
    public synchronized void setVertexArea0(ProgramVertex v) {
        setVar(7, v);
        vertexArea0 = v;
    }
    public synchronized void setTransparentArea1(boolean v) {
        if (boolPacker != null)
            boolPacker.reset();
        else
            boolPacker = new FieldPacker(1);

        boolPacker.addBoolean(v);
        setVar(18, boolPacker);
        transparentArea1 = v;
    }
    /**
     * An int rather than a boolean, so it goes straight through setVar without the byte packer.
     */
    public synchronized void setShowFps(int v) {
        setVar(30, v);
        showFps = v;
    }
    public synchronized void setFragmentArea1(ProgramFragment v) {
        setVar(13, v);
        fragmentArea1 = v;
    }
    public synchronized void setCullNone(ProgramRaster v) {
        setVar(26, v);
        rasterCullNone = v;
    }
    public synchronized void setNoneStore(ProgramStore v) {
        setVar(4, v);
        storeNone = v;
    }
    public synchronized void setVertexArea1(ProgramVertex v) {
        setVar(8, v);
        vertexArea1 = v;
    }
    public synchronized void setTransparentArea2(boolean v) {
        if (boolPacker != null)
            boolPacker.reset();
        else
            boolPacker = new FieldPacker(1);

        boolPacker.addBoolean(v);
        setVar(19, boolPacker);
        transparentArea2 = v;
    }
    public synchronized void setFragmentArea2(ProgramFragment v) {
        setVar(14, v);
        fragmentArea2= v;
    }
    public synchronized void setVertexArea2(ProgramVertex v) {
        setVar(9, v);
        vertexArea2 = v;
    }
    public synchronized void setTransparentArea3(boolean v) {
        if (boolPacker != null)
            boolPacker.reset();
        else
            boolPacker = new FieldPacker(1);

        boolPacker.addBoolean(v);
        setVar(20, boolPacker);
        transparentArea3 = v;
    }
    public synchronized void setFragmentArea3(ProgramFragment v) {
        setVar(15, v);
        fragmentArea3 = v;
    }
    public synchronized void setVertexArea3(ProgramVertex v) {
        setVar(10, v);
        vertexArea3 = v;
    }
    public synchronized void setTransparentArea4(boolean v) {
        if (boolPacker != null)
            boolPacker.reset();
        else
            boolPacker = new FieldPacker(1);

        boolPacker.addBoolean(v);
        setVar(21, boolPacker);
        transparentArea4 = v;
    }
    public synchronized void setFragmentArea4(ProgramFragment v) {
        setVar(16, v);
        fragmentArea4 = v;
    }
    public synchronized void setVertexArea4(ProgramVertex v) {
        setVar(11, v);
        vertexArea4 = v;
    }
    /**
     * The HD background flag uses slot 31, not the 17 to 21 range of the area flags. This
     * mirrors the script's global order.
     */
    public synchronized void setHdBackground(boolean v) {
        if (boolPacker != null)
            boolPacker.reset();
        else
            boolPacker = new FieldPacker(1);

        boolPacker.addBoolean(v);
        setVar(31, boolPacker);
        hdBackground = v;
    }
}
