/*
 * Builds and updates the scene run by a RenderScript root script. Once attach receives the GL
 * context and resources, initScene creates the script, render states, transform and light buffers,
 * font, background, ship and flags, then binds the script as root. Later preference changes reload
 * the ship or background, or reset a flag, on the same script.
 */
package pl.zenrovel.android.evelivewallpaper;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.renderscript.Float4;
import android.renderscript.Font;
import android.renderscript.Mesh;
import android.renderscript.ProgramRaster;
import android.renderscript.ProgramStore;
import android.renderscript.RenderScriptGL;
import android.renderscript.ScriptC;

public class WallpaperRenderer extends BaseRenderer {
    ShipModel ship = null;
    SkyBox skyBox = null;
    Font font = null;
    private ProgramRaster raster;
    private TransformScript matrixBuffer;
    private SunScript lightBuffer;
    private ShaderScript script;
    private ProgramStore storeAlphaDepth;
    private ProgramStore storeNoneDepth;
	private ProgramStore storeNone;
	private Mesh mesh;

	public WallpaperRenderer(int width, int height, SharedPreferences prefs) {
        super(width, height, prefs);
    }

    /**
     * Used by the view, which gives no size, so width and height start at 0.
     */
    public WallpaperRenderer(final SharedPreferences prefs) {
        super(0, 0, prefs);
    }

    private void initRaster() {
	    // Back-face culling is the default; the front and none variants are handed to the script
	    // too.
	    this.raster = ProgramRaster.CULL_BACK(rs);
	    this.script.setDefaultRaster(raster);
	    this.script.setCullFront(ProgramRaster.CULL_FRONT(rs));
	    this.script.setCullNone(ProgramRaster.CULL_NONE(rs));
    }

	/**
	 * Both buffers hold one element. The false arguments defer copying until uploadAll sends all
	 * three values. The sun starts white, with direction (1,1,1) and w of 0.
	 */
	private void initLights(){
		this.matrixBuffer = new TransformScript(rs, 1);
		this.lightBuffer = new SunScript(rs, 1);

		this.script.setTransformAlloc(matrixBuffer);
		this.lightBuffer.setSunColor(0, new Float4(1.0F, 1.0F, 1.0F, 1.0F), false);
		this.lightBuffer.setSunDirection(0, new Float4(1.0F, 1.0F, 1.0F, 0.0F), false);
		this.lightBuffer.setBoosterGain(0, 1.0F, false);
		this.lightBuffer.uploadAll();
		this.script.setSunAlloc(lightBuffer);
	}

    /**
     * Order matters: the script must exist before any setter runs, and the transform and light
     * buffers must exist before updateBackground and loadShip pass their allocations into the
     * programs. The script becomes root only after every field is set.
     */
    private void initScene() {
        this.script = new ShaderScript(rs, resources, R.raw.everenderscript);
        this.initRaster();
		this.initStores();
        this.initLights();
        this.initFont();
        this.updateBackground();
        this.loadShip();
		this.updateFps();
		this.updateHdr();
	    this.updateRotation();
        this.rs.bindRootScript(this.script);
		System.gc();
    }
    private void updateFps() {
	    // The script takes an int flag: 1 shows the frame rate, 0 hides it. The default is off.
	    this.script.setShowFps(this.prefs.getBoolean("livewallpaper_fps", false)?1:0);
    }

    private void initFont() {
        this.font = Font.create(this.rs, this.resources, "mono", Font.Style.NORMAL, 6);
        this.script.setFont(this.font);
    }
	private void initStores(){
		this.storeAlphaDepth = ProgramStore.BLEND_ALPHA_DEPTH_TEST(rs);
		this.storeNoneDepth = ProgramStore.BLEND_NONE_DEPTH_TEST(rs);
		this.storeNone = ProgramStore.BLEND_NONE_DEPTH_NONE(rs);
		this.script.setAlphaDepthStore(storeAlphaDepth);
		this.script.setNoneDepthStore(storeNoneDepth);
		this.script.setNoneStore(storeNone);
	}
	private void updateRotation() {
		this.script.setRotate(this.prefs.getBoolean("livewallpaper_rotate", true)?1:0);
	}
    private void updateHdr() {
        this.script.setHdBackground(this.prefs.getBoolean("livewallpaper_bghd", false));
    }

