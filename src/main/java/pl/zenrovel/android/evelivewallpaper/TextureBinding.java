/*
 * Immutable pairing of a shader texture's name with its allocation, sampler and 2D or cube type.
 * loadTextures leaves the allocation null for "var:" names.
 */
package pl.zenrovel.android.evelivewallpaper;

import android.renderscript.Allocation;
import android.renderscript.Program;
import android.renderscript.Sampler;

public class TextureBinding {
	public final String name;
	public final Allocation allocation;
	public final Sampler sampler;
	public final Program.TextureType textureType;

	public TextureBinding(String name, Allocation allocation, Sampler sampler, Program.TextureType textureType) {
		this.name = name;
		this.sampler = sampler;
		this.allocation = allocation;
		this.textureType = textureType;
	}
}
