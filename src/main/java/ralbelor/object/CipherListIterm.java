/*
 * Wraps a single int cipher value, which is 0 until set; toString comes from BaseObject.
 */
package ralbelor.object;

public class CipherListIterm extends BaseObject {
	private int cipher = 0;

	public int getCipher() {
		return cipher;
	}

	public void setCipher(final int cipher) {
		this.cipher = cipher;
	}

}
