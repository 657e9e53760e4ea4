/*
 * Application subclass that stores itself in a static field and configures the process-wide
 * Universal Image Loader before any activity uses it. The default display options show the loader
 * drawable while an image loads and cache results in memory and on disk. Any displayImage call
 * that passes no options of its own gets these defaults.
 */
package com.km.animaleyes.tab;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.km.eyecolorchange.R;

public class ApplicationController extends Application{

	public static final String TAG=  ApplicationController.class.getSimpleName();
	private static ApplicationController instance=null;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		instance=this;
		// The returned directory is neither kept nor passed to the configuration below.
		StorageUtils.getOwnCacheDirectory(getApplicationContext(), "UniversalImageLoader/Cache");
		
		// ImageScaleType.EXACTLY decodes each image scaled to the target view's size rather than
		// at full resolution.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loader)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
		// Sets up the shared loader once per process; the loader that LocalPhotoController and
		// TabActivity fetch through ImageLoader.getInstance() is this one.
		ImageLoader.getInstance()
		.init(new ImageLoaderConfiguration.Builder(getApplicationContext())
			.threadPoolSize(5)
			.threadPriority(4)
			.denyCacheImageMultipleSizesInMemory()
			.memoryCache(new WeakMemoryCache())
			.memoryCache(new LruMemoryCache(10485760))
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
            .defaultDisplayImageOptions(options)
            .build());
	}
	
	/**
	 * Both lifecycle overrides only call super, so they add no behaviour.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
