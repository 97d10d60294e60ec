package jp.ad.overlay;

/**
 * Advertising type enumeration
 *
 */
public enum AdType2 {
    /**
     * Temp variants are set only after the saved files are copied to temp files.
     */
    None, Html, HtmlTemp, Image, ImageTemp
}
