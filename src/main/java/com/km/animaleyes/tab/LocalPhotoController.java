package com.km.animaleyes.tab;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.eyecolorchange.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class LocalPhotoController
{
	private RelativeLayout  localLayout;
	Context context;
	private GridAdapter adapter;
	private GridView  gridView;
	private TextView emptyMessage;
	ArrayList<ImageEntry> photos;
	private DisplayImageOptions displayOptions;
	protected ImageLoader imageLoader;
	/**
	 * Index of the last tapped cell, written by PhotoItemClickListener.
	 */
	int position;
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM dd hh:mm aaa");

	public LocalPhotoController (Context context,RelativeLayout localLayout)
	{
		this.localLayout = localLayout;
		this.context = context;

		imageLoader = ImageLoader.getInstance();
		photos = new ArrayList<ImageEntry>();

		displayOptions = new DisplayImageOptions.Builder ()
		.showImageOnLoading (android.R.drawable.ic_menu_gallery)
		.showImageOnFail (android.R.drawable.ic_menu_gallery)
		.cacheInMemory (true)
		.cacheOnDisk (true)
		.build ();

		String file_path = StoragePaths.GIFS_DIRECTORY;
		Log.e("File path",""+file_path );
		File folder = new File(file_path);
		// If the folder is missing or listFiles returns null on a read error, the list stays
		// empty.
		if (folder.exists ())
		{
			File[] files = folder.listFiles(new LocalGifFilter(this));
			if (files == null)
				files = new File[0];
			// Grid positions equal indices in photos, which PhotoItemClickListener relies on when
			// it looks up the tapped path.
			Arrays.sort(files, new LocalFileComparator(this));
			for(int i = 0; i < files.length; i++)
			{
				// Every accepted name ends in ".gif", so lastIndexOf(".") is never -1 and
				// substring cannot throw; "a.b.gif" yields "a.b".
				String filename = files[i].getName().substring(0, files[i].getName().lastIndexOf("."));
				// Only the absolute path is given; the first ImageEntry argument is null.
				photos.add(new ImageEntry(null,files[i].getAbsolutePath()));
			}

		}

		// The adapter holds this same list object, so clearing photos also empties the grid's
		// data.
		adapter = new GridAdapter(this.localLayout.getContext(),photos);
		gridView = (GridView) this.localLayout.findViewById(R.id.gridview_local_photo);
		emptyMessage = (TextView) this.localLayout.findViewById(R.id.textview_msg_one);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new PhotoItemClickListener(this));
	}
	
	/**
	 * Repeats the constructor's scan with RefreshGifFilter and RefreshFileComparator and swaps in
	 * a new adapter, so the grid shows files added or deleted while another screen was open.
	 */
	public  void refresh()
	{
		if(photos != null)
			photos.clear();

		// The constructor always assigns adapter, so after construction this block always runs.
		if(adapter != null){
			photos.clear();
			String file_path = StoragePaths.GIFS_DIRECTORY;
			Log.e("File path",""+file_path );
			File folder = new File(file_path);
			if (folder.exists ())
			{
				File[] files = folder.listFiles(new RefreshGifFilter(this));
				if (files == null)
					files = new File[0];
				Arrays.sort(files, new RefreshFileComparator(this));
				for(int i = 0; i < files.length; i++)
				{
					String filename = files[i].getName().substring(0, files[i].getName().lastIndexOf("."));
					photos.add(new ImageEntry(null,files[i].getAbsolutePath()));
				}
			}
			adapter = new GridAdapter(localLayout.getContext(),photos);
			gridView.setAdapter(adapter);
			// Only the empty case is handled here; when files exist, getView hides the message as
			// cells are drawn.
			if(photos != null && (photos.size() > 0))
			{
			}
			else{
				emptyMessage.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Called by TabActivity.onBackPressed in place of the default back handling; it needs
	 * TabActivity.instance to be set already.
	 */
	public void finishTab()
	{
		gridView.setAdapter(adapter);
		TabActivity.instance.finish();
	}
	
	public void setLayoutVisible (boolean visible)
	{
		if(visible)
			localLayout.setVisibility(View.VISIBLE);
		else
			localLayout.setVisibility (View.GONE);
	}

	/**
	 * Adapter over the list passed in; with both callers passing the controller's photos,
	 * positions match its indices.
	 */
	public class GridAdapter extends BaseAdapter
	{
		Context context;
		LayoutInflater inflater;
		ArrayList<String> paths;
		private ArrayList<ImageEntry> photos = new ArrayList<ImageEntry>();

		public GridAdapter (Context context,ArrayList<ImageEntry> photos) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			paths = new ArrayList<String>();
			this.photos = photos;
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,final ViewGroup parent) {

			// A recycled cell is reused, and displayImage below replaces its previous picture.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.row_multiphoto_item, null);
			}
			final ImageEntry entry=photos.get(position);

			final ToggleButton toggleButton = (ToggleButton)convertView.findViewById(R.id.toggleButton1);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);

			// Reads the outer list, which is the same object this adapter wraps, so any drawn cell
			// finds it non-empty and hides the message.
			if(LocalPhotoController.this.photos.size() > 0)
			{
				emptyMessage.setVisibility(View.GONE);
				// No options are passed here, so the defaults configured in ApplicationController
				// apply.
				imageLoader.displayImage("file://" + entry.getPath (),imageView);
			}
			else
				emptyMessage.setVisibility(View.VISIBLE);

			return convertView;
		}
	}
}