    private void updateBackground() {
        // The default background is the bundled package at "bkgds/c16/" in the app's assets.
        String location = this.prefs.getString("livewallpaper_background", "assets://bkgds/c16/");
        try {
            // If loading throws, skyBox and the script's main programs keep their previous values,
            // and the error is only printed.
            this.skyBox = SkyBox.load(this.rs, Uri.parse(location), this.matrixBuffer.getAllocation(), this.lightBuffer.getAllocation());
            // A ship loaded earlier gets the new cube maps, so its env-map textures follow the
            // background.
            if (this.ship != null) {
                this.ship.bindTexture("var:EnvMap1", this.skyBox.getEnvMap());
                this.ship.bindTexture("var:EnvMap2", this.skyBox.getEnvMapBlur());
            }
            this.script.setVertexMain(skyBox.getVertexProgram());
            this.script.setFragmentMain(skyBox.getFragmentProgram());
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public void loadShip() {
	    try {
		    // The primitive count stays 0 while loading. It is set to the mesh's count only after
		    // every area is bound, and it stays 0 if loading fails.
		    this.script.setPrimitiveCount(0);
			String location = this.prefs.getString("livewallpaper_ship", "assets://ships/logo/");
		    this.ship = ShipModel.load(rs, Uri.parse(location), matrixBuffer.getAllocation(), lightBuffer.getAllocation(), null);
			// During initScene the background is loaded first, so the ship receives its cube maps
			// here.
			if(this.skyBox != null) {
				this.ship.bindTexture("var:EnvMap1", this.skyBox.getEnvMap());
                this.ship.bindTexture("var:EnvMap2", this.skyBox.getEnvMapBlur());
			}
			this.mesh = this.ship.getMesh();
		    this.script.setMesh(mesh);
			// Booster gain scales with the inverse of the bounding radius; for example, a radius
			// of 50 gives 0.02.
			this.script.setBoosterGain(1.0f / this.ship.getBoundingRadius());
			int i = 0;
			// Areas are bound to the script's slots in order; extra areas are ignored.
			for (ShipArea area : this.ship.getAreas()) {
				switch (i++) {
					case 0:
						this.script.setVertexArea0(area.getVertexProgram());
						this.script.setFragmentArea0(area.getFragmentProgram());
						this.script.setTransparentArea0(area.isTransparent());
						break;
					case 1:
						this.script.setVertexArea1(area.getVertexProgram());
						this.script.setFragmentArea1(area.getFragmentProgram());
						this.script.setTransparentArea1(area.isTransparent());
						break;
					case 2:
						this.script.setVertexArea2(area.getVertexProgram());
						this.script.setFragmentArea2(area.getFragmentProgram());
						this.script.setTransparentArea2(area.isTransparent());
						break;
					case 3:
						this.script.setVertexArea3(area.getVertexProgram());
						this.script.setFragmentArea3(area.getFragmentProgram());
						this.script.setTransparentArea3(area.isTransparent());
						break;
					case 4:
						this.script.setVertexArea4(area.getVertexProgram());
						this.script.setFragmentArea4(area.getFragmentProgram());
						this.script.setTransparentArea4(area.isTransparent());
						break;
				}
			}
		    this.script.setPrimitiveCount(this.mesh.getPrimitiveCount());
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
    }

	@Override
	public void onTouch(final int x, final int y) {
    }

    /**
     * Entry point for the view. Each call runs initScene again, building a new script on the given
     * context.
     */
    public void attach(final RenderScriptGL rs, final Resources resources) {
        this.rs = rs;
        this.resources = resources;
        this.initScene();
    }

    @Override
    protected ScriptC createRootScript() {
        this.attach(this.rs, this.resources);
        return this.script;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key){
	    if(key.equals("livewallpaper_ship"))
		    this.loadShip();
	    if(key.equals("livewallpaper_fps"))
		    this.updateFps();
	    if(key.equals("livewallpaper_background"))
		    this.updateBackground();
	    if(key.equals("livewallpaper_bghd"))
		    this.updateHdr();
	    if(key.equals("livewallpaper_rotate"))
		    this.updateRotation();
    }
}
