/*
 * Stand-in for the old BASE64 decoder: MIME-style Base64 via java.util.Base64 (line breaks and other
 * characters outside the alphabet are skipped); malformed input throws IOException.
 */
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	public byte[] decodeBuffer(String s) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
