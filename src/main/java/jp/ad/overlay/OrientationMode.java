/*
 * Requested ad orientation. AdLoader.getOrientationName resolves Auto from the current
 * configuration.
 */
package jp.ad.overlay;

public enum OrientationMode {
    Portrait, Landscape, Auto;
}
