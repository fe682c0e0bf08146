/*
 * Holds three public int fields: start, current and end.
 */
package com.sylerex.widget.viewer;

public class InterpolationValue {
	public int start, current, end;
}
