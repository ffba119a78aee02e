/*
 * Java-side copy of one sun entry, packed into the allocation by SunScript.
 */
package pl.zenrovel.android.evelivewallpaper;

import android.renderscript.Float4;

public class SunParams {
    Float4 sunDirection;
    Float4 sunColor;
    Float4 time;
    float boosterGain;
    float hiDef;
    SunParams() {
        sunDirection = new Float4();
        sunColor = new Float4();
        time = new Float4();
    }
}
