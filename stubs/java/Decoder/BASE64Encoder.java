/*
 * Stand-in for the old BASE64 encoder: MIME-style Base64 (76-character lines) via java.util.Base64.
 * A null array gives "".
 */
package Decoder;

import java.util.Base64;

public class BASE64Encoder {

	public String encode(byte[] data) {
		return data == null ? "" : Base64.getMimeEncoder().encodeToString(data);
	}
}
