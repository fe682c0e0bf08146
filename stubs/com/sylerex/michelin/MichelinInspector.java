/*
 * Stand-in for the client of the licence server (com.sylerex.michelin), which cannot be had here.
 * It asks no server and always refuses: every inspection answers noStar.
 */
package com.sylerex.michelin;

import android.content.Context;

public class MichelinInspector {
	public MichelinInspector(Context context, ServerManagedRule rule, String base64PublicKey) {
	}

	public void inspect(MichelinInspectorCallback callback) {
		callback.noStar(0);
	}
}
