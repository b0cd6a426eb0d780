/*
 * Returns a channel code taken from the name of the first APK entry starting with
 * META-INF/channel_, and caches it in private shared preferences. loadChannelCode checks the cache
 * first. A missing or empty value leads to a scan of the package archive at sourceDir, and only a
 * non-empty result is written back, so a failed lookup is retried on the next call. The result is
 * an empty string when no entry is found or the archive cannot be read. Logging goes through log
 * and stays off while IS_OUTPUT_LOG is false.
 */
package com.rentafen.anjukelib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 获取渠道号的工具类.
 * 
 */
public final class ChannelCodeUtils {


	private final static String TAG = "ChannelCodeUtils";
	
	/** 打印日志开关 **/
	private static boolean IS_OUTPUT_LOG = false;

	private final static String LOG_PREFIX = "GetChannelCode: ";

    private static final String FILE_NAME = "oeiunqnuxnbuwbjh";

    /**
     * The key includes PhoneInfo.versionCode, so a code cached under one value is not read under
     * another, and the archive is scanned again.
     */
    private static final String KEY_CHANNEL = "eimjiqzkldjeeiem_"+PhoneInfo.versionCode;

	private ChannelCodeUtils() {

	}

	/**
	 * 获取渠道号
	 * 
	 * @param context
	 *            上下文
	 * @return 渠道号
	 */
    public static String loadChannelCode(Context context) {
        //尝试从sharedpreference中读取渠道号，如果有则直接返回，如果没有或为空则从文件系统中读取并写入sharedpreference中
    	String channelCode = null;    	
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (sp.contains(KEY_CHANNEL)) {
        	log("prefs中有channel code");
        	channelCode = sp.getString(KEY_CHANNEL, "");
        	// A key that exists but holds an empty string is treated the same as a missing key.
        	if (TextUtils.isEmpty(channelCode)) {
        		log("从prefs中获取的channel code为空");
        		channelCode = readFromFileSystemAndCacheToSp(context, sp);
        	}	
        	log("从prefs中获取的channelCode: " + channelCode);
        } else {
        	log("prefs中没有channel code");
        	channelCode = readFromFileSystemAndCacheToSp(context, sp);
        }
        
        return channelCode;
    }

    private static String readFromFileSystemAndCacheToSp(Context context, SharedPreferences sp) {
        String channelCode;
        channelCode = readChannelCodeFromFileSystem(context);

        if (TextUtils.isEmpty(channelCode)) {
        	log("杯具啊, 拿不到渠道号了-_-!!");
        } else {
        	log("channelCode="+channelCode);
            //读取过一次后写入本地，再次读取时直接找出数据，不需要再遍历文件
            writeChannelCodeToSp(sp, channelCode);
        }
        return channelCode;
    }
    
    private static void writeChannelCodeToSp(SharedPreferences sp, String channelCode) {
		// commit writes synchronously on the calling thread.
		sp.edit().putString(KEY_CHANNEL, channelCode).commit();
    }
    
    /**从文件系统中读取渠道号
     * @param context
     * @return 渠道号，读不到时为空串
     */
    private static String readChannelCodeFromFileSystem(Context context) {
        log("读文件系统获取channelCode");
       String channel ="";
       ApplicationInfo appinfo = context.getApplicationInfo();
       String sourceDir = appinfo.sourceDir;
       ZipFile zipfile = null;
       try {
           zipfile = new ZipFile(sourceDir);
           Enumeration<?> entries = zipfile.entries();
           while (entries.hasMoreElements()) {
               ZipEntry entry = ((ZipEntry) entries.nextElement());
               String entryName = entry.getName();
               // Only the first matching entry in the archive's iteration order is used.
               if (entryName.startsWith("META-INF/channel_")) {
                   channel = entryName;
                   break;
               }
           }
       } catch (IOException e) {
           // The exception's message is logged when it has one, and channel keeps its initial
           // empty value, so the method returns "".
           String err = "read ZipFile failed !";
           //异常有信息时输出该信息,否则输出默认信息
           err = "获取渠道号失败, error=> " + (e!=null ? 
        		   ( e.getMessage()!=null ? e.getMessage(): err) : err);
               log(err);
       } finally {
       	   // A failure to close is only logged and does not change the result.
       	   if (zipfile!=null) {
           	try {
                   zipfile.close();
               } catch (IOException e) {
                   String err = "close ZipFile failed !";
                 //异常有信息时输出该信息,否则输出默认信息
                   err = "获取渠道号失败, error=> " + (e!=null ? 
                		   ( e.getMessage()!=null ? e.getMessage(): err) : err);                   
                   log(err);
               }       	   	
       	   } 
       }

       // Drops everything up to the first underscore. "META-INF/channel_abc_1" splits into three
       // parts and yields "abc_1". "META-INF/channel_" splits into one part, since trailing empty
       // strings are discarded, and yields "".
       String[] strs = channel.split("_");
       if (strs != null && strs.length >= 2) {
           channel = channel.substring(strs[0].length() + 1);
       } else {
           channel = "";
       }

        return channel;
   }


    private static void log(String msg) {
    	if (IS_OUTPUT_LOG) {
    		Log.e(TAG, LOG_PREFIX + msg);
    	}
    }
}
