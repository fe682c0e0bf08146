package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglInt;

/**
 * A reusable out-parameter for engine calls, one per thread.
 */
class TLBglInt extends ThreadLocal<BglInt> {
	@Override
	protected BglInt initialValue() {
		return new BglInt();
	}
}
