/*
 * 3D object for one grid cell whose textures come from bitmaps, each loaded into a new texture.
 * setBitmap binds an image to this object's "video" material, and setTextBitmap binds a label to
 * its "word" material. createGroupTexture renders a group name into a 256x128 text bitmap and
 * binds it to the "video" material of the "icon01" child. restoreResource rebinds plain colour
 * bitmaps through the same two setters.
 */
package com.sylerex.videoviewer3d.util;

import android.graphics.Bitmap;

import com.sylerex.minibgl.util.BGLError;
import com.sylerex.minibgl.util.BGLMaterial;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLTexture;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.util.TextBitmap;
import com.sylerex.util.TextBitmapParam;
import com.sylerex.videoviewer3d.controller.VideoRootController;

public class BGLVideoObject extends BGLObject {
    private static final String TAG = "BGLVideoObject";
    private static final boolean SHOW_LOG = false;

    public static final String TEXT_MATERIAL_NAME = "word";
    public static final String IMAGE_MATERIAL_NAME = "video";
    public static final String TEXT_CHILD_NAME = "word01";
    public static final String IMAGE_CHILD_NAME = "icon01";

    public BGLVideoObject(final BGLWorld world, final String name, final Boolean toInit) {
        super(world, name, toInit);
    }

    public void createGroupTexture(String name) {
        TextBitmapParam param = new TextBitmapParam(256, 128, 32, TextBitmap.Style.NORMAL,
                TextBitmap.Align.CENTER, TextBitmap.VAlign.VCENTER, name);
        // The text is kept on a single centred line, and text wider than the bitmap ends with an
        // ellipsis.
        param.setLineClip(TextBitmap.SingleLineClip.ELLIPSIS);
        Bitmap bitmap = TextBitmap.createTextBitmap(param);
        BGLTexture text = BGLTexture.loadTexture(bitmap);
        BGLObject o = this.getObjectByName(IMAGE_CHILD_NAME);
        BGLMaterial b = o.getMaterialByName(IMAGE_MATERIAL_NAME);
        b.bindTexture(text);
    }

    public void setGroupName(String name) {
        // A null name, or "dummy" in any letter case, leaves the current texture unchanged.
        if (name != null && !name.equalsIgnoreCase("dummy"))
            createGroupTexture(name);
    }

    public void restoreResource() {
        // Binds a 4x4 gray image and a black label, so the object has textures again after
        // resources are restored.
        setBitmap(VideoRootController.getGrayColorBitmap(4, 4));
        setTextBitmap(VideoRootController.getBlackColorBitmap());
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return;

        // A recycled bitmap cannot be uploaded, so it is ignored and the texture already bound
        // stays in place.
        if (bitmap.isRecycled()) {
            return;
        }

        try {
            BGLTexture tex = BGLTexture.loadTexture(bitmap);
            BGLMaterial imageMaterial = this.getMaterialByName(IMAGE_MATERIAL_NAME);
            imageMaterial.bindTexture(tex);
        } catch (BGLError e) {
            e.printStackTrace();
        }
    }

    public void setTextBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return;

        if (bitmap.isRecycled()) {
            return;
        }

        try {
            BGLTexture tex = BGLTexture.loadTexture(bitmap);
            // The label goes on this object's own "word" material, whereas createGroupTexture
            // binds to the "icon01" child.
            BGLMaterial imageMaterial = this.getMaterialByName(TEXT_MATERIAL_NAME);
            imageMaterial.bindTexture(tex);
        } catch (BGLError e) {
            e.printStackTrace();
        }
    }

    public void releaseText() {
    }

    public void releaseImage() {
    }

}
