package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.model.Block;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Helper class to handle Image download and Image rendering.
 * Use ImageLoader Class from UniversalImageLoader Lib for most of the jobs.
 * 
 */
public class RenderUtils {

	/**
	 * Custom ImageDownloader for setting userAgent
	 * 
	 * 
	 */
	public static class CustomImageDownloader extends BaseImageDownloader {
		public String mUserAgent;

		public CustomImageDownloader(Context context) {
			super(context);
		}

		@Override
		public HttpURLConnection createConnection(String url, Object extra)
				throws IOException {
			HttpURLConnection connection = super.createConnection(url, extra);
			if (mUserAgent != null)
				connection.setRequestProperty("User-Agent", mUserAgent);
			return connection;
		}
	}

	/**
	 * Calculate a scale factor with given screen width and height (absolute) and
	 * backgroundWidth and backgroundHeight (relative)
	 */
	public static float calcScaleFactor(int backgroundWidth,
			int backgroundHeight, int screenWidth, int screenHeight) {
		// The shorter background side is compared with the screen width and the longer side with
		// the screen height, so the result does not depend on the background's orientation.
		float scaleFactor;
		int width = backgroundWidth < backgroundHeight ? backgroundWidth : backgroundHeight;
		int height = backgroundWidth > backgroundHeight ? backgroundWidth : backgroundHeight;
		float scaleHeight = (float) width / (float) screenWidth;
		float scaleWidth = (float) height / (float) screenHeight;
		// The smaller of the two ratios is kept so that both sides fit. For example, a 768x1024
		// background on a 1024x768 screen gives 768/1024 = 0.75 and 1024/768 ≈ 1.33, so the result
		// is 0.75.
		scaleFactor = scaleHeight < scaleWidth ? scaleHeight : scaleWidth;
		// if the factor is near 1.0F (e.g. between .99 and 1.01) set it to 1.0F
		// to prevent distorted images.
		if (scaleFactor > .99F && scaleFactor < 1.01F) {
			scaleFactor = 1.0F;
		}
		return scaleFactor;
	}

	/**
	 * Calculates the scale factor of the issue for the current display.
	 * 
	 * @param res
	 *            DisplayMetrics from getResources().getDisplayMetrics()
	 * @param mIssueSize
	 *            width and height of issue
	 * 
	 * @return scaleFactor
	 * 
	 */
	public static float calcScaleFactor(DisplayMetrics res, IssueSize mIssueSize) {
		float scaleFactor;
		int bWidth = res.widthPixels;
		int bHeight = res.heightPixels;
		// The longer screen side is matched against the issue height and the shorter side against
		// the issue width, whichever way the device is held.
		float iWidth = bWidth > bHeight ? bWidth : bHeight;
		float iHeight = bWidth < bHeight ? bWidth : bHeight;
		float scaleWidth = iWidth / mIssueSize.mIssueHeight;
		float scaleHeight = iHeight / mIssueSize.mIssueWidth;
		// The smaller ratio wins so the whole issue fits. For example, a 1920x1080 screen and a
		// 768x1024 issue give 1920/1024 = 1.875 and 1080/768 ≈ 1.406, so the result is about
		// 1.406.
		scaleFactor = scaleHeight < scaleWidth ? scaleHeight : scaleWidth;
		// if the factor is near 1.0F (e.g. between 0.99 and 1.01) set it to 1.0F
		// to prevent distorted images.
		if (scaleFactor > .99F && scaleFactor < 1.01F) {
			scaleFactor = 1.0F;
		}
		return scaleFactor;
	}

