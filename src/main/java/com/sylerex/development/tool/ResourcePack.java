package com.sylerex.development.tool;

import java.util.ArrayList;

/**
 * The parts of one joined file, in the order they are joined. The file is known by its key in
 * ResCombineManager, and no part has a path of its own, so only the part names are kept.
 */
class ResourcePack {
	static class ResourceInfo {
		private final String mName;

		ResourceInfo(String name) {
			mName = name;
		}

		String getName() {
			return mName;
		}
	}

	private final ArrayList<ResourceInfo> mResources = new ArrayList<ResourceInfo>();

	ResourcePack(String name, String path) {
	}

	void addResourceInfo(String name, String path) {
		mResources.add(new ResourceInfo(name));
	}

	int getResourceNumber() {
		return mResources.size();
	}

	ResourceInfo getResource(int index) {
		return mResources.get(index);
	}
}
