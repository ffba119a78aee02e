/*
 * Empty type; TransformScript declares an array of these.
 */
package pl.zenrovel.android.evelivewallpaper;

public class Node {
}
