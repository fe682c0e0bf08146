/*
 * Stand-in for MiniBgl, the native 3D engine of the app (a renderer, which is not rebuilt here).
 * It draws nothing. It keeps the state that the code reads back: worlds and their objects, objects
 * loaded by name from the selected resource archive (a zip file whose entry names are the models),
 * their named children and materials, position, scale, rotation, key frame and alpha, cameras with
 * the pick ray through a screen point and a ray hit test against an object's bounds, textures and
 * 2D images with their sizes. Values are 16.16 fixed point; a status of 0 means success. Null, 0 or
 * unknown handles give a nonzero status, never an exception.
 */
package com.sylerex.opengles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class MiniBgl {
	private static final int OK = 0;
	private static final int FAIL = -1;
	private static final float ONE = 65536f;
	/** Half the size of a model's bounding box, and the radius of its bounding sphere, in world units. */
	private static final float MODEL_BOUND = 1.0f;
	/** The placeholder models carry no animation, so each has a single key frame. */
	private static final int MODEL_KEY_FRAMES = 1;

	private static class World {
		boolean visible;
		int ambientR, ambientG, ambientB, ambientMultiplier;
	}

	private static class Obj {
		int world;
		Obj parent;
		String name;
		final HashMap<String, Integer> children = new HashMap<String, Integer>();
		final HashMap<String, Integer> materials = new HashMap<String, Integer>();
		final float[] pos = new float[3];
		final float[] scale = {1f, 1f, 1f};
		float[] rotation = identity();
		int keyFrame;
		int alpha = (int) ONE;
		boolean visible = true;

		Obj root() {
			return parent == null ? this : parent.root();
		}
	}

	private static class Camera {
		final BglVector from = new BglVector();
		final BglVector at = new BglVector();
		int fov, near, far, width, height;
	}

	private static class Material {
		int texture;
	}

	private static class Texture {
		String name;
		int width, height;
	}

	private static class Image {
		int width, height, frames, frame;
		/** The last drawing: x, y, pivot x and y, 16.16 scale x and y, alpha and angle, and the frame drawn. */
		int[] lastDraw;
	}

	private static final HashMap<Integer, Object> sNodes = new HashMap<Integer, Object>();
	private static int sNextHandle = 1;
	private static String sResourceFile = null;

	private MiniBgl() {
	}

	// ---- fixed point ----

	public static int EGL_FixedFromFloat(float f) {
		return (int) (f * ONE);
	}

	public static float EGL_FloatFromFixed(int x) {
		return x / ONE;
	}

	public static int EGL_Mul(int a, int b) {
		return (int) (((long) a * b) >> 16);
	}

	public static int EGL_Div(int a, int b) {
		return b == 0 ? 0 : (int) (((long) a << 16) / b);
	}

	// ---- handles ----

	private static int add(Object node, BglHandle out) {
		int handle = sNextHandle++;
		sNodes.put(handle, node);
		out.mHandle = handle;
		return OK;
	}

	private static <T> T get(BglHandle h, Class<T> type) {
		Object node = (h == null) ? null : sNodes.get(h.mHandle);
		return type.isInstance(node) ? type.cast(node) : null;
	}

	private static int fail(BglHandle out) {
		if (out != null) {
			out.mHandle = 0;
		}
		return FAIL;
	}

	// ---- resource archive ----

	public static synchronized int bglSelectResourceFile(String path) {
		sResourceFile = path;
		return OK;
	}

	/** The bytes of the named entry of the selected archive, or null when it holds no such entry. */
	private static byte[] readResource(String name) {
		if (sResourceFile == null || name == null) {
			return null;
		}
		try (ZipFile zip = new ZipFile(sResourceFile)) {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				if (entry.getName().equalsIgnoreCase(name)) {
					try (InputStream in = zip.getInputStream(entry)) {
						return in.readAllBytes();
					}
				}
			}
		} catch (IOException e) {
			// an unreadable archive holds nothing
		}
		return null;
	}

	// ---- worlds ----

	public static synchronized int bglNewWorld(int visible, BglHandle outWorld) {
		if (outWorld == null) {
			return FAIL;
		}
		World w = new World();
		w.visible = visible != 0;
		return add(w, outWorld);
	}

	/** Worlds have no names in the engine, so none is found by name. */
	public static synchronized int bglGetWorldByName(String name, BglHandle outWorld) {
		return fail(outWorld);
	}

	public static synchronized int bglSetWorldVisibility(BglHandle world, int visible) {
		World w = get(world, World.class);
		if (w == null) {
			return FAIL;
		}
		w.visible = visible != 0;
		return OK;
	}

	public static synchronized int bglRenderWorld(BglHandle camera, BglHandle world) {
		return get(camera, Camera.class) != null && get(world, World.class) != null ? OK : FAIL;
	}

	/** Deletes the world with every object bound to it. */
	public static synchronized int bglDeleteWorld(BglHandle world) {
		if (get(world, World.class) == null) {
			return FAIL;
		}
		for (Map.Entry<Integer, Object> e : new ArrayList<Map.Entry<Integer, Object>>(sNodes.entrySet())) {
			if (e.getValue() instanceof Obj && ((Obj) e.getValue()).world == world.mHandle) {
				deleteObject(e.getKey());
			}
		}
		sNodes.remove(world.mHandle);
		return OK;
	}

	public static synchronized int bglSetWorldAmbientLight(BglHandle world, BglAmbientLight amb) {
		World w = get(world, World.class);
		if (w == null || amb == null) {
			return FAIL;
		}
		w.ambientR = amb.m_Color.m_R & 0xFF;
		w.ambientG = amb.m_Color.m_G & 0xFF;
		w.ambientB = amb.m_Color.m_B & 0xFF;
		w.ambientMultiplier = amb.m_Multiplier;
		return OK;
	}

	// ---- objects ----

	/** Creates an object from the model of that name in the selected archive, bound to the world if one is given. */
	public static synchronized int bglLoadObject(String name, BglHandle world, BglHandle outObj) {
		if (outObj == null || readResource(name) == null) {
			return fail(outObj);
		}
		Obj o = new Obj();
		o.name = name;
		o.world = get(world, World.class) != null ? world.mHandle : 0;
		return add(o, outObj);
	}

	public static synchronized int bglDuplicateObject(BglHandle obj, int flag, BglHandle outObj) {
		Obj o = get(obj, Obj.class);
		if (o == null || outObj == null) {
			return fail(outObj);
		}
		Obj copy = new Obj();
		copy.world = o.world;
		copy.parent = o.parent;
		copy.name = o.name;
		System.arraycopy(o.pos, 0, copy.pos, 0, 3);
		System.arraycopy(o.scale, 0, copy.scale, 0, 3);
		copy.rotation = o.rotation.clone();
		copy.keyFrame = o.keyFrame;
		copy.alpha = o.alpha;
		copy.visible = o.visible;
		return add(copy, outObj);
	}

	public static synchronized int bglDeleteObject(BglHandle obj) {
		if (get(obj, Obj.class) == null) {
			return FAIL;
		}
		deleteObject(obj.mHandle);
		return OK;
	}

	private static void deleteObject(int handle) {
		Obj o = (Obj) sNodes.remove(handle);
		if (o != null) {
			for (int child : o.children.values()) {
				deleteObject(child);
			}
			for (int material : o.materials.values()) {
				sNodes.remove(material);
			}
		}
	}

	public static synchronized int bglGetObjectFromWorldByName(String name, BglHandle world, BglHandle outObj) {
		if (get(world, World.class) != null) {
			for (Map.Entry<Integer, Object> e : sNodes.entrySet()) {
				if (e.getValue() instanceof Obj) {
					Obj o = (Obj) e.getValue();
					if (o.parent == null && o.world == world.mHandle && o.name.equals(name)) {
						outObj.mHandle = e.getKey();
						return OK;
					}
				}
			}
		}
		return fail(outObj);
	}

	public static synchronized int bglBindObjectToWorld(BglHandle obj, BglHandle world) {
		Obj o = get(obj, Obj.class);
		if (o == null || get(world, World.class) == null) {
			return FAIL;
		}
		o.world = world.mHandle;
		return OK;
	}

	/** The named part of a model: the same child handle for the same parent and name. */
	public static synchronized int bglGetObjectByName(BglHandle parentObj, String childName, BglHandle outChild) {
		Obj p = get(parentObj, Obj.class);
		if (p == null || childName == null || outChild == null) {
			return fail(outChild);
		}
		Integer child = p.children.get(childName);
		if (child == null) {
			Obj c = new Obj();
			c.parent = p;
			c.name = childName;
			c.world = p.world;
			add(c, outChild);
			p.children.put(childName, outChild.mHandle);
		} else {
			outChild.mHandle = child;
		}
		return OK;
	}

	public static synchronized int bglSetObjectVisibility(BglHandle obj, int visible) {
		Obj o = get(obj, Obj.class);
		if (o == null) {
			return FAIL;
		}
		o.visible = visible != 0;
		return OK;
	}

	public static synchronized int bglSetObjectAlpha(BglHandle obj, int fxAlpha) {
		Obj o = get(obj, Obj.class);
		if (o == null) {
			return FAIL;
		}
		o.alpha = fxAlpha;
		return OK;
	}

	/** The alpha the object is drawn with; the engine's own state, for checking what it would draw. */
	public static synchronized int bglGetObjectAlpha(BglHandle obj, BglInt outAlpha) {
		Obj o = get(obj, Obj.class);
		if (o == null) {
			return FAIL;
		}
		outAlpha.setValue(o.alpha);
		return OK;
	}

	public static synchronized int bglSetObjectKeyFrame(BglHandle obj, int frame) {
		Obj o = get(obj, Obj.class);
		if (o == null) {
			return FAIL;
		}
		o.keyFrame = Math.max(0, Math.min(frame, MODEL_KEY_FRAMES - 1));
		return OK;
	}

	public static synchronized int bglGetObjectKeyFrame(BglHandle obj, BglInt outFrame) {
		Obj o = get(obj, Obj.class);
		if (o == null) {
			return FAIL;
		}
		outFrame.setValue(o.keyFrame);
		return OK;
	}

	public static synchronized int bglGetObjectKeyFrameLength(BglHandle obj, BglInt outLength) {
		if (get(obj, Obj.class) == null) {
			return FAIL;
		}
		outLength.setValue(MODEL_KEY_FRAMES);
		return OK;
	}

	/** Flag 1 places the object at pos; any other flag moves it by pos. */
	public static synchronized int bglSetObjectPosition(BglHandle obj, BglVector pos, int flag) {
		Obj o = get(obj, Obj.class);
		if (o == null || pos == null) {
			return FAIL;
		}
		float[] v = toFloats(pos);
		for (int i = 0; i < 3; i++) {
			o.pos[i] = (flag == 1 ? 0 : o.pos[i]) + v[i];
		}
		return OK;
	}

	/** Flag 1 gives the position in the world, any other flag the position within the parent. */
	public static synchronized int bglGetObjectPosition(BglHandle obj, BglVector outPos, int flag) {
		Obj o = get(obj, Obj.class);
		if (o == null) {
			return FAIL;
		}
		setFixed(outPos, flag == 1 ? worldPosition(o) : o.pos);
		return OK;
	}

	/** The pivot the object turns about: its origin, in the world. */
	public static synchronized int bglGetObjectPivot(BglHandle obj, BglVector outPivot) {
		return bglGetObjectPosition(obj, outPivot, 1);
	}

	/** Absolute 1 sets the scale; 0 multiplies it. */
	public static synchronized int bglScaleObject(BglHandle obj, BglVector scale, int absolute) {
		Obj o = get(obj, Obj.class);
		if (o == null || scale == null) {
			return FAIL;
		}
		float[] s = toFloats(scale);
		for (int i = 0; i < 3; i++) {
			o.scale[i] = (absolute == 1 ? 1f : o.scale[i]) * s[i];
		}
		return OK;
	}

	/** Turns the object by the angles (degrees) about X, then Y, then Z: in its own axes for space 0, the world's otherwise. */
	public static synchronized int bglRotateObject(BglHandle obj, BglVector degrees, int space) {
		Obj o = get(obj, Obj.class);
		if (o == null || degrees == null) {
			return FAIL;
		}
		float[] d = toFloats(degrees);
		float[] r = multiply(axisRotation(0, 0, 1, d[2]),
				multiply(axisRotation(0, 1, 0, d[1]), axisRotation(1, 0, 0, d[0])));
		o.rotation = space == 0 ? multiply(o.rotation, r) : multiply(r, o.rotation);
		return OK;
	}

	/** Turns the object by the angle (degrees) about the axis. */
	public static synchronized int bglRotateObjectQuat(BglHandle obj, BglVector axis, int degrees, int space) {
		Obj o = get(obj, Obj.class);
		if (o == null || axis == null) {
			return FAIL;
		}
		float[] a = toFloats(axis);
		float[] r = axisRotation(a[0], a[1], a[2], EGL_FloatFromFixed(degrees));
		o.rotation = space == 0 ? multiply(o.rotation, r) : multiply(r, o.rotation);
		return OK;
	}

	public static synchronized int bglResetObjectRotation(BglHandle obj) {
		Obj o = get(obj, Obj.class);
		if (o == null) {
			return FAIL;
		}
		o.rotation = identity();
		return OK;
	}

	public static synchronized int bglGetObjectBoundingSphere(BglHandle obj, BglInt outRadius) {
		Obj o = get(obj, Obj.class);
		if (o == null) {
			return FAIL;
		}
		outRadius.setValue(EGL_FixedFromFloat(boundingRadius(o)));
		return OK;
	}

	/** The axis-aligned box, in the world, around the object's scaled and turned model. */
	public static synchronized int bglGetObjectBoundingBox(BglHandle obj, BglVector outMin, BglVector outMax) {
		Obj o = get(obj, Obj.class);
		if (o == null) {
			return FAIL;
		}
		float[] centre = worldPosition(o);
		float[] min = centre.clone();
		float[] max = centre.clone();
		for (int row = 0; row < 3; row++) {
			float extent = 0;
			for (int col = 0; col < 3; col++) {
				extent += Math.abs(o.rotation[row * 3 + col] * o.scale[col]) * MODEL_BOUND;
			}
			min[row] -= extent;
			max[row] += extent;
		}
		setFixed(outMin, min);
		setFixed(outMax, max);
		return OK;
	}

	/** A hit (status 0) when the ray from `from` along `dir` passes through the object's bounding sphere; outHit gets the nearest point of the ray to its centre. */
	public static synchronized int bglRayHitObject(BglVector from, BglVector dir, BglHandle obj, BglVector outHit, int flag) {
		Obj o = get(obj, Obj.class);
		if (o == null || from == null || dir == null) {
			return FAIL;
		}
		float[] f = toFloats(from);
		float[] d = toFloats(dir);
		float[] c = worldPosition(o);
		float dd = dot(d, d);
		if (dd == 0) {
			return FAIL;
		}
		float t = (dot(c, d) - dot(f, d)) / dd;
		float[] nearest = {f[0] + t * d[0], f[1] + t * d[1], f[2] + t * d[2]};
		float[] miss = {c[0] - nearest[0], c[1] - nearest[1], c[2] - nearest[2]};
		float r = boundingRadius(o);
		if (t < 0 || dot(miss, miss) > r * r) {
			return FAIL;
		}
		if (outHit != null) {
			setFixed(outHit, nearest);
		}
		return OK;
	}

	private static float[] worldPosition(Obj o) {
		float[] p = o.pos.clone();
		for (Obj a = o.parent; a != null; a = a.parent) {
			for (int i = 0; i < 3; i++) {
				p[i] += a.pos[i];
			}
		}
		return p;
	}

	private static float boundingRadius(Obj o) {
		float s = 1f;
		for (Obj a = o; a != null; a = a.parent) {
			s *= Math.max(Math.abs(a.scale[0]), Math.max(Math.abs(a.scale[1]), Math.abs(a.scale[2])));
		}
		return MODEL_BOUND * s;
	}

	// ---- materials ----

	/** The named material of the model the object belongs to, the same for all its parts. */
	public static synchronized int bglGetMaterialByName(BglHandle obj, String name, BglHandle outMaterial) {
		Obj o = get(obj, Obj.class);
		if (o == null || name == null || outMaterial == null) {
			return fail(outMaterial);
		}
		Obj model = o.root();
		Integer material = model.materials.get(name);
		if (material == null) {
			add(new Material(), outMaterial);
			model.materials.put(name, outMaterial.mHandle);
		} else {
			outMaterial.mHandle = material;
		}
		return OK;
	}

	/** Binds the texture to the material; a null texture unbinds it. */
	public static synchronized int bglSetMaterialTexture(BglHandle material, BglHandle texture) {
		Material m = get(material, Material.class);
		if (m == null || (texture != null && get(texture, Texture.class) == null)) {
			return FAIL;
		}
		m.texture = texture == null ? 0 : texture.mHandle;
		return OK;
	}

	public static synchronized int bglGetMaterialTexture(BglHandle material, BglHandle outTex) {
		Material m = get(material, Material.class);
		if (m == null || !(sNodes.get(m.texture) instanceof Texture)) {
			return fail(outTex);
		}
		outTex.mHandle = m.texture;
		return OK;
	}

	// ---- cameras ----

	public static synchronized int bglNewCamera(BglCameraInfo info, int width, int height, BglHandle outCamera) {
		if (info == null || outCamera == null) {
			return fail(outCamera);
		}
		Camera c = new Camera();
		c.from.setAs(info.m_From);
		c.at.setAs(info.m_At);
		c.fov = info.m_Fov;
		c.near = info.m_Near_Clip;
		c.far = info.m_Far_Clip;
		c.width = width;
		c.height = height;
		return add(c, outCamera);
	}

	public static synchronized int bglSetCameraViewport(BglHandle cam, int width, int height) {
		Camera c = get(cam, Camera.class);
		if (c == null) {
			return FAIL;
		}
		c.width = width;
		c.height = height;
		return OK;
	}

	public static synchronized int bglDeleteCamera(BglHandle cam) {
		return sNodes.remove(cam == null ? 0 : cam.mHandle) instanceof Camera ? OK : FAIL;
	}

	public static synchronized int bglGetCameraPos(BglHandle cam, BglVector out) {
		Camera c = get(cam, Camera.class);
		if (c == null || out == null) {
			return FAIL;
		}
		out.setAs(c.from);
		return OK;
	}

	public static synchronized int bglSetCameraPos(BglHandle cam, BglVector pos) {
		Camera c = get(cam, Camera.class);
		if (c == null || pos == null) {
			return FAIL;
		}
		c.from.setAs(pos);
		return OK;
	}

	public static synchronized int bglGetCameraAt(BglHandle cam, BglVector out) {
		Camera c = get(cam, Camera.class);
		if (c == null || out == null) {
			return FAIL;
		}
		out.setAs(c.at);
		return OK;
	}

	public static synchronized int bglSetCameraAt(BglHandle cam, BglVector at) {
		Camera c = get(cam, Camera.class);
		if (c == null || at == null) {
			return FAIL;
		}
		c.at.setAs(at);
		return OK;
	}

	public static synchronized int bglGetCameraInfo(BglHandle cam, BglCameraInfo out) {
		Camera c = get(cam, Camera.class);
		if (c == null || out == null) {
			return FAIL;
		}
		out.m_From.setAs(c.from);
		out.m_At.setAs(c.at);
		out.m_Fov = c.fov;
		out.m_Near_Clip = c.near;
		out.m_Far_Clip = c.far;
		return OK;
	}

	/**
	 * The unit direction of the ray from the camera's eye through screen pixel (x, y): y grows
	 * downward, the vertical field of view is the camera's fov, up is +Y and screen right is +X
	 * when looking along +Z.
	 */
	public static synchronized int bglGetShootingVector(BglHandle cam, int screenX, int screenY, BglVector outDir) {
		Camera c = get(cam, Camera.class);
		if (c == null || outDir == null) {
			return FAIL;
		}
		float[] f = toFloats(c.at);
		float[] eye = toFloats(c.from);
		for (int i = 0; i < 3; i++) {
			f[i] -= eye[i];
		}
		normalize(f);
		float[] right = {f[2], 0, -f[0]};
		normalize(right);
		float[] up = {f[1] * right[2] - f[2] * right[1], f[2] * right[0] - f[0] * right[2], f[0] * right[1] - f[1] * right[0]};
		float dx = 0, dy = 0;
		if (c.width > 0 && c.height > 0) {
			float tan = (float) Math.tan(Math.toRadians(EGL_FloatFromFixed(c.fov) / 2));
			dx = (2f * screenX / c.width - 1f) * tan * c.width / c.height;
			dy = (1f - 2f * screenY / c.height) * tan;
		}
		float[] d = new float[3];
		for (int i = 0; i < 3; i++) {
			d[i] = f[i] + dx * right[i] + dy * up[i];
		}
		normalize(d);
		setFixed(outDir, d);
		return OK;
	}

	// ---- textures ----

	public static synchronized int bglLoadTextureFromBitmap(Bitmap bmp, BglHandle outTex) {
		if (bmp == null || bmp.isRecycled() || outTex == null) {
			return fail(outTex);
		}
		Texture t = new Texture();
		t.width = bmp.getWidth();
		t.height = bmp.getHeight();
		return add(t, outTex);
	}

	/** Loads the image of that name from the selected archive. */
	public static synchronized int bglLoadTexture(String name, BglHandle outTex) {
		byte[] data = readResource(name);
		if (data == null || outTex == null) {
			return fail(outTex);
		}
		BitmapFactory.Options bounds = imageBounds(data);
		Texture t = new Texture();
		t.name = name;
		t.width = Math.max(0, bounds.outWidth);
		t.height = Math.max(0, bounds.outHeight);
		return add(t, outTex);
	}

	public static synchronized int bglGetTextureByName(String name, BglHandle outTex) {
		for (Map.Entry<Integer, Object> e : sNodes.entrySet()) {
			if (e.getValue() instanceof Texture && name != null && name.equals(((Texture) e.getValue()).name)) {
				outTex.mHandle = e.getKey();
				return OK;
			}
		}
		return fail(outTex);
	}

	public static synchronized int bglGenTextureMipmap(BglHandle tex) {
		return get(tex, Texture.class) != null ? OK : FAIL;
	}

	public static synchronized int bglUnloadTexture(BglHandle tex) {
		if (get(tex, Texture.class) == null) {
			return FAIL;
		}
		sNodes.remove(tex.mHandle);
		return OK;
	}

	/** Writes each given out-argument: width, height, and the engine's reference count (1 while loaded, 0 otherwise). */
	public static synchronized int bglGetTextureInfo(BglHandle tex, BglInt outW, BglInt outH, BglInt outNativeRef) {
		Texture t = get(tex, Texture.class);
		if (outW != null) {
			outW.setValue(t == null ? 0 : t.width);
		}
		if (outH != null) {
			outH.setValue(t == null ? 0 : t.height);
		}
		if (outNativeRef != null) {
			outNativeRef.setValue(t == null ? 0 : 1);
		}
		return t == null ? FAIL : OK;
	}

	// ---- 2D images ----

	public static synchronized int bglNewImageFromBitmap(Bitmap bmp, int keyFrames, BglHandle outImg) {
		if (bmp == null || bmp.isRecycled() || outImg == null) {
			return fail(outImg);
		}
		return addImage(bmp.getWidth(), bmp.getHeight(), keyFrames, outImg);
	}

	public static synchronized int bglNewImage(String name, BglHandle outImg) {
		return bglNewImageEx(name, 1, outImg);
	}

	/** Loads the image of that name from the selected archive, its key frames stacked in its height. */
	public static synchronized int bglNewImageEx(String name, int keyFrames, BglHandle outImg) {
		byte[] data = readResource(name);
		if (data == null || outImg == null) {
			return fail(outImg);
		}
		BitmapFactory.Options bounds = imageBounds(data);
		return addImage(Math.max(0, bounds.outWidth), Math.max(0, bounds.outHeight), keyFrames, outImg);
	}

	private static int addImage(int width, int height, int keyFrames, BglHandle outImg) {
		Image image = new Image();
		image.width = width;
		image.height = height;
		image.frames = Math.max(1, keyFrames);
		return add(image, outImg);
	}

	public static synchronized int bglDeleteImage(BglHandle img) {
		return sNodes.remove(img == null ? 0 : img.mHandle) instanceof Image ? OK : FAIL;
	}

	public static synchronized int bglSetImageFrame(BglHandle img, int frame) {
		Image image = get(img, Image.class);
		if (image == null) {
			return FAIL;
		}
		image.frame = Math.max(0, Math.min(frame, image.frames - 1));
		return OK;
	}

	public static synchronized int bglGetImageFrame(BglHandle img, BglInt outFrame) {
		Image image = get(img, Image.class);
		if (image == null || outFrame == null) {
			return FAIL;
		}
		outFrame.setValue(image.frame);
		return OK;
	}

	public static synchronized int bglGetImageInfo(BglHandle img, BglImageInfo out) {
		Image image = get(img, Image.class);
		if (image == null || out == null) {
			return FAIL;
		}
		out.m_width = image.width;
		out.m_height = image.height;
		return OK;
	}

	/** Draws nothing: it keeps what would be drawn, for bglGetLastDraw. */
	public static synchronized int bglDrawRotateImage(BglHandle img, int x, int y, int pivotX, int pivotY,
			int fxScaleX, int fxScaleY, int fxAlpha, int fxAngle) {
		Image image = get(img, Image.class);
		if (image == null) {
			return FAIL;
		}
		image.lastDraw = new int[] {x, y, pivotX, pivotY, fxScaleX, fxScaleY, fxAlpha, fxAngle, image.frame};
		return OK;
	}

	/**
	 * Where the engine would put the image on screen, the stand-in keeps its last drawing: out
	 * gets x, y, pivot x and y, scale x and y, alpha, angle and the frame drawn. Nonzero until the
	 * image is drawn.
	 */
	public static synchronized int bglGetLastDraw(BglHandle img, int[] out) {
		Image image = get(img, Image.class);
		if (image == null || image.lastDraw == null) {
			return FAIL;
		}
		System.arraycopy(image.lastDraw, 0, out, 0, image.lastDraw.length);
		return OK;
	}

	// ---- helpers ----

	private static BitmapFactory.Options imageBounds(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		return options;
	}

	private static float[] toFloats(BglVector v) {
		return new float[] {EGL_FloatFromFixed(v.getX()), EGL_FloatFromFixed(v.getY()), EGL_FloatFromFixed(v.getZ())};
	}

	private static void setFixed(BglVector out, float[] v) {
		out.setXYZ(EGL_FixedFromFloat(v[0]), EGL_FixedFromFloat(v[1]), EGL_FixedFromFloat(v[2]));
	}

	private static float dot(float[] a, float[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	private static void normalize(float[] v) {
		float length = (float) Math.sqrt(dot(v, v));
		if (length > 0) {
			for (int i = 0; i < 3; i++) {
				v[i] /= length;
			}
		}
	}

	private static float[] identity() {
		return new float[] {1, 0, 0, 0, 1, 0, 0, 0, 1};
	}

	/** The 3x3 row-major rotation by the angle (degrees) about the axis. */
	private static float[] axisRotation(float x, float y, float z, float degrees) {
		float[] a = {x, y, z};
		normalize(a);
		double rad = Math.toRadians(degrees);
		float c = (float) Math.cos(rad), s = (float) Math.sin(rad), t = 1 - c;
		return new float[] {
				t * a[0] * a[0] + c, t * a[0] * a[1] - s * a[2], t * a[0] * a[2] + s * a[1],
				t * a[0] * a[1] + s * a[2], t * a[1] * a[1] + c, t * a[1] * a[2] - s * a[0],
				t * a[0] * a[2] - s * a[1], t * a[1] * a[2] + s * a[0], t * a[2] * a[2] + c};
	}

	private static float[] multiply(float[] a, float[] b) {
		float[] m = new float[9];
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				for (int k = 0; k < 3; k++) {
					m[row * 3 + col] += a[row * 3 + k] * b[k * 3 + col];
				}
			}
		}
		return m;
	}
}
