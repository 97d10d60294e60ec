/*
 * Keys into LocalizedText; declaration order must match its rows.
 */
package jp.valmedex.banner;

public enum TextKey {
	QuitButton,
	CancelButton,
	ClickAppButton,
	ClickWebButton,
	QuitText;
}
