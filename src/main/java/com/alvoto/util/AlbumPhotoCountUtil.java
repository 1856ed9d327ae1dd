/*
 * Keeps a locally stored photo count per album and one overall album count, each changed by a
 * delta. Every method opens a new AlbumSessionDao, reads the current value, applies the change,
 * then deletes the stored count and inserts the new one rather than updating it in place. For
 * example, a count of 5 with addMultiPhoto and total 3 ends as 8.
 */
package com.alvoto.util;

import android.content.Context;

import com.alvoto.db.AlbumSessionDao;

public class AlbumPhotoCountUtil {

	public static void deleteOnePhoto(Context context, String albId){
		AlbumSessionDao albSessionDao = new AlbumSessionDao(context);
		int counts = albSessionDao.getPhotoCount(albId);
		counts = counts - 1;
		albSessionDao.deletePhotoCount(albId);
		albSessionDao.insertPhotoCount(albId, counts);
	}
	
	public static void addOnePhoto(Context context, String albId){
		AlbumSessionDao albSessionDao = new AlbumSessionDao(context);
		int counts = albSessionDao.getPhotoCount(albId);
		counts = counts + 1;
		albSessionDao.deletePhotoCount(albId);
		albSessionDao.insertPhotoCount(albId, counts);
	}
	
	/**
	 * total is added as given, so a negative value lowers the count.
	 */
	public static void addMultiPhoto(Context context, String albId, int total){
		AlbumSessionDao albSessionDao = new AlbumSessionDao(context);
		int counts = albSessionDao.getPhotoCount(albId);
		counts = counts + total;
		albSessionDao.deletePhotoCount(albId);
		albSessionDao.insertPhotoCount(albId, counts);
	}
	
	
	/**
	 * The album count is a single value with no album id.
	 */
	public static void deleteOneAlbum(Context context){
		AlbumSessionDao albSessionDao = new AlbumSessionDao(context);
		int counts = albSessionDao.getAlbumCount();
		counts = counts - 1;
		albSessionDao.deleteAlbumCount();
		albSessionDao.insertAlbumCount(counts);
	}
	
	public static void addOneAlbum(Context context){
		AlbumSessionDao albSessionDao = new AlbumSessionDao(context);
		int counts = albSessionDao.getAlbumCount();
		counts = counts + 1;
		albSessionDao.deleteAlbumCount();
		albSessionDao.insertAlbumCount(counts);
	}
}
