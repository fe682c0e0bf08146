package com.sylerex.development.tool;

import java.util.ArrayList;

/**
 * One joined file and its parts, in the order they are joined.
 */
class ResourcePack {
	static class ResourceInfo {
		private final String mName;
		private final String mPath;

		ResourceInfo(String name, String path) {
			mName = name;
			mPath = path;
		}

		String getName() {
			return mName;
		}
	}

	private final String mName;
	private final String mPath;
	private final ArrayList<ResourceInfo> mResources = new ArrayList<ResourceInfo>();

	ResourcePack(String name, String path) {
		mName = name;
		mPath = path;
	}

	void addResourceInfo(String name, String path) {
		mResources.add(new ResourceInfo(name, path));
	}

	int getResourceNumber() {
		return mResources.size();
	}

	ResourceInfo getResource(int index) {
		return mResources.get(index);
	}
}
