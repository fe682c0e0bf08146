package com.sylerex.minibgl.util;

/**
 * An engine call that failed.
 */
public class BGLError extends RuntimeException {
	private static final long serialVersionUID = -2370941253370574162L;

	public BGLError(String detailMessage) {
		super(detailMessage);
	}
}
