package com.km.animaleyes.tab;

import android.app.Application;

import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.km.eyecolorchange.R;

public class ApplicationController extends Application{

	public static final String TAG=  ApplicationController.class.getSimpleName();
	private static ApplicationController instance=null;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		instance=this;
		// The cache directory is set up first, before the loader is configured with options that
		// depend on it.
		com.a.a.c.f.a(getApplicationContext(), "UniversalImageLoader/Cache");
		
		c_2 options = new c_2.a()
		.a(R.drawable.loader)
		.a()
		.b()
		.a(com.a.a.b.a.d.EXACTLY)
		.c();
		
		// Sets up the shared loader once per process; the loader that LocalPhotoController and
		// TabActivity fetch through d_2.a() is this one.
		d_2.a()
		.a(new e_2.a(getApplicationContext())
			.a(5)
			.b(4)
			.a()
			.a(new com.a.a.a.b.a.d())
			.a(new com.a.a.a.b.a.b(10485760))
			.a(new com.a.a.a.a.b.b())
            .a(options)
            .b());
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
