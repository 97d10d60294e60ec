/*
 * Decodes a base-64 string into bytes by running a Base64Decoder over its default-charset bytes,
 * throwing IllegalArgumentException when the decoder reports failure.
 */
package jp.a.a.web;

public class Base64 {
  
  private Base64() {
  }
  
  public static byte[] decode(String str, int flags) {
    byte[] input = str.getBytes();
    int len = input.length;
    // Sizes the buffer at three bytes per four input characters, so 8 characters give 6 bytes; a
    // shorter result is copied out below.
    Base64Decoder decoder = new Base64Decoder(0, new byte[len*3/4]);
    
    if (!decoder.process(input, 0, len, true)) {
      throw new IllegalArgumentException("bad base-64");
    }

    byte[] result;
    if (decoder.outputLength == decoder.output.length) {
      result = decoder.output;
    } else {
      result = new byte[decoder.outputLength];
      System.arraycopy(decoder.output, 0, result, 0, decoder.outputLength);
    }
    
    return result;
  }
  
}
