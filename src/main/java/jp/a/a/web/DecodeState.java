package jp.a.a.web;

/**
 * Holds a decode result. Only the first outputLength bytes of output are valid.
 */
abstract class DecodeState {

  /** Bytes output in {@link #output} */
  public int outputLength;

  /**
   * May be longer than outputLength, so callers must trim it by that count.
   */
  public byte[] output;
}
