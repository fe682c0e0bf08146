/*
 * Stand-in for the client of the licence server (com.sylerex.michelin), which cannot be had here.
 * The encryptor of the cached licence answers; it keeps nothing and encrypts nothing.
 */
package com.sylerex.michelin;

public class AESEncryptor {
	public AESEncryptor(byte[] salt, String applicationId, String deviceId) {
	}
}
