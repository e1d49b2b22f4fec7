/*
 * Static helpers that delete, move, copy and create files, with relative names placed under
 * MyApplication.mAppPath. mapImg and mapAudio copy an uploaded local file into the cache under the
 * MD5 of its server url. That is the same name TextManager.formatImagePath and getMapAudioUrl look
 * up, so a file the user just sent is shown from disk instead of being downloaded. close quietly
 * ignores nulls and IOException, and MediaManager uses it as well.
 */
package com.elmetec.manager;

import android.text.TextUtils;

import com.evvozo.driftbottle.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * File helpers. Relative directory names are taken under MyApplication.mAppPath.
 */
public class FileManager {

	public static void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	public static void deleteFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			deleteFile(new File(path));
		}
	}

	/** 移动文件: rename, or copy and delete when the rename fails (another volume). */
	public static void fileMove(File src, File dest) {
		// A missing source, a null argument or a move onto itself does nothing.
		if (src == null || dest == null || !src.exists() || src.equals(dest)) {
			return;
		}
		// The parent folder must exist for both the rename and the fallback copy. An existing
		// destination is removed first so that the rename is not blocked by it.
		dest.getParentFile().mkdirs();
		if (dest.exists()) {
			dest.delete();
		}
		// The source is deleted only when the rename failed and the copy then succeeded, so a
		// failed copy never loses the original.
		if (!src.renameTo(dest) && fileChannelCopy(src, dest)) {
			src.delete();
		}
	}

	/** 复制文件, true when the copy is complete. */
	public static boolean fileChannelCopy(File src, File dest) {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			dest.getParentFile().mkdirs();
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			FileChannel ic = in.getChannel();
			// The whole file is copied from position 0 to its current size in a single channel
			// transfer.
			ic.transferTo(0, ic.size(), out.getChannel());
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Both streams are closed even when opening or copying failed; close skips a stream
			// that was never opened.
			close(in);
			close(out);
		}
	}

	/** 映射图片: the uploaded local picture becomes the cached copy of its server url. */
	public static void mapImg(File local, String serverUrl) {
		map(local, new File(MediaManager.getDirPathImg(), SafeManager.MD5Encrypt(serverUrl)));
	}

	/** 映射音频: the same for an uploaded recording. */
	public static void mapAudio(File local, String serverUrl) {
		map(local, TextManager.getMapAudioUrl(serverUrl));
	}

	private static void map(File local, File cached) {
		// An existing cache entry is kept, so each server url is copied at most once, and a
		// missing local file is simply skipped.
		if (local != null && local.exists() && !cached.exists()) {
			fileChannelCopy(local, cached);
		}
	}

	/** The file at path (also "file://" urls), or null when there is none. */
	public static File getAbsolutePathExistFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		if (path.startsWith("file://")) {
			path = path.substring(7);
		}
		File file = new File(path);
		return file.exists() ? file : null;
	}

	public static boolean isSdcardAvailable() {
		return MoMaUtil.isExitsSdcard();
	}

	/** Creates the file or, for a name ending in '/', the directory. */
	public static File createFile(String name) {
		File file = new File(MyApplication.mAppPath, name);
		// "skins/" makes a folder, while "log/a.txt" makes its parent folders and then an empty
		// file.
		if (name.endsWith("/")) {
			file.mkdirs();
		} else {
			try {
				file.getParentFile().mkdirs();
				// createNewFile leaves an existing file untouched, and the File is returned even
				// when creation failed.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/** The directory, made if needed, or null when it can't be made. */
	public static File createDir(String name) {
		File dir = new File(MyApplication.mAppPath, name);
		// isDirectory is checked first because mkdirs returns false for a folder that already
		// exists.
		return dir.isDirectory() || dir.mkdirs() ? dir : null;
	}

	public static File buildFile(String name, String suffix, File dir) {
		File file = new File(dir, name + suffix);
		try {
			// An existing file is returned as it is; null comes back only when creation throws.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}

	static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
