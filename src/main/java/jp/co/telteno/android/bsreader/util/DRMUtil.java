/*
 * Decrypts a byte array with AES in CBC mode with PKCS5 padding, using the key and initialization
 * vector given to the constructor. It then inverts the bits of the first eight plaintext bytes.
 * The public decode wraps the private decrypt and turns every failure into a null result.
 */
package jp.co.telteno.android.bsreader.util;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DRMUtil{
private byte[] key;
private byte[] vector;
private static final byte xorkey = (byte)0xFF;
private static final String ALGORITHM_NAME = "AES";

	public DRMUtil(byte[] key, byte[] vector) {
		this.key = key;
		this.vector = vector;
	}

	private byte[] decrypt(byte[] encrypt) throws InvalidAlgorithmParameterException,
	InvalidKeyException, NoSuchAlgorithmException,
	InvalidParameterSpecException, BadPaddingException,
	IllegalBlockSizeException, NoSuchPaddingException {
		AlgorithmParameters params = AlgorithmParameters.getInstance(ALGORITHM_NAME);
		params.init(new IvParameterSpec(vector));
		SecretKeySpec keySpec = new SecretKeySpec(key, ALGORITHM_NAME);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec, params);

		byte[] secret = cipher.doFinal(encrypt);

		// Each of the first eight bytes is XORed with 0xFF, which flips all its bits; for example
		// 0x12 becomes 0xED. A plaintext shorter than eight bytes throws here, and decode then
		// returns null.
		for (int i = 0; i < 8; i++) {
			secret[i] = (byte)(secret[i] ^ xorkey);
		}
		return secret;
	}

	public byte[] decode(byte[] encrypt) {
		try {
			return decrypt(encrypt);
		} catch (Exception e) {
			return null;
		}
	}

}
