/*
 * Resolved screen orientation that OrientationWatcher records on AdManager to detect rotations.
 */
package jp.ad.overlay;

/**
 * 画面方向を表す列挙型
 */
enum Orientation {
    Portrait, Landscape;
}
