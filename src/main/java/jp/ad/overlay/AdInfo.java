/*
 * Serializable holder for the fields of one ad, filled by AdInfoParser from the server's JSON and
 * read by the loading code. Each getter returns the last value set, or null (0 for aid) when the
 * JSON lacked that key. The setReserved methods accept a value but keep nothing.
 */
package jp.ad.overlay;

import java.io.Serializable;

/**
 * Advertising information class
 * 
 */
public class AdInfo implements Serializable {

    // ===========================================================
    // Fields
    // ===========================================================
    private String href;
    /**
     * For img ads AdLoadTask both downloads this URL as a bitmap and passes it to
     * ImageCache.saveImage under the loader's image key.
     */
    private String src;
    /**
     * Stays 0 when the JSON has no aid; AdLoadTask passes it to addAdId only after an image ad has
     * been saved.
     */
    private int aid;
    /**
     * Impression id, copied from the JSON key impid.
     */
    private String impid;
    private String actionType;
    /**
     * AdLoadTask.loadAd switches on this value: "html" and "img" are handled, and any other string
     * only logs and leaves the load unsuccessful.
     */
    private String type;
    /**
     * Filled from the camel-cased JSON key iframeLocation, unlike action_type, which uses an
     * underscore.
     */
    private String iframeLocation;

    // ===========================================================
    // Constructors
    // ===========================================================

    public AdInfo() {
        super();
        AdInfo.class.getSimpleName();
    }

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * Click Link URL.
     */
    public final String getHref() {
        return href;
    }

    /**
     * Click Link URL.
     */
    public final void setHref(String value) {
        this.href = value;
    }

    /**
     * Advertising Image URL.
     */
    public final String getSrc() {
        return src;
    }

    /**
     * Advertising Image URL.
     */
    public final void setSrc(String value) {
        this.src = value;
    }

    /**
     * ID of advertisement.
     */
    public final int getAid() {
        return aid;
    }

    /**
     * ID of advertisement.
     */
    public final void setAid(int value) {
        this.aid = value;
    }

    /**
     * Filled from the JSON key action_type.
     */
    public final void setActionType(String action) {
        this.actionType = action;
    }

    public final String getActionType() {
        return this.actionType;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getType() {
        return this.type;
    }

    public final void setIframeLocation(String adIframeUrl) {
        this.iframeLocation = adIframeUrl;
    }

    public final String getIframeLocation() {
        return this.iframeLocation;
    }

    /**
     * The body is empty, so the value AdInfoParser passes in is dropped; the same holds for the
     * other four setReserved methods.
     */
    public final void setReserved1(String str) {
    }

    public final String getImpid() {
        return this.impid;
    }

    public final void setReserved2(String str) {
    }

    public final void setReserved3(String str) {
    }

    public final void setReserved4(String str) {
    }

    public final void setReserved5(String str) {
    }

    public final void setImpid(String str) {
        this.impid = str;
    }
}
