/*
 * Lists the two dialog ad kinds; copyValues returns a cloned array.
 */
package jp.ad.overlay;

public enum AdType {
	Exit, Optional;

	public static AdType[] copyValues() {
		return values().clone();
	}
}
