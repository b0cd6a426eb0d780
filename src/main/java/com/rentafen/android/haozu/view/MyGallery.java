/*
 * A looping image gallery: setData installs an adapter over the url list, and every cell is an
 * ImageView filled through ImageManager2 with a placeholder.
 */
package com.rentafen.android.haozu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.util.ImageManager2;

import java.util.ArrayList;

/**
 * Photo gallery over a list of image urls. With more than one photo it loops: the count is far
 * larger than the list, and position % size picks the photo.
 */
public class MyGallery extends Gallery {

	private static final int LOOP_COUNT = 10000;

	private ArrayList<String> urls = new ArrayList<String>();

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(ArrayList<String> data) {
		// A null list becomes empty. Otherwise the caller's list itself is kept, so changing it
		// later changes what the adapter reads.
		urls = data == null ? new ArrayList<String>() : data;
		setAdapter(new UrlAdapter());
	}

	private class UrlAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Three urls give 30000 items, while one url gives a single item, so a lone photo does
			// not loop.
			return urls.size() > 1 ? urls.size() * LOOP_COUNT : urls.size();
		}

		@Override
		public Object getItem(int position) {
			// Position 4 over three urls picks the url at index 1.
			return urls.get(position % urls.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled ImageViews are reused. ImageManager2 then records the new url for that
			// view, so a late load for the old url is not shown in it.
			ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView
					: new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			ImageManager2.from().displayImage(imageView, (String) getItem(position), R.drawable.a9_r4_c2_s1);
			return imageView;
		}
	}
}
