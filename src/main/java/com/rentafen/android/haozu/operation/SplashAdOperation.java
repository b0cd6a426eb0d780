/*
 * Implements ISplashAd on an xUtils SQLite database file, welcome_data.db, and a splash-ad cache
 * directory for images. Inserting saves each item and each of its data rows, then downloads each
 * row's image into the cache directory. The image file is named from the last two URL path
 * segments. Both finders load items first, then attach each item's data rows through
 * findAllSplashAdItemDataById. Deleting clears both tables and removes the cache directory tree.
 */
package com.rentafen.android.haozu.operation;

import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.util.StorageUtils;
import com.rentafen.anjukelib.apinew.rentafen.entity.SplashAd;
import com.rentafen.anjukelib.apinew.rentafen.entity.SplashAdItem;
import com.rentafen.anjukelib.apinew.rentafen.entity.SplashAdItemData;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SplashAdOperation implements ISplashAd {

	private DbUtils dbUtils;
	public static final String DBNAME_WELCOME_DATA_DB = "welcome_data.db";

	public SplashAdOperation() {
		dbUtils = DbUtils.create(RentafenApp.getInstance(),
				DBNAME_WELCOME_DATA_DB);
	}

	@Override
	public void insertSplashAd(SplashAd welcome) throws DbException {
		// Every data row triggers a blocking HTTP download inside this loop, so the call must run
		// off Android's main thread. Rows saved before an exception stay in the database.
		List<SplashAdItem> list = welcome.getItems();
		for (SplashAdItem item : list) {
			dbUtils.save(item);
			List<SplashAdItemData> data = item.getData();
			for (SplashAdItemData i : data) {
				dbUtils.save(i);
				downloadImage(i.getImage());
			}
		}
	}

	@Override
	public void deleteSplashAd() throws DbException {
		dbUtils.deleteAll(SplashAdItem.class);
		dbUtils.deleteAll(SplashAdItemData.class);
		deleteFile(StorageUtils.getSplashAdCacheDirectory(RentafenApp.getInstance()));
	}

	@Override
	public List<SplashAdItem> findAllSplashAdItem() throws DbException {

		// 没有id这种情况。
		List<SplashAdItem> items = dbUtils.findAll(Selector.from(SplashAdItem.class));
		// An empty table yields null instead of an empty list, so callers must check for null.
		if (items == null || items.size() == 0) {
			return null;
		}
		for (SplashAdItem item : items) {
			// Data rows are matched on both welcomeId and this item's itemId, used as parentId.
			item.setData(findAllSplashAdItemDataById(item.getWelcomeId(),
					item.getItemId()));

		}
		return items;
	}

	@Override
	public List<SplashAdItem> findAllSplashAdItemById(String welcomeId) throws DbException {
		List<SplashAdItem> items = dbUtils.findAll(Selector.from(
				SplashAdItem.class).where(
						WhereBuilder.b("welcomeId", "=", welcomeId)));
		if (items == null || items.size() == 0) {
			return null;
		}
		for (SplashAdItem item : items) {
			item.setData(findAllSplashAdItemDataById(welcomeId,
					item.getItemId()));

		}
		return items;
	}

	@Override
	public List<SplashAdItemData> findAllSplashAdItemDataById(
			String welcomeId, int parentId) throws DbException {
		return dbUtils.findAll(Selector
				.from(SplashAdItemData.class)
				.where(WhereBuilder.b("welcomeId", "=", welcomeId).and(
						"parentId", "=", parentId)));

	}

	public String getFileNameByUrl(String url) {
		
		String[] strArray = url.split("/");
		if (strArray.length < 2) {
			return null;
		}
		return strArray[strArray.length - 2] + "_"
				+ strArray[strArray.length - 1];
	}

	private void deleteFile(File file) {
		// Children are deleted before their directory, because File.delete does not remove a
		// non-empty directory; the file or directory itself is deleted at the end.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (File f : files) {
					deleteFile(f);
				}
			}
			file.delete();
		}
	}

	private void downloadImage(String url) {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		HttpResponse response;
		try {
			response = client.execute(get);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			FileOutputStream fileOutputStream = null;
			try {
			if (is != null) {
				File file = new File(StorageUtils.getSplashAdCacheDirectory(RentafenApp.getInstance()),
						getFileNameByUrl(url));
				
				fileOutputStream = new FileOutputStream(file);
				
				// Copies the response in 1 KB chunks. The finally blocks close the output and then
				// the input even when a read or write fails.
				byte[] buf = new byte[1024];
				int ch = -1;
				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
				}
			}
			if (fileOutputStream != null) {
				fileOutputStream.flush();
				fileOutputStream.close();
			}
			} finally {
				try {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				} finally {
					if (is != null) {
						is.close();
					}
				}
			}
		} catch (IOException e) {
			// The IOException is logged and swallowed, so a failed image does not stop
			// insertSplashAd from saving the remaining rows.
			e.printStackTrace();
		}
	}
}
