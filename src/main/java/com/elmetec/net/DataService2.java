/*
 * Runs file downloads on tasks queued with Th. Each task opens an HttpURLConnection for the given
 * URL, streams the body to disk through saveToFile and reports to a Handler via MHandler. In load2
 * and loadCallback, message 1001 carries the content length before streaming starts, and 1000
 * carries the finished File or null. loadVideo instead uses 1001 for an error text. Files are
 * named after the URL's MD5 or its last path segment, and the video, image and audio downloads
 * write a .tmp file first and then move it to its final name.
 */
package com.elmetec.net;

import android.content.Context;
import android.os.Handler;

import com.evvozo.driftbottle.entity.MHandler;
import com.elmetec.manager.FileManager;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.MediaManager;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SafeManager;
import com.elmetec.manager.Th;
import com.elmetec.manager.UserManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DataService2 {

	
	private static String tag = DataService2.class.getSimpleName();

	public static void load2(final Context context,final Handler handler, final String path) 
	{
		// Each task is a Thread subclass handed to Th; its closing super.run() does nothing
		// because the Thread has no Runnable target.
		Th.getInstance().addTask(new Thread() {
			@Override
			public void run() 
			{
				File downLoadFile = null;
				try 
				{
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					InputStream in = conn.getInputStream();
					// The length is sent before any bytes are read; getContentLength gives -1 when
					// the server omits it.
					MHandler.sendSuccessMsg(1001, conn.getContentLength(), handler);
					String substring = SafeManager.MD5Encrypt(path)+".apk";
					File file = new File(MediaManager.getDirPathSkins(), substring);
					// The handler is passed but no listener, so no progress is reported while
					// streaming.
					downLoadFile = saveToFile(file.getAbsolutePath(), in,handler,null, conn.getContentLength());
					//下载完成
					if (downLoadFile.exists()) {
						// The preference key ends with the current user's id, so for user 42 it is
						// curr_use_skin_name42; the key stores the MD5-based file name.
						PreferencesManager.setString(context, "curr_use_skin_name"+UserManager.getInstance().getCurrentUserId(),substring);
					}
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Sent on both success and failure; downLoadFile stays null if the exception came
				// before saveToFile returned.
				MHandler.sendSuccessMsg(1000, downLoadFile, handler);
				super.run();
			}
		});
	}
	
	public static void load(final Handler handler, final String path) 
	{
		Th.getInstance().addTask(new Thread() {
			@Override
			public void run() 
			{
				File file=null;
				try 
				{
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					InputStream in = conn.getInputStream();
					// The name is the text after the last slash, so a path ending in
					// /files/app.zip saves as app.zip; a path with no slash keeps its whole text.
					String substring = path.substring(path.lastIndexOf("/")+1);
					file = MediaManager.getDownLoadFile(substring);
					File downLoadFile = saveToFile(file.getAbsolutePath(), in,conn.getContentLength());
					//下载完成
					MHandler.sendSuccessMsg(1000, downLoadFile, handler);
				} 
				catch (Exception e)
				{
					// On failure the handler gets 1000 with a null file, as in load2.
					e.printStackTrace();
					MHandler.sendSuccessMsg(1000, null, handler);
				}
				super.run();
			}
		});
	}
	/**
	 * 视频需要及时反馈做了特殊处理
	 * 
	 * @param handler
	 * @param path
	 */
	public static void loadVideo(final Handler handler, final String path) 
	{
		Th.getInstance().addTask(new Thread() {
			@Override
			public void run() 
			{
				try 
				{
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					InputStream in = conn.getInputStream();
					File file = MediaManager.getDownLoadVideoFile(SafeManager.MD5Encrypt(path)+".mp4");
					File file2 = new File(MediaManager.getDirPathVideo(), SafeManager.MD5Encrypt(path) + ".tmp");
					File downLoadFile = file;
					// An existing .mp4 is reported at once without reading the opened stream;
					// otherwise the body goes to a .tmp file that is then moved to the .mp4 name.
					if (!file.exists()) 
					{
						downLoadFile = saveToFile(file2.getAbsolutePath(), in, conn.getContentLength());
						FileManager.fileMove(downLoadFile, new File(MediaManager.getDirPathVideo(), SafeManager.MD5Encrypt(path)+".mp4"));
						// Looked up again after the move so that the reported File points at the
						// final .mp4.
						downLoadFile = MediaManager.getDownLoadVideoFile(SafeManager.MD5Encrypt(path)+".mp4");
					}
					//下载完成
					MHandler.sendSuccessMsg(1000, downLoadFile, handler);
				} 
				catch (Exception e)
				{
					e.printStackTrace();
					// Errors arrive as 1001 carrying a text, whereas load2 and loadCallback use
					// 1001 for a numeric length.
					MHandler.sendSuccessMsg(1001,"下载出错", handler);
				}
				super.run();
			}
		});
	}
	
	public static void loadImg(final Handler handler, final String path) 
	{
		Th.getInstance().addTask(new Thread() {
			@Override
			public void run() 
			{
				try 
				{
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					InputStream in = conn.getInputStream();
					// The image lands in the image directory under the bare MD5 name with no
					// extension; no message is sent on success or failure.
					File file2 = new File(MediaManager.getDirPathImg(), SafeManager.MD5Encrypt(path) + ".tmp");
					File downLoadFile = saveToFile(file2.getAbsolutePath(), in, conn.getContentLength());
					FileManager.fileMove(downLoadFile, new File(MediaManager.getDirPathImg(), SafeManager.MD5Encrypt(path)));
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
				super.run();
			}
		});
	}
	
	public static void downloadAudio(final String path,final Handler handler) 
	{
		Th.getInstance().addTask(new Thread() {
			@Override
			public void run() 
			{
				try 
				{
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					InputStream in = conn.getInputStream();
					// The temporary file sits in the SD directory and is then moved into the audio
					// directory under the bare MD5 name.
					File file = new File(MediaManager.getDirPathSD(), SafeManager.MD5Encrypt(path) + ".tmp");
					File downLoadFile = saveToFile(file.getAbsolutePath(), in, conn.getContentLength());
					FileManager.fileMove(downLoadFile, new File(MediaManager.getDirPathAudio(), SafeManager.MD5Encrypt(path)));
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
				super.run();
			}
		});
	}
	public static void loadCallback(final Handler handler, final String path,final DownloadLisition listener) 
	{
		Th.getInstance().addTask(new Thread() {
			@Override
			public void run() 
			{
				try 
				{
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					InputStream in = conn.getInputStream();
					LogUtil.d(tag, "length"+conn.getContentLength());
					MHandler.sendSuccessMsg(1001, conn.getContentLength(), handler);
					String substring = path.substring(path.lastIndexOf("/")+1);
					File file = MediaManager.getDownLoadFile(substring);
					// The listener receives running byte counts from saveToFile, while the 1001
					// message has already sent the total.
					File downLoadFile = saveToFile(file.getAbsolutePath(), in,handler,listener, conn.getContentLength());
					//下载完成
					MHandler.sendSuccessMsg(1000, downLoadFile, handler);
				} 
				catch (Exception e)
				{
					e.printStackTrace();
					MHandler.sendSuccessMsg(1000, null, handler);
				}
				super.run();
			}
		});
	}
	
	
	/**
	 * Copies the stream to filePath in reads of up to 1 KB and, after each write, calls listener
	 * with the running total and maxSize: 2500 bytes read in full chunks report 1024, 2048, then
	 * 2500. On an exception the partial file is deleted but the same File is still returned, which
	 * is why load2 checks exists(); both streams are closed in every case.
	 */
	public static File saveToFile(String filePath, InputStream in, Handler handler,DownloadLisition listener,int maxSize)
	{
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		byte[] buf = new byte[1024];
		File file = null;
		file = new File(filePath);
		try {
			bis = new BufferedInputStream(in);
			fos = new FileOutputStream(file);
			int size = 0;
			int allSize = 0;
			while ((size = bis.read(buf)) != -1) {
				fos.write(buf, 0, size);
				allSize+=size;
				if (listener!=null) {
					listener.downloading(allSize, maxSize);
				}
			}
		} catch (Exception e) {
			LogUtil.e(tag, "下载异常===="+e);
			FileManager.deleteFile(filePath);
			e.printStackTrace();
		}finally{
			if (fos!=null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bis!=null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}
	
	/**
	 * Variant without a handler or listener, used by the downloads that report only at the end.
	 */
	public static File saveToFile(String filePath, InputStream in,int maxSize)
	{
		return saveToFile(filePath, in, null,null,maxSize);
	}
	
	
	/**
	 * Same copy as saveToFile, but with a 100 KB buffer and no progress callbacks.
	 */
	public static File saveToFile2(String filePath, InputStream in) 
	{
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		byte[] buf = new byte[1024 * 100];
		File file = null;
		file = new File(filePath);
		try {
			bis = new BufferedInputStream(in);
			fos = new FileOutputStream(file);
			int size = 0;
			while ((size = bis.read(buf)) != -1) {
				fos.write(buf, 0, size);
			}
		} catch (Exception e) {
			LogUtil.e(tag, "下载异常===="+e);
			FileManager.deleteFile(filePath);
			e.printStackTrace();
		}
		finally
		{
			if (fos!=null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bis!=null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}
	
	/**
	 * Called with the bytes written so far as the first argument and the expected total, possibly
	 * -1, as the second.
	 */
	public interface DownloadLisition
	{
		public void downloading(int downLoadSize,int allSize);
	}
}
