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

/**
 * Java binding for a compiled script. Each setter writes one script global by its fixed slot index
 * and keeps a Java copy. Slots must match the global order in the script, or values land in the
 * wrong variables.
 */
public class ShaderScript extends ScriptC {
    private SunScript sunAlloc;
    private TransformScript transformAlloc;
    private ProgramVertex vertexMain;
    private ProgramVertex vertexWater;
    private ProgramVertex vertexSea;
    private ProgramVertex vertexSky;
    private ProgramVertex vertexClouds;
    private ProgramVertex vertexSun;

    private ProgramFragment fragmentMain;
    private ProgramFragment fragmentWater;
    private ProgramFragment fragmentSea;
    private ProgramFragment fragmentSky;
    private ProgramFragment fragmentSun;
    private ProgramFragment fragmentClouds;

    private ProgramStore storeOpaque;
    private ProgramStore storeBlend;
    private ProgramStore storeAlpha;

    private ProgramRaster rasterDefault;
    private ProgramRaster rasterCullBack;
    private ProgramRaster rasterCullFront;

    private Mesh mesh;
    private Font font;
    private FieldPacker boolPacker;
    private int frameCount;
    /**
     * These field values stay Java-side until the matching setter runs. The script keeps its own
     * initial globals until then.
     */
    private int mode=1;
    private int quality=1;
    private int detail=0;
    private int lastSlot;
    private float timeScale;
    private float offset;
    private Float4 constantColor;
    private boolean enableReflection;
    private boolean enableRefraction;
    private boolean enableFoam;
    private boolean enableSun;
    private boolean enableShadows=false;
    private boolean enableClouds;
    private float boosterGain;

    /**
     * These constructor values are only Java copies. Nothing is sent to the script here.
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
    public synchronized void setBoosterGain(float v) {
        setVar(37, v);
        boosterGain = v;
    }
    public synchronized void setMode(int v) {
        setVar(27, v);
        mode = v;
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
    public synchronized void setOpaqueStore(ProgramStore v) {
        setVar(2, v);
        storeOpaque = v;
    }
    public synchronized void setVertexMain(ProgramVertex v) {
        setVar(5, v);
        vertexMain = v;
    }
    /**
     * Allocation slot 1 holds the sun parameters, and null unbinds it.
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
     * Allocation slot 0 holds the transform records, and null unbinds it.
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
     * Booleans go through a one-byte FieldPacker shared by every flag setter. reset rewinds it
     * before each write, and synchronized keeps two flag setters from interleaving on it.
     */
    public synchronized void setEnableReflection(boolean v) {
        if (boolPacker != null)
            boolPacker.reset();
        else
            boolPacker = new FieldPacker(1);

        boolPacker.addBoolean(v);
        setVar(17, boolPacker);
        enableReflection = v;
    }
    public synchronized void setQuality(int v) {
        setVar(29, v);
        quality = v;
    }
    public synchronized void setFragmentWater(ProgramFragment v) {
        setVar(12, v);
        fragmentWater = v;
    }
    public synchronized void setCullBack(ProgramRaster v) {
        setVar(25, v);
        rasterCullBack = v;
    }
    public synchronized void setBlendStore(ProgramStore v) {
        setVar(3, v);
        storeBlend = v;
    }
    public synchronized void setVertexWater(ProgramVertex v) {
        setVar(7, v);
        vertexWater = v;
    }
    public synchronized void setEnableRefraction(boolean v) {
        if (boolPacker != null)
            boolPacker.reset();
        else
            boolPacker = new FieldPacker(1);

        boolPacker.addBoolean(v);
        setVar(18, boolPacker);
        enableRefraction = v;
    }
    public synchronized void setDetail(int v) {
        setVar(30, v);
        detail = v;
    }
    public synchronized void setFragmentSea(ProgramFragment v) {
        setVar(13, v);
        fragmentSea = v;
    }
    public synchronized void setCullFront(ProgramRaster v) {
        setVar(26, v);
        rasterCullFront = v;
    }
    public synchronized void setAlphaStore(ProgramStore v) {
        setVar(4, v);
        storeAlpha = v;
    }
    public synchronized void setVertexSea(ProgramVertex v) {
        setVar(8, v);
        vertexSea = v;
    }
    public synchronized void setEnableFoam(boolean v) {
        if (boolPacker != null)
            boolPacker.reset();
        else
            boolPacker = new FieldPacker(1);

        boolPacker.addBoolean(v);
        setVar(19, boolPacker);
        enableFoam = v;
    }
    public synchronized void setFragmentSky(ProgramFragment v) {
        setVar(14, v);
        fragmentSky= v;
    }
    public synchronized void setVertexSky(ProgramVertex v) {
        setVar(9, v);
        vertexSky = v;
    }
    public synchronized void setEnableSun(boolean v) {
        if (boolPacker != null)
            boolPacker.reset();
        else
            boolPacker = new FieldPacker(1);

        boolPacker.addBoolean(v);
        setVar(20, boolPacker);
        enableSun = v;
    }
    public synchronized void setFragmentClouds(ProgramFragment v) {
        setVar(15, v);
        fragmentClouds = v;
    }
    public synchronized void setVertexClouds(ProgramVertex v) {
        setVar(10, v);
        vertexClouds = v;
    }
    public synchronized void setEnableClouds(boolean v) {
        if (boolPacker != null)
            boolPacker.reset();
        else
            boolPacker = new FieldPacker(1);

        boolPacker.addBoolean(v);
        setVar(21, boolPacker);
        enableClouds = v;
    }
    public synchronized void setFragmentSun(ProgramFragment v) {
        setVar(16, v);
        fragmentSun = v;
    }
    public synchronized void setVertexSun(ProgramVertex v) {
        setVar(11, v);
        vertexSun = v;
    }
    /**
     * Shadows use slot 31, not the 17 to 21 range used by the other flags. This mirrors the
     * script's global order.
     */
    public synchronized void setEnableShadows(boolean v) {
        if (boolPacker != null)
            boolPacker.reset();
        else
            boolPacker = new FieldPacker(1);

        boolPacker.addBoolean(v);
        setVar(31, boolPacker);
        enableShadows = v;
    }
}
