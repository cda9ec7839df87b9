/*
 * Helpers that turn image URIs into file paths and back through the MediaStore, decode and
 * downscale bitmaps, and write JPEG or PNG output. Path lookups read a file: URI directly, query
 * the media provider for the DATA column, or split a document id and look the image up by _ID. The
 * reverse lookup inserts a media row when none matches. Many public methods only delegate to these
 * lookups.
 */
package net.tortavia.app.ui.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件的路径、读取与保存
 */
public class ImageUtils {

	/** file: 地址的路径, 其他地址为 null */
	public static String getPath(Uri uri) {
		return uri != null && "file".equals(uri.getScheme()) ? uri.getPath() : null;
	}

	/** 文档提供者给出的图片的路径 */
	public static String getDocumentPath(Context context, Uri uri) {
		if (!DocumentsContract.isDocumentUri(context, uri)) {
			return null;
		}
		// A media document id has the form type:id, for example image:42. The part after the colon
		// is the row _ID looked up in the images table; an id without a colon gives null.
		String[] parts = DocumentsContract.getDocumentId(uri).split(":");
		if (parts.length < 2) {
			return null;
		}
		return query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?",
				new String[] { parts[1] });
	}

	/** 媒体库中这个地址的图片的路径 */
	public static String queryPath(Context context, Uri uri) {
		return query(context, uri, null, null);
	}

	private static String query(Context context, Uri uri, String selection, String[] args) {
		// Only the DATA column is requested, so getString(0) reads the stored file path.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** 路径在媒体库中的 content: 地址, 不在库中时加入媒体库 */
	public static Uri getContentUri(Context context, String path) {
		// Looks for a row whose DATA equals the path exactly, so the same file written as a
		// different path string misses and leads to an insert.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?",
				new String[] { path }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
				}
			} finally {
				cursor.close();
			}
		}
		// Only existing files are inserted, so a missing file gives null instead of a new row.
		if (!new File(path).exists()) {
			return null;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, path);
		return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 以 JPEG 存到应用的文件目录 */
	public static void saveBitmap(Context context, String fileName, Bitmap bitmap, int quality) throws IOException {
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}

	public static String getPathFromUri(Uri uri) {
		return getPath(uri);
	}

	public static String queryPathFromUri(Context context, Uri uri) {
		return queryPath(context, uri);
	}

	public static String getContentPath(Context context, Uri uri) {
		return queryPath(context, uri);
	}

	public static String resolvePathFromUri(Context context, Uri uri) {
		return getDocumentPath(context, uri);
	}

	public static String resolvePath(Context context, Uri uri) {
		return getDocumentPath(context, uri);
	}

	public static String getPathByDocument(Context context, Uri uri) {
		return getDocumentPath(context, uri);
	}

	public static String getPathByQuery(Context context, Uri uri) {
		return queryPath(context, uri);
	}

	public static String getAbsoluteImagePath(Context context, Uri uri) {
		return getDocumentPath(context, uri);
	}

	public static Uri pathToUri(Context context, String path) {
		return getContentUri(context, path);
	}

	/** 按不超过 width x height 的整数倍缩小读入 (尺寸为 0 时原样读入) */
	public static Bitmap loadScaledBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size and decodes no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while the halved image still covers width by height. For a 4000x3000
		// image and 1000x700, it goes to 2 (2000x1500), then 4 (1000x750), and stops before 8
		// (500x375). A zero or negative size keeps 1.
		while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
				&& options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		// A power of two, so the decoded bitmap can still be larger than width by height.
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap decodeScaled(String path, int width, int height) {
		return loadScaledBitmap(path, width, height);
	}

	public static Drawable toDrawable(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	/** 媒体库中名为 fileName 的图片的缩略图 (kind 为 MediaStore 的缩略图种类), 没有时为 null */
	public static Bitmap loadThumbnail(Context context, String fileName, int kind) {
		// Matches by DISPLAY_NAME, so when several images share the name, the first row returned
		// is used.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DISPLAY_NAME + "=?",
				new String[] { fileName }, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
					cursor.getLong(0), kind, null) : null;
		} finally {
			cursor.close();
		}
	}

	/** 把图片缩到长边不超过 maxSize, 以 JPEG (quality) 写到 target */
	public static void createThumbnail(Context context, String source, String target, int maxSize, int quality)
			throws IOException {
		// Decoding already shrinks by a power of two; the exact scale below then caps the long
		// side.
		Bitmap bitmap = loadScaledBitmap(source, maxSize, maxSize);
		if (bitmap == null) {
			throw new IOException("cannot decode " + source);
		}
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (maxSize > 0 && longSide > maxSize) {
			// Keeps the aspect ratio with integer math and at least 1 px per side: a 1000x750
			// bitmap with maxSize 400 becomes 400x300.
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * maxSize / longSide),
					Math.max(1, bitmap.getHeight() * maxSize / longSide), true);
		}
		FileOutputStream out = new FileOutputStream(target);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}

	public static String getAbsolutePath(Uri uri) {
		return getPath(uri);
	}

	public static String queryImagePath(Context context, Uri uri) {
		return queryPath(context, uri);
	}

	public static String getImagePath(Context context, Uri uri) {
		return getDocumentPath(context, uri);
	}

	public static Uri getImageContentUri(Context context, String path) {
		return getContentUri(context, path);
	}

	public static Uri getUri(Context context, String path) {
		return getContentUri(context, path);
	}

	/** 圆角图片, radius 为圆角半径 (像素) */
	public static Bitmap getRoundedBitmap(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(output);
		android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
		android.graphics.RectF rect = new android.graphics.RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Draws the rounded shape first. SRC_IN then keeps the bitmap's pixels only where that
		// shape is opaque, so the corners of the ARGB_8888 output stay transparent.
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/** 图片压成 PNG 的字节 (needRecycle 时随后回收图片), 供分享的缩略图用 */
	public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Recycling happens after compress, so the bytes are complete; the caller must not use the
		// bitmap afterwards when needRecycle is true.
		if (needRecycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}
}
