/*
 * Holds an algorithm name, a format name and key bytes, and returns each unchanged through the
 * SecretKey interface so that a JCE Cipher can be initialized from them.
 */
package com.common.crypto.codec;

import javax.crypto.SecretKey;

public class SimpleSecretKey implements SecretKey {
	private byte[] encoded;
	
	private String algorithm;
	
	private String format;
	
	public SimpleSecretKey(String algorithm, String format, byte[] encoded) {
		this.algorithm = algorithm;
		this.encoded = encoded;
		this.format = format;
	}
	
	@Override
	public String getAlgorithm() {
		return this.algorithm;
	}
	
	@Override
	public byte[] getEncoded() {
		// Returns the same array that was given to the constructor, so the caller and this key
		// share later changes to it.
		return this.encoded;
	}
	
	@Override
	public String getFormat() {
		return this.format;
	}
}
