/*
 * Keeps a local copy of splash-screen ad data in a SQLite database opened through xUtils DbUtils,
 * and caches the ad images on external storage. Inserting an ad saves each item and its data rows,
 * and starts a background download of each data row's image into the Haozu/WelcomeAd folder.
 * Deleting clears both tables and that folder. Lookups read items, then attach to each item the
 * data rows whose welcomeId matches and whose parentId equals the item's itemId.
 */
package com.rentafen.android.haozu.operation;

import android.os.AsyncTask;
import android.os.Environment;

import com.rentafen.android.haozu.RentafenApp;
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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ISplashAdOperation implements ISplashAd {
	
	public static final String DBNAME_WELCOME_DATA_DB ="welcome_data.db";
	private DbUtils dbUtils;
	
	public ISplashAdOperation() {
		// Every method uses this one database handle, opened on the application instance.
		this.dbUtils=DbUtils.create(RentafenApp.getInstance(),DBNAME_WELCOME_DATA_DB);
	}

	/*
	 * 插入欢迎页广告条到数据库
	 * */
	@Override
	public void insertSplashAd(SplashAd welcome) throws DbException {
		List<SplashAdItem> items=welcome.getItems();
		for(SplashAdItem item:items){
			// Items and data rows go to separate tables, and lookups join them only through
			// welcomeId and parentId, so each data row must already carry those values.
			dbUtils.save(item);
			for(SplashAdItemData data:item.getData()){
				dbUtils.save(data);
				//插入的过程中下载广告图片
				downLoadSplashAdImage(data.getImage());
			}
		}
	}
	
	/*
	 * 删除本地存储的欢迎页广告条
	 * */
	@Override
	public void deleteSplashAd() throws DbException {
		dbUtils.deleteAll(SplashAdItem.class);
		dbUtils.deleteAll(SplashAdItemData.class);
		//删除文件夹中所有图片
		deleteFile(new File(Environment.getExternalStorageDirectory().getPath()+"/Haozu/WelcomeAd/"));
	}

	/*
	 * 查找所有的欢迎页广告条
	 * */
	@Override
	public List<SplashAdItem> findAllSplashAdItem() throws DbException {

		List<SplashAdItem> items =dbUtils.findAll(Selector.from(SplashAdItem.class));
		// An empty result comes back as null rather than an empty list, so callers must check for
		// null.
		if(items==null|| items.size()==0){
			return null;
		}
		for(SplashAdItem i:items){
			// Fills each item by running a second query per item.
			i.setData(findAllSplashAdItemDataById(i.getWelcomeId(),i.getItemId()));
		}
		return items;
	}

	/*
	 * 根据Id查找对应的欢迎页广告条
	 * */
	@Override
	public List<SplashAdItem> findAllSplashAdItemById(String welcomeId) throws DbException {
		List<SplashAdItem> items =dbUtils.findAll(Selector.from(SplashAdItem.class).where(WhereBuilder.b("welcomeId", "=", welcomeId)));
		if(items==null|| items.size()==0){
			return null;
		}
		for(SplashAdItem i:items){
			i.setData(findAllSplashAdItemDataById(welcomeId,i.getItemId()));
		}
		return items;
	}

	/*
	 *查找所有对应Id的 image,url
	 * */
	@Override
	public List<SplashAdItemData> findAllSplashAdItemDataById(String welcomeId, int parentId)
			throws DbException {
		return dbUtils.findAll(Selector.from(SplashAdItemData.class).where(WhereBuilder.b("welcomeId", "=", welcomeId)).and("parentId", "=", parentId));
	}

	/*
	 * 通过url截取图片存储的名字
	 * */
	public String getFileNameByUrl(String url){
		String[] strings=url.split("/");
		if(strings==null||strings.length<2){
			return null;
		}else{
			return strings[strings.length-2]+"_"+strings[strings.length-1];
		}
	}
	
	/*
	 * 下载并存储广告条图片
	 * */
	private void downLoadSplashAdImage(String url) {
		 // AsyncTask.execute runs on a background thread, so this returns before the image is
		 // written. It must be called from the main thread.
		 new DownloadImageTask().execute(url);
	}
	
	/*
	 * 下载图片
	 * */
	private class DownloadImageTask extends AsyncTask<String, Void, Void>{

		@Override
	    protected Void doInBackground(String... urls) {
	        String url = urls[0];
		    HttpClient httpClient=new DefaultHttpClient();
		    HttpGet httpGet=new HttpGet(url);
		    try {
		    	HttpResponse httpResponse=httpClient.execute(httpGet);
		    	HttpEntity httpEntity=httpResponse.getEntity();
		    	FileOutputStream outputStream = null;
		    	InputStream inputStream = httpEntity.getContent();
		    	try {
		    	//判断是否下载图片成功
		    	if(inputStream != null){
		    		File file = new File(Environment.getExternalStorageDirectory(), "/Haozu/WelcomeAd/" + getFileNameByUrl(url));
		    		// Creates the Haozu/WelcomeAd folder if it is missing, so that opening the
		    		// output stream does not fail.
		    		file.getParentFile().mkdirs();
			        outputStream = new FileOutputStream(file);
			        byte[] buf = new byte[1024];
			        int ch = -1;
			        // Writes only the ch bytes read on each pass, so a short final read is not
			        // padded out to 1024.
			        while ((ch = inputStream.read(buf)) != -1) {
			            outputStream.write(buf, 0, ch);
			        }
		    	}
		        // Only flushed when a stream was opened; both streams are closed below.
		        if(outputStream!=null){
		        	outputStream.flush();
		        }
		    	} finally {
		    		// The nested finally still closes the input stream if closing the output
		    		// stream throws.
		    		try {
		    			if(outputStream!=null){
		    				outputStream.close();
		    			}
		    		} finally {
		    			if(inputStream!=null){
		    				inputStream.close();
		    			}
		    		}
		    	}
			}  catch (ClientProtocolException e) {
				// Errors are only logged, so the saved database rows stay without an image file.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		    return null;
	     } 
	}
	
	/*
	 * 删除所有图片
	 * */
	private void deleteFile(File file){
		if (file.exists()) {
  		    if (file.isFile()) {
  		        file.delete();
  		    } else if(file.isDirectory()){
	  			File files[] = file.listFiles();
	  			// Empties subfolders first because a directory can only be deleted once it is
	  			// empty. The delete call after this branch then removes the folder itself.
	  			for (int i = 0; i < files.length; i++) {
	  				deleteFile(files[i]);
	  			}
  		    }
		    file.delete();
		}
	}
}
