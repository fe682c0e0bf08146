/*
 * Stand-in for the client of the licence server (com.sylerex.michelin), which cannot be had here.
 * The rule that would cache the server's answers; there are none to cache.
 */
package com.sylerex.michelin;

import android.content.Context;

public class ServerManagedRule {
	public ServerManagedRule(Context context, AESEncryptor encryptor) {
	}
}
