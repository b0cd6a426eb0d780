/*
 * Feeds a gallery with full-size photos from a list of URLs. Instead of using the recycled
 * convertView, it keeps its own pool of three item layouts and picks one by position modulo the
 * pool size. Each layout is inflated the first time its slot is used and reused after that. Each
 * getView call shows the slot's progress bar, registers a listener that hides the bar when the
 * image reports done, and asks ImageManager2 to load the URL over a black placeholder.
 */
package com.rentafen.android.haozu.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.util.ImageManager2;
import com.rentafen.android.haozu.view.BigPicGallery;
import com.rentafen.android.haozu.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class BigPicGalleryAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> photoListUrl;
	private List<RelativeLayout> mImageViewList = new ArrayList<RelativeLayout>();
	/**
	 * Number of cached item layouts. init() fills the list with this many nulls, so every slot
	 * index from 0 to 2 exists and getView's modulo has a nonzero divisor.
	 */
	private int mImageViewListSize = 3;

	ProgressBar progressBar;

	public BigPicGalleryAdapter(Context c, ArrayList<String> photoList) {
		mContext = c;
		photoListUrl = photoList;
		init();
	}
	
	public BigPicGalleryAdapter(BigPicGallery bigPicGalleryView, Context c, ArrayList<String> photoList) {
		mContext = c;
		photoListUrl = photoList;
		init();
	}

	/**
	 * Must run from each constructor before any getView call. With an empty list,
	 * mImageViewList.size() is zero and the modulo in getView throws ArithmeticException.
	 */
	private void init() {
		// fill in '3' null to mImageViewList.
		for (int i = 0; i < mImageViewListSize; i++) {
			mImageViewList.add(null);
		}
	}

	@Override
	public int getCount() {
		return photoListUrl.size();
	}

	@Override
	public Object getItem(int position) {
		return photoListUrl.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Maps the gallery position onto a cached slot. For example, positions 1, 4 and 7 all map
		// to slot 1 and share one layout.
		int nowPosition = position % mImageViewList.size();
		RelativeLayout relativeLayout = null;

		// reuse the cached item layout for this slot, inflating it on first use
		if (mImageViewList.get(nowPosition) == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			relativeLayout = (RelativeLayout) vi.inflate(R.layout.view_gallery_big_item, null);
			mImageViewList.set(nowPosition, relativeLayout);
		} else {
			relativeLayout = mImageViewList.get(position % mImageViewList.size());
		}
		
		String url = photoListUrl.get(position);

		// display bitmap on ImageView.
		MyImageView myImageView = ((MyImageView) relativeLayout.findViewById(R.id.myImageView));
		final ProgressBar progressBar = ((ProgressBar) relativeLayout.findViewById(R.id.progressBar));
		progressBar.setVisibility(View.VISIBLE); // 显示圆圈
		// The listener is set again on each bind, so this slot's bar is hidden when the latest
		// load on its image view calls back.
		myImageView.setOnLoadImageDoneListener(new MyImageView.LoadImageDone() {
		
			@Override
			public void loadImageDone() {
				progressBar.setVisibility(View.INVISIBLE); // 隐藏圆圈
			}
		});
		// Starts the load with black_bg as the placeholder. The bar made visible above stays shown
		// until the done callback runs.
		ImageManager2.from().showImage(myImageView, url, R.drawable.black_bg);
		
		return relativeLayout;
	}
}
