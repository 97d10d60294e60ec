package jp.a.a.web;

/**
 * Decodes Base64 input into the given output buffer through android.util.Base64.
 */
class Base64Decoder extends DecodeState {

  private final int flags;

  Base64Decoder(int flags, byte[] output) {
    this.flags = flags;
    this.output = output;
  }

  /**
   * Decodes len bytes of input from offset into output and sets outputLength. Answers false on
   * bad input, or when the result does not fit the output buffer.
   */
  boolean process(byte[] input, int offset, int len, boolean finish) {
    byte[] decoded;
    try {
      decoded = android.util.Base64.decode(input, offset, len, flags);
    } catch (IllegalArgumentException e) {
      return false;
    }
    if (decoded.length > output.length) {
      return false;
    }
    System.arraycopy(decoded, 0, output, 0, decoded.length);
    outputLength = decoded.length;
    return true;
  }
}
