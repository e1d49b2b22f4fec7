/*
 * Handles the app's media. It creates the folders under MyApplication.mAppPath on demand, starts
 * camera and gallery picks and turns their results into handler messages or a video broadcast, and
 * runs one voice recorder at a time. It also decodes pictures scaled to the screen, blurs them,
 * saves them as JPEG, and encrypts or decrypts paid pictures. A camera pick needs
 * getPhotoFromCamera before onActivityResult, because the result is read from the static
 * cameraFile rather than from the returned intent. The AES key for paid pictures is derived the
 * same way as TextManager's request key.
 */
package com.elmetec.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.entity.MHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's folders under MyApplication.mAppPath, picking pictures and videos, recording voice,
 * and the picture helpers (fit to screen, save, blur, encrypt the paid pictures).
 * <p>
 * Request codes: 1 camera, 2 album, 3 video album; album results go to the handler as 5000, for
 * request 13 (chat background) as 5001 and for 15 (paid picture) as 5002, with the path as obj.
 */
public class MediaManager {

	/**
	 * Suffix added to a decrypted picture's name, so the clear copy sits beside the downloaded
	 * ".encryption" file.
	 */
	private static final String GAUSS_SRC_OTHER = "gauss_pic_src_suffix_other";
	private static final String ENCRYPTION = ".encryption";

	/**
	 * Set by getPhotoFromCamera and read back for request 1, because a capture with EXTRA_OUTPUT
	 * returns no data of its own; a later camera pick replaces it.
	 */
	private static File cameraFile;
	/**
	 * The only recorder; startRecorder and stopRecorder are synchronized on the class, so there is
	 * at most one recording at a time.
	 */
	private static MediaRecorder recorder;

	/**
	 * Every folder getter creates its folder, so callers can write into the returned path at once;
	 * dir("") is the app root itself.
	 */
	private static String dir(String name) {
		File dir = new File(MyApplication.mAppPath, name);
		dir.mkdirs();
		return dir.getPath();
	}

	/** 应用在SD卡上的目录 */
	public static String getDirPathSD() {
		return dir("");
	}

	public static String getDirPathImg() {
		return dir("image");
	}

	public static String getDirPathAudio() {
		return dir("audio");
	}

	public static String getDirPathVideo() {
		return dir("video");
	}

	public static String getDirPathSkins() {
		return dir("skins");
	}

	/** 保存到相册的图片 */
	public static String getDirPathAppPIC() {
		return dir("pictures");
	}

	public static File getDownLoadFile(String name) {
		return new File(dir("download"), name);
	}

	public static File getDownLoadVideoFile(String name) {
		return new File(getDirPathVideo(), name);
	}

	public static File getCallRingFile(String name) {
		return new File(getDirPathAudio(), name);
	}

	/** "photo", "audio" or "video", by the file's extension or folder. */
	public static String getContentType(String path) {
		// A null path counts as "photo". Extensions are checked before folder prefixes, so
		// "/x/a.MP3" becomes "audio" after lowercasing, and anything unmatched is a photo.
		String p = path == null ? "" : path.toLowerCase();
		if (p.matches(".*\\.(amr|mp3|aac|m4a|wav|ogg)$") || p.startsWith(getDirPathAudio().toLowerCase())) {
			return "audio";
		}
		if (p.matches(".*\\.(mp4|3gp|avi|mov|mkv)$") || p.startsWith(getDirPathVideo().toLowerCase())) {
			return "video";
		}
		return "photo";
	}

	// ---------------------------------- 选取图片、视频 ----------------------------------//

	public static void getPhotoFromCamera(Activity activity) {
		// The name comes from the current time in milliseconds, so each capture gets a new file in
		// the image folder.
		cameraFile = new File(getDirPathImg(), System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		activity.startActivityForResult(intent, 1);
	}

	public static void getPhotoFromAlbum(Activity activity) {
		getPhotoFromAlbum(activity, 2);
	}

	public static void getPhotoFromAlbum(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static void getVideoFromAlbum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
		activity.startActivityForResult(intent, 3);
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
			Handler handler) {
		// Cancelled or failed picks send nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == 1) {
			if (cameraFile != null && cameraFile.exists()) {
				MHandler.sendSuccessMsg(MHandler.WHAT_SEL_PHOTO_SUCCESS, cameraFile.getAbsolutePath(), handler);
			}
			return;
		}
		// Gallery results carry a content uri, and without one there is nothing to report.
		if (data == null || data.getData() == null) {
			return;
		}
		// Converts a content: or file: uri into a file path, and keeps the decoded uri when no
		// path can be found.
		String path = TextManager.handleFilePath(activity, data.getData().toString());
		switch (requestCode) {
		case 2:
			MHandler.sendSuccessMsg(MHandler.WHAT_SEL_PHOTO_SUCCESS, path, handler);
			break;
		case 13:
			MHandler.sendSuccessMsg(MHandler.WHAT_SEL_PHOTO_SUCCESS_BG, path, handler);
			break;
		case 15:
			MHandler.sendSuccessMsg(MHandler.WHAT_SEL_PHOTO_SUCCESS_MONEY_PIC, path, handler);
			break;
		case 3:// 视频: the chat makes its thumbnail when sending
			BroadcastUtil.bToChatBySendVideo(null, path, activity);
			break;
		default:
			break;
		}
	}

