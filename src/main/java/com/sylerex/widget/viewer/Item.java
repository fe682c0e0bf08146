package com.sylerex.widget.viewer;

import com.sylerex.minibgl.util.BGLObject;

/**
 * Objects in its source. This object will be carried by the Viewer. <br>
 * Users can put any info into this object for later receiving by setting the parameter to mParam.
 */
public class Item {
	/** The object that can be drawn on the screen. */
	public BGLObject mB3D = null;
	
	/**
	 * An object that can put the customized info. Please use it for keeping the source info.
	 */
	public Object mParam;

	/**
	 * Equality depends only on mB3D and ignores mParam. Throws NullPointerException when this
	 * item's mB3D is null.
	 */
	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof Item) {
			final Item i = (Item) o;
			ret = mB3D.equals(i.mB3D);
		}
		return ret;
	}
}
