/*
 * Robolectric tests of the BGL world, objects, materials, camera picking and textures, run against
 * a zip archive that is written to a temporary folder, selected as the resource file before each
 * test and cleared after it. They check model loading by name, shared child and material lookup,
 * placement, scaling, rotation and bounds, ray picking through a camera, world deletion and name
 * uniqueness, the video tile's textures, and texture reference counting and caching.
 */
package com.sylerex.minibgl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.sylerex.opengles.BglCameraInfo;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.videoviewer3d.util.BGLVideoObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BGLWorldTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** An archive holding models and an image by name, as the app's VIDEOPLAYER.ZIP does. */
	@Before
	public void selectArchive() throws Exception {
		File archive = folder.newFile("models.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
			for (String name : new String[] {"4video.b3d", "TURN01.B3D", "wall.png"}) {
				zip.putNextEntry(new ZipEntry(name));
				zip.closeEntry();
			}
		}
		MiniBgl.bglSelectResourceFile(archive.getPath());
	}

	@After
	public void clearArchive() {
		// Clearing the selection keeps one test's archive from reaching the next test.
		MiniBgl.bglSelectResourceFile(null);
	}

	private static BglVector fixed(float x, float y, float z) {
		return new BGLFloatVector(x, y, z).asBglVector();
	}

	/**
	 * A camera at z -10, looking at the given point with a 45 degree field of view, for an 800x480
	 * view.
	 */
	private static BGLCamera cameraLookingAt(BglVector at) {
		BglCameraInfo info = new BglCameraInfo();
		info.m_From.setXYZ(0, 0, MiniBgl.EGL_FixedFromFloat(-10));
		info.m_At.setAs(at);
		info.m_Fov = MiniBgl.EGL_FixedFromFloat(45);
		return new BGLCamera(info, 800, 480);
	}

	@Test
	public void worldHoldsObjectsThatTheCameraPicks() {
		BGLWorld world = new BGLWorld("wall", true);
		BGLObject tile = new BGLObject(world, "4video.b3d");
		// A loaded model is registered in its world under its file name.
		assertEquals(tile.getHandle(), world.getObjectByName("4video.b3d").getHandle());
		try {
			new BGLObject(world, "missing.b3d");
			fail("a model the archive does not hold loads");
		} catch (BGLError expected) {
		}

		BGLObject icon = tile.getObjectByName("icon01");
		assertNotNull(icon);
		// Looking up the same child twice returns the same wrapper object.
		assertSame(icon, tile.getObjectByName("icon01"));

		BGLTexture texture = BGLTexture.loadTexture(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
		icon.getMaterialByName("video").bindTexture(texture);
		// the material is the model's, whichever part it is looked up on
		assertSame(texture, tile.getMaterialByName("video").getTexture());
		assertEquals(1, texture.getRefCount());

		tile.setPositionFixed(fixed(1, 0, 2), 1);
		// Flag 1 places the tile at (1, 0, 2), and flag 0 then moves it by (1, 0, 0), so the tile
		// and its child read (2, 0, 2) with argument 1.
		tile.setPositionFixed(fixed(1, 0, 0), 0);
		assertEquals(2f, icon.getPosition(1).getX(), 0.001f);
		assertEquals(2f, tile.getPosition(1).getZ(), 0.001f);
		tile.scaleTo(2, 2, 2);
		assertEquals(2f, tile.getBoundingSphereRadius(), 0.001f);
		tile.rotate(0f, 45f, 0f, 0);
		BGLBox box = tile.getAABoundingBox(null);
		// After the 45 degree turn about y, the box width is expected to be 2 * 2 * sqrt 2, about
		// 5.66.
		assertEquals(2 * 2 * Math.sqrt(2), box.mMax.getX() - box.mMin.getX(), 0.01);

		// Aimed at the tile, the camera's centre pixel (400, 240) is expected to hit the icon and
		// the corner pixel (10, 10) to miss.
		BGLCamera camera = cameraLookingAt(tile.getFixedPosition(1));
		BglVector eye = camera.getFixedPosition();
		BglVector ray = new BglVector();
		MiniBgl.bglGetShootingVector(camera, 400, 240, ray);
		assertTrue(icon.rayHitObject(eye, ray, new BglVector(), 1));
		MiniBgl.bglGetShootingVector(camera, 10, 10, ray);
		assertFalse(icon.rayHitObject(eye, ray, new BglVector(), 1));

		// Once the world is deleted, its objects no longer hit, and the name wall can be taken
		// again.
		world.delete();
		MiniBgl.bglGetShootingVector(camera, 400, 240, ray);
		assertFalse(tile.rayHitObject(eye, ray, new BglVector(), 1));
		new BGLWorld("wall", true).delete();
	}

	@Test
	public void aVideoTileBindsItsNameThumbnailAndTitle() {
		BGLWorld world = new BGLWorld("tiles", true);
		BGLVideoObject tile = new BGLVideoObject(world, "4video.b3d", true);
		BGLMaterial video = tile.getObjectByName(BGLVideoObject.IMAGE_CHILD_NAME).getMaterialByName("video");

		// A group name is drawn into a 256x128 texture on the image child's video material; Dummy
		// and null are expected to leave that texture in place.
		tile.setGroupName("Holiday");
		BGLTexture name = video.getTexture();
		assertEquals(256, name.getWidth());
		assertEquals(128, name.getHeight());
		tile.setGroupName("Dummy");
		tile.setGroupName(null);
		assertSame(name, video.getTexture());

		tile.setBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		assertEquals(64, tile.getMaterialByName("video").getTexture().getWidth());
		assertTrue("the replaced name texture is released", name.isUnloaded());
		// The title bitmap goes to the word material.
		tile.setTextBitmap(Bitmap.createBitmap(256, 32, Bitmap.Config.ARGB_8888));
		assertEquals(32, tile.getMaterialByName("word").getTexture().getHeight());
		world.delete();
	}

	@Test
	public void aWorldNameIsTakenOnce() {
		BGLWorld world = new BGLWorld("taken", true);
		try {
			// The name clashes even though the second flag differs.
			new BGLWorld("taken", false);
			fail("a second world took the same name");
		} catch (BGLError expected) {
		}
		world.delete();
	}

	@Test
	public void texturesKnowTheirSizeAndUnloadWhenReleased() {
		BGLTexture texture = BGLTexture.loadTexture(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
		assertEquals(64, texture.getWidth());
		assertEquals(32, texture.getHeight());
		assertEquals(1, texture.getNativeRefCount());

		// After one retain and one release, the texture is expected to be unloaded with a native
		// count of 0, and a second unload to return false.
		texture.retain();
		texture.release();
		assertTrue(texture.isUnloaded());
		assertEquals(0, texture.getNativeRefCount());
		assertFalse(texture.unloadTexture());

		Bitmap recycled = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		recycled.recycle();
		// A null or recycled bitmap gives null instead of a texture.
		assertNull(BGLTexture.loadTexture((Bitmap) null));
		assertNull(BGLTexture.loadTexture(recycled));

		// Loading by archive name returns one cached object for both calls, and a name the archive
		// lacks throws BGLTextureLoadError.
		assertSame(BGLTexture.loadTexture("wall.png"), BGLTexture.loadTexture("wall.png"));
		try {
			BGLTexture.loadTexture("missing.png");
			fail("an image the archive does not hold loads");
		} catch (BGLTexture.BGLTextureLoadError expected) {
		}
	}
}
