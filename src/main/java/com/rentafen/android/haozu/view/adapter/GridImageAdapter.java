/*
 * Binds each ImageHost to one grid cell, choosing the image source from its url: a fixed add tile,
 * the shared network loader with a placeholder, or a downsampled decode of a local file. The local
 * decode runs synchronously inside getView. The adapter keeps the caller's list by reference, so
 * getCount and getView always read its current contents, and the caller must call
 * notifyDataSetChanged after changing it.
 */
package com.rentafen.android.haozu.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.entity.ImageHost;
import com.rentafen.android.haozu.util.ImageManager2;

import java.util.ArrayList;

/**
 * The photo grid of the publish form over the caller's live list: a url containing "default" is
 * the add-photo tile, one containing "http" an uploaded photo, anything else a local file.
 */
public class GridImageAdapter extends BaseAdapter {

	/**
	 * Target side for local thumbnails: the sample size keeps halving only while both halved sides
	 * stay at or above this value.
	 */
	private static final int THUMB_SIZE = 160;

	private Context mContext;
	private ArrayList<ImageHost> dataList;

	public GridImageAdapter(Context context, ArrayList<ImageHost> dataList) {
		mContext = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = convertView != null ? (ImageView) convertView
				: (ImageView) LayoutInflater.from(mContext).inflate(R.layout.choose_imageview, parent, false);
		String url = dataList.get(position).getUrl();
		// The null check comes first so contains is never called on null. The "default" test runs
		// before the "http" test, so a url holding both words shows the add tile.
		if (url == null || url.contains("default")) {
			imageView.setImageResource(R.drawable.bg_addpic);
		} else if (url.contains("http")) {
			ImageManager2.from().displayImage(imageView, url, R.drawable.a9_r4_c2_s1);
		} else {
			// BitmapFactory returns null when the file cannot be decoded, and that case falls back
			// to the pic_error drawable.
			Bitmap bitmap = decodeThumbnail(url);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(R.drawable.pic_error);
			}
		}
		return imageView;
	}

	private static Bitmap decodeThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight and allocates no pixels, so the sample
		// size can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example for 1280x960: 640/480 passes and sample becomes 2, 320/240 passes and it becomes
		// 4, 160/120 fails, so sample 4 gives a 320x240 bitmap.
		while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		// The second pass decodes the pixels at 1/sample of each side.
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
