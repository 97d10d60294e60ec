package jp.ad.overlay;

/**
 * Advertising acquisition state enumeration
 *
 */
public enum AdStatus {
    /**
     * tryWait never leaves Waiting, Connecting, Downloading, Saving, CopyTemp or Ended.
     */
    Initialize, Waiting, Connecting, Downloading,Saving, CopyTemp, Received, Failed, Cancelling, Ended
}
