/*
 * Manages an allocation of sun-light structures, one per slot. Each entry holds three four-float
 * vectors, two floats and eight bytes of padding, 64 bytes in all. The setters update a Java-side
 * SunParams copy and the whole-array packer, and, when upload is true, they also send that single
 * field to the allocation. uploadAll instead repacks every entry from the Java copies and sends
 * the whole packer.
 */
package pl.zenrovel.android.evelivewallpaper;

import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.Float4;
import android.renderscript.RenderScript;
import android.renderscript.Script;

import java.lang.ref.WeakReference;

public class SunScript extends Script.FieldBase {
    static private WeakReference cache = new WeakReference(null);
    static public Element createElement(RenderScript rs) {
    	Element.Builder eb = new Element.Builder(rs);
    	eb.add(Element.F32_4(rs), "sunDirection");
    	eb.add(Element.F32_4(rs), "sunColor");
    	eb.add(Element.F32_4(rs), "Time");
    	eb.add(Element.F32(rs), "BoosterGain");
    	eb.add(Element.F32(rs), "HiDef");
    	// The two padding words take the entry from 56 to 64 bytes.
    	eb.add(Element.U32(rs), "#padding_1");
    	eb.add(Element.U32(rs), "#padding_2");
    	return eb.create();
    }
    private SunParams[] entries = null;
    private FieldPacker packer = null;
    public SunScript(RenderScript rs, int count) {
        mElement = createElement(rs);
        init(rs, count);
    }
    /**
     * Entry slot starts at byte slot*64, so slot 2 starts at 128.
     */
    private void writeEntry(SunParams v, int slot) {
        if (packer == null)
            packer = new FieldPacker(64 * getType().getX());

        packer.reset(slot * 64);
        packEntry(v, packer);
    }
    private void packEntry(SunParams v, FieldPacker packer) {
		packer.addF32(v.sunDirection); //sunDirection
		packer.addF32(v.sunColor); //sunColor
		packer.addF32(v.time); //time
		packer.addF32(v.boosterGain); //boosterGain
		packer.addF32(v.hiDef); //hiDef
        // skip(8) steps over the two padding words, so the next entry starts on a 64-byte
        // boundary.
        packer.skip(8);
    }
    public synchronized void uploadAll() {
        for (int index = 0; index < entries.length; index++) {
            writeEntry(entries[index], index);
        }
        mAllocation.setFromFieldPacker(0, packer);
    }
    /**
     * BoosterGain sits at byte 48, after three 16-byte vectors. For slot 1 the whole-array packer
     * is written at 112, and field index 3 is sent directly through a separate four-byte packer.
     */
    public synchronized void setBoosterGain(int slot, float v, boolean upload) {
        if (packer == null)
            packer = new FieldPacker(64 * getType().getX());

        if (entries == null)
            entries = new SunParams[getType().getX()];
        if (entries[slot] == null)
            entries[slot] = new SunParams();
        entries[slot].boosterGain = v;

        if (upload) {
            packer.reset(slot * 64 + 48);
            packer.addF32(v);
            FieldPacker fp = new FieldPacker(4);
            fp.addF32(v);
            mAllocation.setFromFieldPacker(slot, 3, fp);
        }
    }
    /**
     * With upload false only the Java copy changes; the value reaches the allocation at the next
     * uploadAll, which packs from entries.
     */
    public synchronized void setSunDirection(int slot, Float4 v, boolean upload) {
        if (packer == null)
            packer = new FieldPacker(64 * getType().getX());

        if (entries == null)
            entries = new SunParams[getType().getX()];
        if (entries[slot] == null)
            entries[slot] = new SunParams();
        entries[slot].sunDirection = v;

        if (upload) {
            packer.reset(slot * 64 + 0);
            packer.addF32(v);
            FieldPacker fp = new FieldPacker(16);
            fp.addF32(v);
            mAllocation.setFromFieldPacker(slot, 0, fp);
        }
    }
    /**
     * sunColor is field 1, at byte 16 of its entry.
     */
    public synchronized void setSunColor(int slot, Float4 v, boolean upload) {
        if (packer == null)
            packer = new FieldPacker(64 * getType().getX());

        if (entries == null)
            entries = new SunParams[getType().getX()];
        if (entries[slot] == null)
            entries[slot] = new SunParams();
        entries[slot].sunColor = v;

        if (upload) {
            packer.reset(slot * 64 + 16);
            packer.addF32(v);
            FieldPacker fp = new FieldPacker(16);
            fp.addF32(v);
            mAllocation.setFromFieldPacker(slot, 1, fp);
        }
    }
}
