package com.sylerex.minibgl.util;

import com.sylerex.opengles.MiniBgl;

/**
 * A named material of a model, with the texture bound to it.
 */
public class BGLMaterial extends BGLHandle {
	BGLMaterial() {
	}

	/**
	 * Binds the texture (null unbinds). The new texture is retained before the one it replaces is
	 * released, so rebinding the same texture never unloads it.
	 */
	public void bindTexture(BGLTexture texture) {
		BGLTexture old = getTexture();
		if (texture == old) {
			return;
		}
		if (texture != null) {
			texture.retain();
		}
		MiniBgl.bglSetMaterialTexture(this, texture);
		if (old != null) {
			old.release();
		}
	}

	public BGLTexture getTexture() {
		return BGLTexture.loadTexture(this);
	}

	/**
	 * The inflater hands on the material's id from the XML; nothing reads it, so it is not kept.
	 */
	public void setId(int id) {
	}
}
