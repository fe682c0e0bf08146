/*
 * Builds large resource files from numbered raw resource parts and hands their paths to the native
 * MiniBgl library. The constructor parses a raw XML index with SAX: each "file" element starts a
 * pack keyed by its id with a declared byte size, and each following part element adds one raw
 * resource id to that pack. selectBglResourceFile then finds or rebuilds the joined file in
 * app-private storage and passes its absolute path to bglSelectResourceFile. After destroy,
 * selectBglResourceFile does nothing because the context is cleared.
 */
package com.sylerex.development.tool;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.sylerex.opengles.MiniBgl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ResCombineManager {
	private static String TAG = "ResCombineManager";

	private Context mContext;

	private Hashtable<String, ResourcePack> mSplitResPack = new Hashtable<String, ResourcePack>();
	private Hashtable<String, Long> mFileSize = new Hashtable<String, Long>();

	private Resources mResource;

	/**
	 * Parse errors are caught inside parseInputXMLStream, so any packs added before a malformed
	 * element stay in the maps.
	 */
	private ResCombineManager(Context context, Resources resource, int resId) {
		mContext = context;
		mResource = resource;

		try {
			InputStream inputStream = mResource.openRawResource(resId);

			parseInputXMLStream(inputStream);

			inputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as initManager but with caller-supplied Resources, and logs the new instance.
	 */
	static public ResCombineManager initCombineInstantce(Context context,
			Resources resource, int resId) {
		ResCombineManager me = new ResCombineManager(context, resource, resId);

		Log.d(TAG, me.toString());
		return me;
	}

	static public ResCombineManager initManager(Context context, int resId) {
		Resources rs = context.getResources();
		ResCombineManager me = new ResCombineManager(context, rs, resId);
		return me;
	}

	/**
	 * Turns a resource name into the index key form, e.g. "Scene.bgl" becomes "scene_bgl", so the
	 * XML ids must be written in this form.
	 */
	private String convertLetter(String string) {
		string = string.toLowerCase();
		string = string.replace(".", "_");
		return string;
	}

	public void selectBglResourceFile(String resName) {
		if (mContext == null) {
			return;
		}

		if (resName != null) {

			// The key is derived from the caller's spelling, while the stored file uses the
			// upper-cased name, e.g. "SCENE.BGL".
			String convertName = convertLetter(resName);
			resName = resName.toUpperCase();
			File file = mContext.getFileStreamPath(resName);

			if (!file.exists()) {
				catFile(convertName, resName);
			} else {

				long size = file.length();

				// A cached file whose length differs from its declared file_size is deleted and
				// rebuilt from the parts; one with no declared size is kept.
				if (mFileSize != null && !mFileSize.isEmpty() && mFileSize.containsKey(convertName)
						&& mFileSize.get(convertName).longValue() != size) {
					file.delete();

					catFile(convertName, resName);
				}
			}

			// The path is passed on even when catFile wrote nothing, so the native side may
			// receive a missing or empty file.
			String fName = file.getAbsolutePath();

			int ret = MiniBgl.bglSelectResourceFile(fName);

			Log.e("debug", "select resource file : " + fName + ", ret : " + ret);
		} else {
			// A null name is forwarded as null to bglSelectResourceFile.
			MiniBgl.bglSelectResourceFile(null);
		}

	}

	public void destroy() {
		mSplitResPack.clear();
		mSplitResPack = null;
		mContext = null;
		mResource = null;
	}

	/**
	 * Joins the parts of one pack, in the order they appeared in the XML, into one private file
	 * named resName. Each part name is parsed as a decimal raw resource id. An id with no pack
	 * yields no parts, so an empty file is written. The returned path is not used by
	 * selectBglResourceFile.
	 */
	private String catFile(String convertName, String resName) {
		final ArrayList<InputStream> files = new ArrayList<InputStream>();

		if (mSplitResPack.containsKey(convertName)) {
			int count = mSplitResPack.get(convertName).getResourceNumber();

			for (int i = 0; i < count; i++) {

				int rawId = Integer.parseInt(mSplitResPack.get(convertName)
						.getResource(i).getName(), 10);

				files.add(i, mResource.openRawResource(rawId));

			}
		}

		// Adapts the list to the Enumeration that SequenceInputStream needs, so the parts are read
		// one after another as one stream.
		Enumeration<InputStream> e = new Enumeration<InputStream>() {
			Iterator<InputStream> iterator = files.iterator();

			@Override
			public boolean hasMoreElements() {

				return iterator.hasNext();
			}

			@Override
			public InputStream nextElement() {

				return iterator.next();
			}
		};

		BufferedInputStream bufInputStream = new BufferedInputStream(
				new SequenceInputStream(e), 1024);

		BufferedOutputStream bufOutputStream = null;
		try {
			bufOutputStream = new BufferedOutputStream(
					mContext.openFileOutput(resName, Context.MODE_PRIVATE),
					8192);

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		byte buffer[] = new byte[8192];
		int length;

		try {
			if (bufOutputStream != null) {
				// Copies in 8192-byte chunks until every part is exhausted.
				while ((length = bufInputStream.read(buffer)) != -1) {
					bufOutputStream.write(buffer, 0, length);

				}

				bufOutputStream.flush();
			}

		} catch (IOException e2) {
			e2.printStackTrace();
		} finally {
			try {
				// closing the sequence stream also closes every part stream
				bufInputStream.close();
				if (bufOutputStream != null) {
					bufOutputStream.close();
				}
			} catch (IOException e3) {
				e3.printStackTrace();
			}
		}

		return mContext.getFileStreamPath(resName).getAbsolutePath();
	}

	/**
	 * Fills mSplitResPack and mFileSize of the enclosing manager while the XML is read,
	 * remembering the current pack so part elements attach to the most recent "file" element.
	 */
	private class SplitXMLHandler extends DefaultHandler {

		private ResourcePack mPack = null;

		private String mFileName;

		@Override
		public void startDocument() {
			// Do nothing for now
		}

		@Override
		public void endDocument() {
			// Do nothing for now
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {

			if (localName.equals("file")) {

				mFileName = atts.getValue("id");

				mPack = addResSplitPack(mFileName);

				String str = atts.getValue("file_size");

				// The file_size attribute is parsed as a decimal long and compared with the cached
				// file's length in selectBglResourceFile.
				mFileSize.put(mFileName, Long.valueOf(str));
			}

			else if (localName.contains("part")) {

				String name = atts.getValue("name");

				// Only the part's name is kept; it later becomes the raw resource id in catFile.
				mPack.addResourceInfo(name, null);
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {

		}

		private ResourcePack addResSplitPack(String name) {
			ResourcePack resPack = new ResourcePack(name, null);
			mSplitResPack.put(name, resPack);

			return resPack;
		}

		public Hashtable<String, ResourcePack> getSplitPack() {
			return mSplitResPack;
		}
	}

	private void parseInputXMLStream(InputStream is) {

		SAXParserFactory spf = SAXParserFactory.newInstance();
		// The handler matches elements by localName, which only a namespace-aware parser fills in.
		spf.setNamespaceAware(true);

		try {

			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			SplitXMLHandler mXMLHandler = new SplitXMLHandler();

			xr.setContentHandler(mXMLHandler);

			xr.parse(new InputSource(is));

			Log.d(TAG, "resource xml parsed, size : ");

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
