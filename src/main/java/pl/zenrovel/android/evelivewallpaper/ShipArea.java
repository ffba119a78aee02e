/*
 * Holds one mesh area's render state: its vertex and fragment programs, optional per-area vertex
 * uniforms and transparency. It also keeps two records of fragment textures: the allocations bound
 * at load time and, by name, the slots still waiting for ShipModel.bindTexture.
 */
package pl.zenrovel.android.evelivewallpaper;

import android.renderscript.Allocation;
import android.renderscript.ProgramFragment;
import android.renderscript.ProgramVertex;

import java.util.ArrayList;
import java.util.HashMap;

public class ShipArea {
    HashMap<String, ArrayList<Integer>> textureSlots = new HashMap<>();
    ArrayList<Allocation> textures = new ArrayList<>();
    public Allocation vertexConstant;
    ProgramVertex vertexProgram;
    ProgramFragment fragmentProgram;
	boolean transparent;
    /**
     * A name used by several slots collects all of them in insertion order. A repeated slot number
     * is appended again rather than merged.
     */
    final void addTextureSlot(final String name, final int slot) {
        if (textureSlots.containsKey(name)) {
            textureSlots.get(name).add(slot);
        }
        else {
        	ArrayList<Integer> ai = new ArrayList<Integer>();
        	ai.add(slot);
        	textureSlots.put(name, ai);
        }
    }
    public boolean isTransparent() {
    	return transparent;
    }
    public ProgramVertex getVertexProgram() {
    	return vertexProgram;
    }
    public ProgramFragment getFragmentProgram() {
    	return fragmentProgram;
    }
}
