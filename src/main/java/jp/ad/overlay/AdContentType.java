package jp.ad.overlay;

/**
 * Advertising content type enumeration
 *
 */
public enum AdContentType {
    /**
     * Temp variants are set only after the saved files are copied to temp files.
     */
    None, Html, HtmlTemp, Image, ImageTemp
}
