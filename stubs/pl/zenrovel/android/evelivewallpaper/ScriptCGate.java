/*
 * Stand-in for the platform's compatibility gate on ScriptC. Robolectric answers every unknown
 * compat change as enabled, so ScriptC would always refuse to load; this applies the real rule:
 * ScriptC is refused only when the app targets API 36 or above.
 */
package pl.zenrovel.android.evelivewallpaper;

import android.renderscript.ScriptC;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ScriptC.class)
public class ScriptCGate {
	@Implementation
	protected static void throwExceptionIfScriptCUnsupported() {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 36)
			throw new UnsupportedOperationException("ScriptC scripts are not supported when targeting an API Level >= 36.");
	}
}
