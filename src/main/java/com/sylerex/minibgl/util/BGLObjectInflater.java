/*
 * Builds a tree of BGLObject instances from an XML resource. inflate creates the root from the
 * first tag through reflection, and the (BGLWorld, String, Boolean) constructor of each class is
 * cached in a map shared by all inflaters. rInflate then walks the nested tags depth-first. A tag
 * whose class is a BGLObject subclass is not constructed: it is looked up by its name attribute on
 * the current parent. BGLMaterial tags set up textures on the current parent. Attribute values may
 * be literals or resource references, and the ResCombineManager selects a b3z file just before
 * each root constructor runs.
 */
package com.sylerex.minibgl.util;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.InflateException;

import com.sylerex.development.tool.ResCombineManager;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BGLObjectInflater {
	
	private ResCombineManager mManager;
	
	private Resources mResource;
	
	/**
	 * Cache of constructors keyed by the tag name as written, without the prefix; it is static, so
	 * every inflater reuses earlier lookups.
	 */
	private static final HashMap<String, Constructor<? extends BGLObject>> sConstructorMap = 
	        new HashMap<String, Constructor<? extends BGLObject>>();
	
	public BGLObjectInflater(ResCombineManager manager, Resources res) {
		this.mManager = manager;
		this.mResource = res;
	}
	
	/**
	 * Shares the manager and resources of the given inflater; the constructor cache is static and
	 * needs no copying.
	 */
	public BGLObjectInflater(BGLObjectInflater inflater) {
		mManager = inflater.mManager;
		mResource = inflater.mResource;
	}
	
	public BGLObject inflate(int xmlId, BGLWorld world) {
		XmlResourceParser parser = mResource.getXml(xmlId);
		
		// Parse and reflection errors below are printed and end in a null return. InflateException
		// from createObjectFromTag is unchecked and is not caught, so it reaches the caller. The
		// finally block closes the parser on every path.
		try {
			int type;
			// Skips the prolog, comments and whitespace up to the first start tag, which becomes
			// the root object.
			while((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {}
			
			String name = parser.getName();
			
			BGLObject object = createObjectFromTag(world, name, parser);
			// Root attributes are applied after construction. rInflate then starts with the parser
			// on the root's start tag, so it reads the root's body up to its end tag.
			processObjectAttributes(parser, object);
			
			rInflate(parser, object);
			
			return object;
		} catch(XmlPullParserException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		} catch(IllegalArgumentException e) {
			e.printStackTrace();
		} catch(SecurityException e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		
		return null;
	}
	
	
	private void rInflate(XmlResourceParser parser, BGLObject root) throws XmlPullParserException, IOException {
		
		// This is the depth of the parent's start tag. The parent's own end tag has the same
		// depth, and that is what stops the loop; end tags of deeper elements keep it running.
		final int depth = parser.getDepth();
		
		int type;
		
		while(((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
				&& type != XmlPullParser.END_DOCUMENT) {
			
			// Text, comments and end tags are skipped. Tags that are neither object classes nor
			// BGLMaterial are ignored, but the loop still visits their children, and those
			// children attach to the same root.
			if(type != XmlPullParser.START_TAG) {
				continue;
			}
			
			final String name = parser.getName();
			
			if(isObjectClassName(name)) {
				// Child objects are fetched from the parent by their name attribute and the tag's
				// class. Each one is then configured and recursed into, becoming the new parent.
				final Class<? extends BGLObject> clazz = (Class<? extends BGLObject>) getClassFromTag(name);
				final String objectName = getAttributeString(parser,"name");
				final BGLObject o = root.getObjectByName(objectName,clazz);
				processObjectAttributes(parser, o);
				rInflate(parser, o);
			} else if("BGLMaterial".equals(name)) {
				processMaterialTag(parser, root);
			}
		}
	}
	
	protected void processObjectAttributes(XmlResourceParser parser, BGLObject o) {
		//set up object's id, touchable and clickable flags
		int id = parser.getAttributeResourceValue(null, "id", 0);
		
		o.setId(id);
		
		boolean touchable = parser.getAttributeBooleanValue(null, "touchable", true);
		
		o.setTouchable(touchable);
		
		boolean clickable = parser.getAttributeBooleanValue(null,"clickable",false);
		
		o.setClickable(clickable);
	}
	
	private void processMaterialTag(XmlResourceParser parser, BGLObject o) {
		String matName = getAttributeString(parser,"name");
		
		BGLMaterial material = o.getMaterialByName(matName);
		
		// A name the object lacks, or any name in a group, finds no material to set up.
		if(material == null) return;
		
		// A texture attribute that is a resource reference is decoded as a bitmap and uploaded.
		// Any other value is loaded as a named texture. With no texture attribute, the material
		// keeps its current texture.
		int id = parser.getAttributeResourceValue(null, "texture", 0);
		
		if(id != 0) {
			final Bitmap bitmap = BitmapFactory.decodeResource(mResource, id);
			final BGLTexture texture = BGLTexture.loadTexture(bitmap);
			material.bindTexture(texture);
			// The bitmap is recycled only after loadTexture and bindTexture have used it.
			bitmap.recycle();
		} else {
			final String name = parser.getAttributeValue(null, "texture");
			
			if(name != null) {
				final BGLTexture texture = BGLTexture.loadTexture(name);
				material.bindTexture(texture);
			}
		}
		
		// The id is set on every material that is found, and is 0 when the tag has no id.
		id = parser.getAttributeResourceValue(null, "id", 0);
		
		material.setId(id);
	}
	
	private String getAttributeString(XmlResourceParser parser, String attribute) {
		// A resource reference such as @string/x yields a non-zero id and is resolved to that
		// string. A literal gives id 0 and is returned as written, and a missing attribute gives
		// null.
		int id = parser.getAttributeResourceValue(null, attribute, 0);
		String attrString;
		
		if(id == 0) {
			attrString = parser.getAttributeValue(null, attribute);
		} else {
			attrString = mResource.getString(id);
		}
		
		return attrString;
	}
	
	/**
	 * Prints the stack trace and returns null when the class can't be loaded, and
	 * isObjectClassName relies on that null. The no-argument getClass() inside is Object's and
	 * only reaches this class's loader.
	 */
	protected Class<?> getClass(String name,String prefix) {
		ClassLoader classLoader = getClass().getClassLoader();
		Class<?> c = null;
		
		try {
			c = classLoader.loadClass(prefix != null ? prefix + name : name);
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		return c;
	}
	
	/**
	 * Hook for subclasses to resolve dotless tag names differently; the default resolves them
	 * against UTIL_PREFIX.
	 */
	protected Class<?> onGetClass(String name) {
		return getClass(name,UTIL_PREFIX);
	}
	
	/**
	 * Names without a dot are resolved in this package, so "BGLWorld" becomes
	 * com.sylerex.minibgl.util.BGLWorld. Dotted names are loaded as written.
	 */
	private Class<?> getClassFromTag(String name) {
		return -1 == name.indexOf('.') ? 
				onGetClass(name) : getClass(name,null);
	}
	
	private boolean isObjectClassName(String name) {
		// A name that loads no class, such as the generic object tag, names no object.
		final Class<?> clazz = getClassFromTag(name);
		// isAssignableFrom separates BGLObject subclasses from other loadable tags. So a
		// BGLMaterial tag reaches the material branch only when the class it loads is not a
		// BGLObject.
		return clazz != null && BGLObject.class.isAssignableFrom(clazz);
	}
	
	/**
	 * Hook for subclasses, used only for dotless names; by default it resolves them in this
	 * package.
	 */
	protected BGLObject onCreateObject(BGLWorld world, String name, XmlResourceParser attrs) 
			throws ClassNotFoundException {
		return createObject(world, name, UTIL_PREFIX, attrs);
	}
	
	public final BGLObject createObject(BGLWorld world,String name,
			String prefix,XmlResourceParser attrs) throws ClassNotFoundException,InflateException {
		// On a cache miss the class is loaded with the prefix, checked, and its constructor is
		// stored under the bare name.
		Constructor<? extends BGLObject> constructor = sConstructorMap.get(name);
		
		try {
			if(constructor == null) {
	            // Class not found in the cache, see if it's real, and try to add it
	            ClassLoader classLoader = getClass().getClassLoader();
	            Class<? extends BGLObject> clazz =
	                    (Class<? extends BGLObject>)classLoader.loadClass(prefix != null ?
	                            (prefix + name) : name);
	            
	            // The generic cast above is unchecked, so this test is what rejects non-BGLObject
	            // classes. Its IllegalArgumentException is caught below and reported as an
	            // InflateException naming <unknown>, since constructor is still null.
	            if (!BGLObject.class.isAssignableFrom(clazz)) {
	                throw new IllegalArgumentException("class : " + name + " is not a BGLObject class");
	            }
	            
				constructor = clazz.getDeclaredConstructor(BGLWorld.class,String.class,Boolean.class);
				sConstructorMap.put(name, constructor);
			}
			
			// b3z selects the resource file on the manager before construction. b3d is passed as
			// the constructor's String argument, with Boolean.TRUE as its third.
			final String b3zName = getAttributeString(attrs, "b3z");
			final String b3dName = getAttributeString(attrs, "b3d");
			mManager.selectBglResourceFile(b3zName);
			
			return constructor.newInstance(world, b3dName, Boolean.TRUE);
		} catch(NoSuchMethodException e) {
			InflateException ie = new InflateException(attrs.getPositionDescription()
                    + ": Error inflating class "
                    + (prefix != null ? (prefix + name) : name));
            ie.initCause(e);
            throw ie;
		} catch(ClassNotFoundException e) {
			// Missing classes are rethrown unwrapped so that createObjectFromTag can add the tag's
			// position.
			throw e;
		} catch(Exception e) {
			// Any other failure, including exceptions thrown inside the constructor, is wrapped
			// with the parser position and, when known, the class name.
			final InflateException ie = new InflateException(attrs.getPositionDescription()
                    + ": Error inflating class "
                    + (constructor == null ? "<unknown>" : constructor.getDeclaringClass().getName()));
			ie.initCause(e);
			throw ie;
		}
	}
	
	BGLObject createObjectFromTag(BGLWorld world, String name, XmlResourceParser parser) {
		
		// The generic object tag takes its class from the class attribute. A dotted value there is
		// loaded as written, and a dotless one gets the package prefix.
		if(name.equals("object")) {
			name = parser.getAttributeValue(null, "class");
		}
		
		BGLObject object = null;
		
		try {
		
			if(object == null) {
				if(-1 == name.indexOf('.')) {
					object = onCreateObject(world, name, parser);
				} else {
					object = createObject(world, name, null, parser);
				}
			}
			
			return object;
		} catch(InflateException e) {
			// This exception already carries position and class, so it is rethrown unchanged;
			// every other failure is wrapped with the tag name.
			throw e;
		} catch(ClassNotFoundException e) {
			InflateException ie = new InflateException(parser.getPositionDescription()
                    + ": Error inflating class " + name);
            ie.initCause(e);
            throw ie;
		} catch (Exception e) {
            InflateException ie = new InflateException(parser.getPositionDescription()
                    + ": Error inflating class " + name);
            ie.initCause(e);
            throw ie;
        }
	}
	
    /**
     * Ends in a dot so that a dotless name can be appended directly.
     */
    private static final String UTIL_PREFIX = "com.sylerex.minibgl.util.";
}
