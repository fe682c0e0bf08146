/*
 * Wraps native worlds and keeps a static registry from name to world, so each name maps to at most
 * one wrapper. A world is either created natively by the public constructor or attached to an
 * existing native world by getWorldFromNative. Each world caches the native objects it has looked
 * up by name. delete deletes those objects, unregisters the world and then deletes the native
 * world.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglAmbientLight;
import com.sylerex.opengles.MiniBgl;

import java.util.HashMap;

public class BGLWorld extends BGLHandle {
	
	private String mName = "No Name";
	
	private boolean isVisible;
	
	boolean isCommonWorld = false;
	
	HashMap<String,BGLObject> mObjects = new HashMap<String,BGLObject>();
	
	private static HashMap<String,BGLWorld> sWorlds = new HashMap<String,BGLWorld>();
	
	private static final String TAG = "BGLWorld";
	
	/**
	 * Creates no native world and registers nothing; the handle is filled in by a later native
	 * lookup.
	 */
	BGLWorld(String name) {
		this.isVisible = true;
		this.mName = name;
	}
	
	public BGLWorld(String name, boolean visible) {
		// A duplicate name throws before any native world is created.
		if(sWorlds.containsKey(name)) {
			throw new BGLError("world : " + name + " already exists");
		}
		
		isVisible = visible;
		
		MiniBgl.bglNewWorld(visible ? 1 : 0, this);
		
		sWorlds.put(name, this);
		this.mName = name;
	}
	
	public static BGLWorld getWorldFromNative(String name) {
		
		// A registered world is returned as it is, with its objects.
		if(sWorlds.containsKey(name)) {
			return sWorlds.get(name);
		}
		
		BGLWorld w = new BGLWorld(name);
		
		int ret = MiniBgl.bglGetWorldByName(name,w);
		
		// A failed lookup or a zero handle gives null and leaves the registry unchanged.
		if(ret != 0 || w.getHandle() == 0) {
			w = null;
		} else {	
			sWorlds.put(name, w);
		}
		
		return w;
	}
	
	public static void clearManagedWorld(String name) {
		BGLWorld w = sWorlds.remove(name);
		
		if(w != null) {
			w.delete();
		}
	}
	
	public String getName() {return this.mName;}
	
	public void setCommonWorld(boolean isCommon) {this.isCommonWorld = isCommon;}
	
	public boolean isCommonWorld() {return isCommonWorld;}
	
	public void setVisibe(boolean visible) {
		this.isVisible = visible;
		MiniBgl.bglSetWorldVisibility(this, isVisible ? 1 : 0);
	}
	
	public boolean isVisible() {return this.isVisible;}
	
	public void render(BGLCamera camera) {
		MiniBgl.bglRenderWorld(camera, this);
	}
	
	public void delete() {
		
		for(BGLObject o : this.mObjects.values()) {
		
				o.delete();
			
		}
		
		this.mObjects.clear();
		sWorlds.remove(mName);
		
		MiniBgl.bglDeleteWorld(this);
	}
	
	public BGLObject getObjectByName(String objName) {
		BGLObject o = mObjects.get(objName);
		
		// Misses are not cached, so each call for an unknown name asks the native world again.
		// Found objects are marked toDelete and cached, so delete() will delete them.
		if(o == null) {
			o = new BGLObject(this);
			int ret = MiniBgl.bglGetObjectFromWorldByName(objName, this, o);
			
			if(ret != 0 || o.getHandle() == 0) {
				//not found in native world, object is returned unmanaged
			} else {
				o.mName = objName;
				o.toDelete = true;
				mObjects.put(objName, o);
			}
		}
		
		return o;
	}
	
	public boolean setAmbientLight(int r, int g, int b,float multiplier) {
		final BglAmbientLight amb = new BglAmbientLight();
		
		// Channels are clamped to 0..255 before the byte cast: r = 300 stores 255, which reads as
		// -1 as a Java byte, and r = -5 stores 0.
		amb.m_Color.m_R = (byte)Math.max(0, Math.min(r, 255));
		amb.m_Color.m_G = (byte)Math.max(0, Math.min(g, 255));
		amb.m_Color.m_B = (byte)Math.max(0, Math.min(b, 255));
		
		amb.m_Multiplier = MiniBgl.EGL_FixedFromFloat(multiplier);
		
		// True only when the native call returns 0.
		return 0 == MiniBgl.bglSetWorldAmbientLight(this, amb);
	}
}
