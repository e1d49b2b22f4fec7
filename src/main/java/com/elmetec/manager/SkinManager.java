/*
 * Looks up resources in a downloaded skin apk for the current user. find reads the skin file name
 * from the preferences and loads the apk's Resources once per path. It then maps the integer key
 * back to the SkinConfig field that holds it and uses that field's name as the resource name in
 * the skin's package. The three public getters turn a missing id into null or -1. Loaded state is
 * kept in static fields and changed only inside the synchronized find.
 */
package com.elmetec.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.elmetec.skin.config.SkinConfig;

import java.io.File;
import java.lang.reflect.Field;

/**
 * 皮肤: the skin in use is a downloaded skin package (an apk in MediaManager.getDirPathSkins(),
 * named in the preference "curr_use_skin_name" + userId). A SkinConfig key names the resource
 * the skin may hold (drawable, color or integer of that name). Without a skin, or when the skin
 * lacks it, getDrawable gives null, getColor and getInt -1: the caller keeps its own look.
 */
public class SkinManager {

	/**
	 * The apk path last loaded; a new apk is read only when the stored skin name points to a
	 * different file.
	 */
	private static String loadedPath;
	private static Resources skinRes;
	/**
	 * The skin's own package name, which getIdentifier needs to find resources inside the apk.
	 */
	private static String skinPackage;

	public static Drawable getDrawable(int key, Context context) {
		int id = find(key, "drawable", context);
		// getIdentifier gives 0 when the skin lacks the name, so 0 always means "use the app's own
		// resource".
		return id == 0 ? null : skinRes.getDrawable(id);
	}

	public static int getColor(int key, Context context) {
		int id = find(key, "color", context);
		return id == 0 ? -1 : skinRes.getColor(id);
	}

	public static int getInt(int key, Context context) {
		int id = find(key, "integer", context);
		return id == 0 ? -1 : skinRes.getInteger(id);
	}

	private static synchronized int find(int key, String type, Context context) {
		String name = PreferencesManager.getString(context,
				PreferencesManager.CURR_USE_SKIN_NAME + UserManager.getInstance().getCurrentUserId());
		if (TextUtils.isEmpty(name)) {
			return 0;
		}
		File apk = new File(MediaManager.getDirPathSkins(), name);
		if (!apk.exists()) {
			return 0;
		}
		// A changed path clears the old Resources first, so a failed load never leaves the
		// previous skin in use.
		if (!apk.getPath().equals(loadedPath)) {
			skinRes = null;
			try {
				PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
				// AssetManager has no public constructor or addAssetPath, so both are reached by
				// reflection to open the apk's resources.
				AssetManager assets = AssetManager.class.newInstance();
				AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
				Resources res = context.getResources();
				skinRes = new Resources(assets, res.getDisplayMetrics(), res.getConfiguration());
				skinPackage = info.packageName;
			} catch (Exception e) {
				e.printStackTrace();
				skinRes = null;
			}
			// The path is recorded even when loading failed, so a broken apk is not reloaded on
			// every call until the skin name changes.
			loadedPath = apk.getPath();
		}
		if (skinRes == null) {
			return 0;
		}
		// Reverse lookup: the public SkinConfig field whose int value equals key gives the
		// resource name. A key no field holds returns 0.
		for (Field f : SkinConfig.class.getFields()) {
			try {
				if (f.getInt(null) == key) {
					return skinRes.getIdentifier(f.getName(), type, skinPackage);
				}
			} catch (Exception e) {
				// A non-int or inaccessible field ends the search with 0 instead of trying later
				// fields.
				return 0;
			}
		}
		return 0;
	}
}
