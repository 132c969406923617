/*
 * Holds no state; each call creates its own KeyFactory or Signature, so calls from several threads
 * share nothing.
 */
package com.fr.privilege.filter.core;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * 数字签名权限控制用到的RSA: 由模与指数得到公钥, 验证签名(SHA1withRSA)
 */
public class RSAUtils {
	public static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	private RSAUtils() {
	}

	public static RSAPublicKey generateRSAPublicKey(BigInteger modulus, BigInteger exponent) throws Exception {
		KeyFactory factory = KeyFactory.getInstance("RSA");
		return (RSAPublicKey) factory.generatePublic(new RSAPublicKeySpec(modulus, exponent));
	}

	/**
	 * 用公钥验证src的签名
	 */
	public static boolean verify(byte[] src, byte[] signature, PublicKey publicKey) throws Exception {
		// A missing input gives false instead of an exception, although a malformed signature can
		// still throw from Signature.verify.
		if (src == null || signature == null || publicKey == null) {
			return false;
		}
		Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
		sig.initVerify(publicKey);
		sig.update(src);
		return sig.verify(signature);
	}

	/**
	 * 十六进制串转成字节, 例如"0aff"得到{10, -1}; 空串或长度为奇数时为空数组
	 */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			return new byte[0];
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each pair is read in base 16 and then cast to a byte, so "80" gives 128 and then
			// -128; a pair that is not hex throws NumberFormatException.
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
