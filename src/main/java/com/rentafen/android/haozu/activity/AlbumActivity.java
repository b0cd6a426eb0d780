/*
 * Reads the paths of all images on external storage in the background, newest first, and shows
 * them in a grid where each tap selects or unselects an image, up to maxSize. The strip under the
 * grid is rebuilt from the selection after every change, and a tap on one of its thumbnails
 * unselects that image. The done button returns the selected paths under "dataList" with
 * RESULT_OK; the back button closes without setting a result.
 */
package com.rentafen.android.haozu.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.override.BaseActivity;

import java.util.ArrayList;

/**
 * 相册：从设备图片中选出至多"max_size"张，以"dataList"（图片路径）返回
 */
public class AlbumActivity extends BaseActivity {
	private int maxSize;
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	private AlbumAdapter adapter;
	private TextView okButton;
	private LinearLayout selectedLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_album);
		// Without the extra maxSize is 0, and then every pick runs into the limit check in toggle.
		maxSize = getIntent().getIntExtra("max_size", 0);

		okButton = (TextView) findViewById(R.id.ok_button);
		selectedLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
		GridView grid = (GridView) findViewById(R.id.myGrid);
		adapter = new AlbumAdapter(this);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes imagePaths, the same list the adapter draws from, so the
				// tapped cell and the toggled path match.
				toggle(imagePaths.get(position));
			}
		});
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("dataList", selectedPaths);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// Runs before any image is loaded, so the button first reads "完成(0/n)" and is disabled.
		updateSelected();
		loadImages();
	}

	private void loadImages() {
		new AsyncTask<Void, Void, ArrayList<String>>() {
			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				ArrayList<String> paths = new ArrayList<String>();
				// Only the file path column is read, sorted by DATE_ADDED in descending order.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA }, null, null,
						MediaStore.Images.Media.DATE_ADDED + " DESC");
				// The query can return null; then the list stays empty and the empty-album toast
				// appears.
				if (cursor != null) {
					while (cursor.moveToNext()) {
						paths.add(cursor.getString(0));
					}
					cursor.close();
				}
				return paths;
			}

			@Override
			protected void onPostExecute(ArrayList<String> paths) {
				findViewById(R.id.progressbar).setVisibility(View.GONE);
				imagePaths.clear();
				imagePaths.addAll(paths);
				adapter.notifyDataSetChanged();
				if (paths.size() == 0) {
					Toast.makeText(AlbumActivity.this, "相册中没有照片", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	private void toggle(String path) {
		// Matching is by path string. Removal works even at the limit: with maxSize 3 and three
		// chosen, a fourth tap only shows the toast, while tapping one of the three leaves two.
		if (selectedPaths.contains(path)) {
			selectedPaths.remove(path);
		} else if (selectedPaths.size() >= maxSize) {
			Toast.makeText(this, "最多只能选择" + maxSize + "张照片", Toast.LENGTH_SHORT).show();
		} else {
			selectedPaths.add(path);
		}
		// Redraws the grid so each cell's check state follows the new selection.
		adapter.notifyDataSetChanged();
		updateSelected();
	}

	private void updateSelected() {
		// E.g. two chosen of at most nine reads "完成(2/9)"; the button is enabled only from one
		// chosen image up.
		okButton.setText("完成(" + selectedPaths.size() + "/" + maxSize + ")");
		okButton.setEnabled(selectedPaths.size() > 0);
		// The strip is cleared and rebuilt in selection order on every call.
		selectedLayout.removeAllViews();
		for (final String path : selectedPaths) {
			ImageView image = (ImageView) getLayoutInflater().inflate(R.layout.choose_imageview,
					selectedLayout, false);
			image.setImageBitmap(thumbnail(path));
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(path);
				}
			});
			selectedLayout.addView(image);
		}
	}

	/** 约100像素宽的缩略图 */
	private static Bitmap thumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// First pass reads only the size. A 1000-pixel-wide image gives 10, and the decoder may
		// round that down to a power of two (8, about 125 pixels wide); anything under 200 wide
		// gives 1, and max keeps the value at least 1.
		options.inSampleSize = Math.max(1, options.outWidth / 100);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private class AlbumAdapter extends BaseAdapter {
		private Context mContext;

		AlbumAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells keep their old picture and check, so both are set again for every
			// position.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.select_imageview, null);
			}
			String path = imagePaths.get(position);
			((ImageView) convertView.findViewById(R.id.image_view)).setImageBitmap(thumbnail(path));
			((CompoundButton) convertView.findViewById(R.id.toggle_button)).setChecked(selectedPaths.contains(path));
			return convertView;
		}
	}
}
