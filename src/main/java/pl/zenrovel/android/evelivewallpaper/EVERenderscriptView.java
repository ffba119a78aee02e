/*
 * Surface view that owns a RenderScript GL context and a WallpaperRenderer drawing into it. Both
 * are created on construction or attach and dropped on detach. Touch-down positions are forwarded
 * to the renderer.
 */
package pl.zenrovel.android.evelivewallpaper;

import android.content.Context;
import android.renderscript.RSSurfaceView;
import android.renderscript.RenderScriptGL;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EVERenderscriptView extends RSSurfaceView {
    private WallpaperRenderer renderer;
    private RenderScriptGL renderScript;

    public EVERenderscriptView(final Context context) {
        super(context);
        this.initRenderScript();
    }
    public EVERenderscriptView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.initRenderScript();
    }
    private void initRenderScript() {
        // Both constructors and onAttachedToWindow call this, so the null check stops a second GL
        // context and renderer from being created. After a detach the field is null again, and the
        // next attach rebuilds both.
        if(renderScript == null){
            this.renderScript = this.createRenderScriptGL(Settings.surfaceConfig);
            this.renderer = new WallpaperRenderer(
                    this.getContext().getSharedPreferences("pl.zenrovel.android.evelivewallpaper", Context.MODE_PRIVATE));
            this.renderer.attach(this.renderScript, this.getResources());
        }
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.initRenderScript();
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.renderer = null;
        if(renderScript != null) {
            this.renderScript = null;
            this.destroyRenderScriptGL();
        }
    }
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean ret = false;
        // Only ACTION_DOWN is consumed and forwarded, with its coordinates truncated to int. All
        // other actions return false.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            this.renderer.onTouch((int) event.getX(), (int) event.getY());
            ret = true;
        }
        return ret;
    }
}
