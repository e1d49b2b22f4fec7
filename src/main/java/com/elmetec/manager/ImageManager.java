/*
 * Wraps Universal Image Loader: init configures the shared ImageLoader singleton and keeps the app
 * Resources, and each display method passes a URL and an ImageView to that loader with a preset
 * DisplayImageOptions. getOptions builds every preset. It fixes caching, decoding and scaling and
 * picks a plain or rounded-corner displayer from a radius. Each preset then adds its placeholders
 * and is kept in a static field for reuse. init must run before any display call, because the
 * loader needs its configuration and the rounded presets read dimensions through rs.
 */
package com.elmetec.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.evvozo.driftbottle.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageManager {
	/**
	 * Set in init; the presets with a nonzero radius read dimension values through it, so it is
	 * null until init has run.
	 */
	private static Resources rs;
	public static void init(Context context) {
		rs =  context.getResources();
		// Resolves the disk cache location from the relative path driftbottle/cache; the
		// UnlimitedDiskCache below writes there with no size cap.
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				context, "driftbottle/cache");
		// Configures up to three download threads at priority NORM_PRIORITY - 2 (5 - 2 = 3).
		// Memory bitmaps are held weakly so the GC may reclaim them, and only one size of each
		// image is kept in memory. Disk files are named by the MD5 of the URI, and LIFO queueing
		// loads the most recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new WeakMemoryCache())
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiskCache(cacheDir))
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Built on first use and then reused; portraits get a corner radius from R.dimen.radius300 and
	 * default_logo_circle while loading, on an empty URI and on failure.
	 */
	private static DisplayImageOptions optionsPortrait;
	public static void displayPortrait(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, getPortraitOptions());
	}

	private static DisplayImageOptions getPortraitOptions() {
		if(optionsPortrait == null) {
			optionsPortrait = getOptions((int) rs.getDimension(R.dimen.radius300))
											.showImageForEmptyUri(R.drawable.default_logo_circle)
											.showImageOnFail(R.drawable.default_logo_circle)
											.showImageOnLoading(R.drawable.default_logo_circle)
											.build();
		}
		return optionsPortrait;
	}


	private static DisplayImageOptions optionsSquarePortrait;
	public static void displaySquarePortrait(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, getPortraitSquareOptions());
	}

	private static DisplayImageOptions getPortraitSquareOptions() {
		if(optionsSquarePortrait == null) {
			// Radius 0 makes getOptions choose SimpleBitmapDisplayer, so square portraits are
			// drawn without rounding.
			optionsSquarePortrait = getOptions(0)
					.showImageOnLoading(R.drawable.defalut_logo_square)
					.showImageForEmptyUri(R.drawable.defalut_logo_square)
					.showImageOnFail(R.drawable.defalut_logo_square)
					.build();
		}
		return optionsSquarePortrait;
	}

	public static void display(String url, ImageView imageView,boolean isNeedDefaultImg,
							   ImageLoadingListener listener) {
		// The wrapper forwards each callback only when listener is non-null, so passing null, as
		// the shorter overloads do, just drops the callbacks.
		ImageLoader.getInstance().displayImage(url, imageView, getRoundImgOptions0(isNeedDefaultImg),new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if(listener != null){
					listener.onLoadingStarted(imageUri, view);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				if(listener != null){
					listener.onLoadingFailed(imageUri, view, failReason);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if(listener != null){
					listener.onLoadingComplete(imageUri, view, loadedImage);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if(listener != null){
					listener.onLoadingCancelled(imageUri, view);
				}
			}
		});

	}

	private static DisplayImageOptions optionsChatRoundPixels;
	public static void displayChatImg(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, getRoundChatImgOptions());
	}

	private static DisplayImageOptions getRoundChatImgOptions() {
		if(optionsChatRoundPixels == null) {
			// Chat images use R.dimen.dimen8 as the corner radius, with default_vzone_im as the
			// placeholder.
			optionsChatRoundPixels = getOptions((int) rs.getDimension(R.dimen.dimen8))
					.showImageOnLoading(R.drawable.default_vzone_im)
					.showImageForEmptyUri(R.drawable.default_vzone_im)
					.showImageOnFail(R.drawable.default_vzone_im)
					.build();
		}
		return optionsChatRoundPixels;
	}

	/**
	 * Defaults to showing placeholders, via getRoundImgOptions0(true).
	 */
	public static void display(String url, ImageView imageView) {
		display(url, imageView,true);
	}

	public static void display(String url, ImageView imageView,boolean isNeedDefaultImg) {
		display(url,imageView,isNeedDefaultImg,null);
	}

	private static DisplayImageOptions optionsRoundPixels0;
	private static DisplayImageOptions optionsRoundPixels0DefaultImg;
	private static DisplayImageOptions optionsRoundPixels0NotNeedDefaultImg;
	/**
	 * Returns one of two cached presets, both drawn without rounding. true adds default_vzone_im
	 * for loading, empty URI and failure; false shows no placeholder. optionsRoundPixels0 only
	 * records the last preset returned.
	 */
	public static DisplayImageOptions getRoundImgOptions0(boolean isNeedDefaultImg) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 8;
		if(isNeedDefaultImg){
			if(optionsRoundPixels0DefaultImg == null) {
				optionsRoundPixels0DefaultImg = getOptions(0)
												.showImageOnLoading(R.drawable.default_vzone_im)
												.showImageForEmptyUri(R.drawable.default_vzone_im)
												.showImageOnFail(R.drawable.default_vzone_im)
												.build();
			}
			optionsRoundPixels0 = optionsRoundPixels0DefaultImg;
		} else {
			if(optionsRoundPixels0NotNeedDefaultImg == null) {
				optionsRoundPixels0NotNeedDefaultImg = getOptions(0)
				.build();
			}
			optionsRoundPixels0 = optionsRoundPixels0NotNeedDefaultImg;
		}
		return optionsRoundPixels0;
	}

	/**
	 * Corner radius from R.dimen.radius5 and no placeholders, so the view stays blank until
	 * loading finishes, because getOptions resets it before each load.
	 */
	private static DisplayImageOptions optionsRoundPixels5;
	public static void display5Radius(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, getRoundImgOptions5());
	}

	private static DisplayImageOptions getRoundImgOptions5() {
		if(optionsRoundPixels5 == null) {
			optionsRoundPixels5 = getOptions((int) rs.getDimension(R.dimen.radius5))
					.build();
		}
		return optionsRoundPixels5;
	}

	/**
	 * Same as the radius-5 preset but with R.dimen.radius12.
	 */
	private static DisplayImageOptions optionsRoundPixelsPoster;
	public static void display12Radius(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, getRoundImgOptionsPoster());
	}

	private static DisplayImageOptions getRoundImgOptionsPoster() {
		if(optionsRoundPixelsPoster == null) {
			optionsRoundPixelsPoster = getOptions((int) rs.getDimension(R.dimen.radius12))
					.build();
		}
		return optionsRoundPixelsPoster;
	}

	/**
	 * Common builder for every preset: memory and disk caching are on, EXIF orientation is
	 * applied, and the view is cleared first so a reused ImageView does not keep its previous
	 * image. RGB_565 costs 2 bytes per pixel with no alpha. The caller adds placeholders and calls
	 * build().
	 */
	private static DisplayImageOptions.Builder getOptions(int radius) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 8;
		DisplayImageOptions.Builder chatroundOptions = new DisplayImageOptions.Builder()
												.decodingOptions(options)
												.cacheInMemory(true)
												.cacheOnDisk(true)
												.considerExifParams(true)
												.resetViewBeforeLoading(true)// 重置imageView开关
												.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
												.imageScaleType(ImageScaleType.EXACTLY);//设置图片的缩放类型
				// Zero or below means square corners; a positive value is a pixel radius, e.g. a
				// dimension of 5.7px becomes 5 after the (int) cast made by the caller.
				if(radius <= 0) {
					chatroundOptions.displayer(new SimpleBitmapDisplayer());
				} else {
					chatroundOptions.displayer(new RoundedBitmapDisplayer(radius));
				}
		return chatroundOptions;
	}
}
