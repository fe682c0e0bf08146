/*
 * Robolectric tests of ResCombineManager and BGLObjectInflater against a zip archive that is built
 * in memory and split into two halves. A Resources subclass serves those halves together with an
 * XML list that names them. One test checks that selecting a name joins the parts into an app file
 * and restores that file after it is overwritten, and that selecting null leaves models
 * unloadable. The other inflates an XML resource into an object tree.
 */
package com.sylerex.development.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.res.Resources;

import com.sylerex.minibgl.util.BGLError;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLObjectInflater;
import com.sylerex.minibgl.util.BGLTexture;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.videoviewer3d_free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ResCombineManagerTest {
	/**
	 * Fake raw resource ids that index into the raw array: 100 is the split list, and 101 and 102
	 * are the two halves it names.
	 */
	private static final int SPLIT_XML = 100;
	private static final int PART_ONE = 101;
	private static final int PART_TWO = 102;

	private final Application app = RuntimeEnvironment.getApplication();
	private byte[] archive;
	private Resources resources;

	/** The app's resources, whose raw resources are a split list and the two halves of a model archive. */
	@Before
	public void splitArchive() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String name : new String[] {"4video.b3d", "wall.png"}) {
				zip.putNextEntry(new ZipEntry(name));
				zip.closeEntry();
			}
		}
		archive = bytes.toByteArray();
		// When the length is odd, the second half gets the extra byte.
		int half = archive.length / 2;
		// file_size is the whole archive's length, and each part's name is the raw id of one half.
		String list = "<files><file id=\"tile_b3z\" file_size=\"" + archive.length + "\">"
				+ "<part name=\"" + PART_ONE + "\"/><part name=\"" + PART_TWO + "\"/></file></files>";
		byte[][] raw = {list.getBytes("UTF-8"), Arrays.copyOfRange(archive, 0, half),
				Arrays.copyOfRange(archive, half, archive.length)};
		Resources real = app.getResources();
		// Only openRawResource is replaced; other lookups go to the real assets, metrics and
		// configuration.
		resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				// Ids are mapped by their offset from SPLIT_XML, so id 101 reads raw[1].
				return new ByteArrayInputStream(raw[id - SPLIT_XML]);
			}
		};
	}

	@Test
	public void partsAreJoinedIntoTheSelectedArchive() throws Exception {
		ResCombineManager manager = ResCombineManager.initCombineInstantce(app, resources, SPLIT_XML);
		BGLWorld world = new BGLWorld("joined", true);

		manager.selectBglResourceFile("tile.b3z");
		// The joined file is read back under the upper-cased name.
		File joined = app.getFileStreamPath("TILE.B3Z");
		assertArrayEquals(archive, Files.readAllBytes(joined.toPath()));
		assertNotNull(new BGLObject(world, "4video.b3d"));

		// Three stray bytes replace the joined archive, and the next select is expected to write
		// the whole archive back.
		try (FileOutputStream out = new FileOutputStream(joined)) {
			out.write(new byte[] {1, 2, 3});
		}
		manager.selectBglResourceFile("tile.b3z");
		assertArrayEquals(archive, Files.readAllBytes(joined.toPath()));

		// a name with no declared size keeps the file it finds
		manager.selectBglResourceFile("other.b3z");
		manager.selectBglResourceFile("other.b3z");
		assertTrue(app.getFileStreamPath("OTHER.B3Z").exists());

		// With no archive selected, loading a model is expected to fail with BGLError.
		manager.selectBglResourceFile(null);
		try {
			new BGLObject(world, "4video.b3d");
			fail("a model loads with no archive selected");
		} catch (BGLError expected) {
		}
		world.delete();
	}

	@Test
	public void inflaterBuildsTheObjectOfAnXmlResource() {
		ResCombineManager manager = ResCombineManager.initCombineInstantce(app, resources, SPLIT_XML);
		BGLWorld world = new BGLWorld("inflated", true);
		// bgl_tile is found by name in the real resources, while the manager's overridden
		// resources are handed to the inflater.
		int xml = app.getResources().getIdentifier("bgl_tile", "xml", app.getPackageName());

		BGLObject tile = new BGLObjectInflater(manager, resources).inflate(xml, world);
		// A nonzero handle shows that the engine created the object.
		assertTrue(tile.getHandle() != 0);
		assertEquals(R.id.content, tile.getId());
		assertFalse(tile.isTouchable());
		assertTrue(tile.isClickable());

		BGLObject icon = tile.getObjectByName("icon01", null);
		assertNotNull(icon);
		assertTrue(icon.isClickable());
		// The same object that loadTexture returns for wall.png is expected, so textures of one
		// name are shared.
		assertSame(BGLTexture.loadTexture("wall.png"), icon.getMaterialByName("video").getTexture());
		world.delete();
	}
}
