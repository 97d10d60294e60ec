/*
 * Languages for LocalizedText; each ordinal is a column index into its texts table.
 */
package jp.valmedex.banner;

enum Language {
	Ja, En;
}
