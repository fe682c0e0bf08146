package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglHandle;

/**
 * Base of every wrapper around a native engine object; the engine fills in the handle.
 */
public class BGLHandle extends BglHandle {
	protected BGLHandle() {
	}
}
