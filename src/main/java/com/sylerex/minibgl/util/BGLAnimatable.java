package com.sylerex.minibgl.util;

/**
 * What a BGLAnimation can change: alpha, position, and a stack of saved transforms that works
 * like Canvas.save and restore.
 */
public interface BGLAnimatable {
	void setAlpha(float alpha);

	void setPosition(BGLFloatVector pos, int flag);

	int saveTransform();

	int getSavedTransformCount();

	void restoreTransform();

	void restoreTransformToCount(int saveCount);

	void discardTransform();

	void discardTransformToCount(int saveCount);
}
