/*
 * Reads integer values from the application's manifest meta-data through one shared instance.
 */
package com.bravovik.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ManifestMetaData {

	private static final ManifestMetaData sInstance = new ManifestMetaData();

	public static ManifestMetaData getInstance() {
		return sInstance;
	}

	/**
	 * Gives 0 when the package cannot be found, and Bundle.getInt also gives 0 for a key that is
	 * absent.
	 */
	public int getInt(Context context, String name) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getInt(name);
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