	// ---------------------------------- 录音 ----------------------------------//

	/** Starts recording a voice message (AMR) and returns its file, or null when it fails. */
	public static synchronized File startRecorder(Context context) {
		// Any recording still running is stopped first, so a new start never leaves an old
		// recorder holding the microphone.
		stopRecorder();
		File file = new File(getDirPathAudio(), System.currentTimeMillis() + ".amr");
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			// prepare is called only after source, format, encoder and output file are set, in
			// that order, because MediaRecorder requires it.
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Releases the half-configured recorder so the next start begins clean.
			stopRecorder();
			return null;
		}
		return file;
	}

	public static synchronized void stopRecorder() {
		if (recorder != null) {
			try {
				// stop throws when nothing was recorded, for example when called right after
				// start; catching it lets release still run.
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
	}

	// ---------------------------------- 图片处理 ----------------------------------//

	/** The sample ratio (at least 1) that fits w x h into maxW x maxH. */
	public static int getRatioMax(int w, int h, int maxW, int maxH) {
		// Each side is divided by its limit with the result rounded up, and the larger ratio wins.
		// For 4000x3000 on 1080x1920: (4000+1079)/1080 = 4 and (3000+1919)/1920 = 2, giving 4. The
		// divisor is at least 1, so a zero limit does not divide by zero.
		int ratio = Math.max((w + maxW - 1) / Math.max(maxW, 1), (h + maxH - 1) / Math.max(maxH, 1));
		return Math.max(ratio, 1);
	}

	/** The picture at path, scaled down to fit the screen; rotate turns it upright by its EXIF. */
	public static Bitmap fitScreenZoom(String path, Context context, boolean rotate) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A bounds-only decode reads the picture's size without allocating its pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			// A missing or undecodable file leaves the size at zero or below and gives null.
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			opts.inSampleSize = getRatioMax(opts.outWidth, opts.outHeight, dm.widthPixels, dm.heightPixels);
			opts.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			if (bitmap == null || !rotate) {
				return bitmap;
			}
			int degree = 0;
			// A missing orientation tag reads as 0, which leaves degree at 0 and returns the
			// bitmap unrotated.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
			if (degree == 0) {
				return bitmap;
			}
			Matrix m = new Matrix();
			m.postRotate(degree);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			// The unrotated original is recycled only when a new bitmap was made, so the returned
			// bitmap is never recycled.
			if (rotated != bitmap) {
				bitmap.recycle();
			}
			return rotated;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** 高斯模糊: the picture fitted to the screen, blurred (the face of a paid picture). */
	public static Bitmap blur(Context context, String path) {
		Bitmap src = fitScreenZoom(path, context, true);
		if (src == null) {
			return null;
		}
		// The blur runs at one eighth size, so a 1080x1920 bitmap becomes 135x240. That makes it
		// cheaper and widens the blur, and each side stays at least 1 pixel.
		int w = Math.max(src.getWidth() / 8, 1), h = Math.max(src.getHeight() / 8, 1);
		Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
		int[] px = new int[w * h];
		small.getPixels(px, 0, w, 0, 0, w, h);
		// Three box passes in a row approximate a Gaussian blur.
		for (int pass = 0; pass < 3; pass++) {
			px = boxBlur(px, w, h, 3);
		}
		Bitmap out = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
		// Scaling back up to the fitted size smooths the result further; the caller owns the
		// returned bitmap.
		Bitmap result = Bitmap.createScaledBitmap(out, src.getWidth(), src.getHeight(), true);
		recycle(small);
		recycle(src);
		return result;
	}

	/** One horizontal and vertical box blur pass of radius r. */
	private static int[] boxBlur(int[] in, int w, int h, int r) {
		// The first direction writes rows into tmp, and the second reads tmp and writes columns
		// into out.
		int[] tmp = new int[in.length], out = new int[in.length];
		for (int dir = 0; dir < 2; dir++) {
			int[] src = dir == 0 ? in : tmp, dst = dir == 0 ? tmp : out;
			// Direction 0 walks h rows of w pixels, and direction 1 walks w columns of h pixels.
			int lines = dir == 0 ? h : w, len = dir == 0 ? w : h;
			for (int l = 0; l < lines; l++) {
				for (int i = 0; i < len; i++) {
					int a = 0, rr = 0, g = 0, b = 0, n = 0;
					// The window is clipped at the edges and n counts its members. With r = 3,
					// pixel 0 averages 4 pixels and a middle pixel averages 7.
					for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++) {
						int c = src[dir == 0 ? l * w + k : k * w + l];
						// Unsigned shift keeps alpha in 0..255 even though the int's sign bit is
						// set.
						a += c >>> 24;
						rr += (c >> 16) & 0xff;
						g += (c >> 8) & 0xff;
						b += c & 0xff;
					}
					// The per-channel means are packed back into one ARGB int.
					dst[dir == 0 ? l * w + i : i * w + l] = (a / n) << 24 | (rr / n) << 16 | (g / n) << 8 | (b / n);
				}
			}
		}
		return out;
	}

	public static void recycle(Bitmap bitmap) {
		// Null or already recycled bitmaps are skipped, so calling this twice does no harm.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** Saves the picture to upload (JPEG 80) in the image folder, then recycles it. */
	public static File saveImgAndRecycle(Bitmap bitmap) {
		return save(bitmap, new File(getDirPathImg(), System.currentTimeMillis() + ".jpg"), 80, true);
	}

	/** Saves at full quality in the image folder (backgrounds, paid pictures), then recycles. */
	public static File saveImgAndRecycle2(Bitmap bitmap) {
		return saveImgAndRecycle2(bitmap, System.currentTimeMillis() + ".jpg");
	}

	public static File saveImgAndRecycle2(Bitmap bitmap, String name) {
		return save(bitmap, new File(getDirPathImg(), name), 100, true);
	}

	/** 保存到相册 folder; the bitmap stays in use. */
	public static File saveImgAndNoRecycle(Bitmap bitmap) {
		return save(bitmap, new File(getDirPathAppPIC(), System.currentTimeMillis() + ".jpg"), 100, false);
	}

	private static File save(Bitmap bitmap, File file, int quality, boolean recycle) {
		// Nothing is written for a missing or recycled bitmap.
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			FileManager.close(out);
			// The bitmap is recycled even when saving failed, so callers of the recycling variants
			// must not use it afterwards.
			if (recycle) {
				recycle(bitmap);
			}
		}
	}

	// ---------------------------------- 金币图片加解密 ----------------------------------//

	/** The paid picture encrypted for upload: "name.encryption" in the app picture folder. */
	public static File encryptionFile(File src) {
		// "a.jpg" is written as "a.jpg.encryption" in the pictures folder, which is the name
		// decryptionFile strips again.
		return crypt(src, new File(getDirPathAppPIC(), src.getName() + ENCRYPTION), Cipher.ENCRYPT_MODE);
	}

	/** A downloaded "key.encryption" decrypted beside it as "key" + the other's-source suffix. */
	public static File decryptionFile(File src) {
		String name = src.getName();
		if (name.endsWith(ENCRYPTION)) {
			// "abc.encryption" becomes "abc" plus GAUSS_SRC_OTHER in the same folder; a name
			// without the suffix is used whole.
			name = name.substring(0, name.length() - ENCRYPTION.length());
		}
		return crypt(src, new File(src.getParentFile(), name + GAUSS_SRC_OTHER), Cipher.DECRYPT_MODE);
	}

	/** AES with the key of the request bodies (see TextManager). */
	private static File crypt(File src, File dest, int mode) {
		InputStream in = null;
		OutputStream out = null;
		try {
			// The key is the SHA-1 of SafeManager.encrypt2() cut to 16 bytes, the same derivation
			// as TextManager.generateKey, so both share one key.
			byte[] key = MessageDigest.getInstance("SHA-1").digest(SafeManager.encrypt2().getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
			in = new CipherInputStream(new FileInputStream(src), cipher);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return dest;
		} catch (Throwable e) {
			e.printStackTrace();
			// Any failure, including running out of memory, deletes the partial output and returns
			// null.
			dest.delete();
			return null;
		} finally {
			FileManager.close(in);
			FileManager.close(out);
		}
	}
}