	/**
	 * Create a Bitmap from a view
	 *
	 * @param v
	 *            View to convert into Bitmap
	 *
	 * @return See {@link Bitmap}
	 */
	public static Bitmap loadBitmapFromView(View v) {
		// The view must already be measured. A view with zero measured width or height makes
		// createBitmap throw.
		Bitmap b = Bitmap.createBitmap((int) v.getMeasuredWidth(),
				(int) v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// The view is laid out at its measured size before drawing, so it renders from the origin
		// of the bitmap.
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		v.draw(c);
		return b;
	}

	/**
	 * Configures ImageLoader and disk cache used for all Images, including
	 * disk and memory caching. Does nothing if ImageLoader is already initialized.
	 * 
	 * @param context
	 *            Context
	 * @param userAgent
	 *            User-Agent sent with image downloads, or null for the default
	 */
	public static void initRenderer(Context context, String userAgent) {
		// ImageLoader is a process-wide singleton. Later calls, including ones with a different
		// userAgent, keep the first configuration.
		if (ImageLoader.getInstance().isInited())
			return;
		// The memory cache is one tenth of the maximum heap.
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 10);

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.displayer(new FadeInBitmapDisplayer(250));

		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		config.defaultDisplayImageOptions(builder.build());
		config.memoryCache(new LruMemoryCache(memoryCacheSize));

		String mDiscCacheDir="";
		// External storage is used only when it is mounted. Otherwise the cache goes to internal
		// app storage under the same relative path.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			mDiscCacheDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/" + "cache/img/";
		} else {
			mDiscCacheDir = context.getFilesDir()+"/" + "cache/img/";
		}

		if (!TextUtils.isEmpty(mDiscCacheDir)) {
			try {
				// The disk cache limit is 20971520 bytes (20 MiB). If creating the cache fails,
				// the error is logged and ImageLoader falls back to its own default disk cache.
				config.diskCache(new MIBKitLimitedDiscCache(context, new File(
						mDiscCacheDir), 20971520, 1200000L));
			} catch (IOException e) {
				LogUtils.e("RenderUtils", "Unable to create MIBKitLimitedDiscCache",e);
			}
		}

		// LIFO processes the most recently requested images first.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);

		// Without a userAgent, the library's default downloader is used.
		if (userAgent != null) {
			CustomImageDownloader customImageDownloader = new CustomImageDownloader(context);
			customImageDownloader.mUserAgent = userAgent;
			config.imageDownloader(customImageDownloader);
		}
		ImageLoader.getInstance().init(config.build());
	}

	public static void initRenderer(Context context) {
		initRenderer(context, null);
	}

	/**
	 * Generates an ID from the string's hash code that can be used in views.
	 * 
	 * @param name
	 *            name (e.g. filename of the image) to generate the ID
	 *            from.
	 * @return ID
	 */
	public static int getValidHashIdFromString(String name) {
		// The hash is made non-negative so it can serve as a view ID. Equal names always give the
		// same ID.
		int nameHash = name.hashCode();
		if (nameHash < 0)
			nameHash = -nameHash;
		return nameHash;
	}

	/**
	 * Returns null for a null block. mBorder must be non-null for horizontal pinning 1 and 3 and
	 * vertical pinning 5 and 7.
	 */
	public static FrameLayout.LayoutParams getCalculatedLayoutParams(
			Block block, IssueBorder mBorder) {
		if (block == null)
			return null;
		int width, height, x, y;
		// Unknown pinning values give x = 0 and width = 0, so the view is laid out zero-wide.
		switch (block.getPinning()) {
			case 0:
				x = 0;
				width = block.getWidth();
				break;
			case 1:
				x = mBorder.mBorderWidth + block.getMarginLeft();
				width = block.getWidth() - block.getMarginLeft();
				break;
			case 2:
				x = block.getMarginLeft();
				width = block.getWidth() - block.getMarginLeft();
				break;
			case 3:
				// Here x is measured back from mIssueHeight, not from an issue width.
				x = mBorder.mIssueHeight - mBorder.mBorderWidth
						- block.getWidth();
				width = block.getWidth() - block.getMarginRight();
				break;
			default:
				x = 0;
				width = 0;
		}
		// Vertical pinning uses its own codes (0, 5, 6, 7). Any other value gives y = 0 and height
		// = 0.
		switch (block.getVerticalPinning()) {
			case 0:
				y = 0;
				height = block.getHeight();
				break;
			case 5:
				y = mBorder.mBorderHeight + block.getMarginTop();
				height = block.getHeight() - block.getMarginTop();
				break;
			case 6:
				y = block.getMarginTop();
				height = block.getHeight() - block.getMarginTop();
				break;
			case 7:
				y = mBorder.mIssueHeight - mBorder.mBorderHeight
						- block.getHeight();
				height = block.getHeight() - block.getMarginBottom();
				break;
			default:
				y = 0;
				height = 0;
		}
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
		// The position is applied only through the left and top margins.
		layoutParams.setMargins(x, y, 0, 0);
		return layoutParams;
	}
}
