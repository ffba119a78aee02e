/*
 * Parameter types a JSON "type" string may name: one, two or four floats.
 */
package pl.zenrovel.android.evelivewallpaper;

enum UniformType {
	Float,
	Float2,
	Float4
}
