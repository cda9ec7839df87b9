/*
 * Converts between image Uris, file paths and MediaStore entries, and decodes a file into a
 * Bitmap. Each path lookup handles one kind of Uri and returns null for any other. The document
 * and content lookups both go through queryData, which reads the DATA column of the first matching
 * row.
 */
package com.zc.molihealth.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 图片 Uri 与文件路径的转换、读取
 */
public class BitmapUtils {

	/** file:// 的 Uri 直接取路径，其他返回 null */
	public static String getPathFromUri(Uri uri) {
		return "file".equals(uri.getScheme()) ? uri.getPath() : null;
	}

	/** 图库文档 Uri（media 提供者）取路径 */
	public static String getPathFromDocument(Context context, Uri uri) {
		// Only documents from the media documents provider are handled; anything else gives null.
		if (!DocumentsContract.isDocumentUri(context, uri)
				|| !"com.android.providers.media.documents".equals(uri.getAuthority())) {
			return null;
		}
		// The second colon-separated part of the document id is used as the image's _ID in the
		// query.
		String id = DocumentsContract.getDocumentId(uri).split(":")[1];
		return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{id});
	}

	/** content:// 的 Uri 查媒体库取路径 */
	public static String getPathFromMedia(Context context, Uri uri) {
		return "content".equals(uri.getScheme()) ? queryData(context, uri, null, null) : null;
	}

	/**
	 * Returns null when the resolver gives no cursor or the query matches no row. The cursor is
	 * closed in finally even if reading it throws.
	 */
	private static String queryData(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** 文件路径对应的媒体库 Uri，不在库中时加入 */
	public static Uri getContentUri(Context context, String path) {
		// A matching row gives a content Uri ending in that row's _ID.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
				}
			} finally {
				cursor.close();
			}
		}
		// If no row has this path, a new row with only DATA set is inserted, and the Uri the
		// resolver returns for it is passed back.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, path);
		return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
	 */
	public static Bitmap loadBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
