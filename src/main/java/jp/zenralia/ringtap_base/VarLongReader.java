/*
 * Reads one unsigned varint from a stream as big-endian 7-bit groups; for example, bytes 0x82 0x2C
 * give 2*128+44 = 300.
 */
package jp.zenralia.ringtap_base;

import java.io.IOException;
import java.io.InputStream;

public class VarLongReader {
	// -------------------------------------------------------------------------
	// 7ビットずつ読み、最上位ビットが1なら次のバイトに続く。終端なら -1
	static long readVarLong(InputStream in) throws IOException {
		long value = 0;
		while (true) {
			int i = in.read();
			if (i == -1) {
				// An end of stream in the middle of a number also returns -1, dropping the bits
				// already read.
				return -1;
			}
			value = (value << 7) + (i & 0x7F);
			if ((i & 0x80) == 0) {
				break;
			}
		}
		return value;
	}
	// -------------------------------------------------------------------------
}
