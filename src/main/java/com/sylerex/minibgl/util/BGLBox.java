package com.sylerex.minibgl.util;

/**
 * An axis-aligned box in world units.
 */
public class BGLBox {
	public final BGLFloatVector mMin = new BGLFloatVector();
	public final BGLFloatVector mMax = new BGLFloatVector();
}
