/*
 * Contract for keeping splash ads locally. It can save a SplashAd, wipe every stored ad, and load
 * items, either all of them or those of one welcome id. Items are loaded with their data rows,
 * which are matched by welcome id and parent item id. Each method can throw DbException.
 */
package com.rentafen.android.haozu.operation;

import com.rentafen.anjukelib.apinew.rentafen.entity.SplashAd;
import com.rentafen.anjukelib.apinew.rentafen.entity.SplashAdItem;
import com.rentafen.anjukelib.apinew.rentafen.entity.SplashAdItemData;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public interface ISplashAd {

	public void insertSplashAd(SplashAd welcome) throws DbException;

	public void deleteSplashAd() throws DbException;

	public List<SplashAdItem> findAllSplashAdItem() throws DbException;

	public List<SplashAdItem> findAllSplashAdItemById(String welcomeId) throws DbException;

	public List<SplashAdItemData> findAllSplashAdItemDataById(String welcomeId,
			int parentId) throws DbException;
}
