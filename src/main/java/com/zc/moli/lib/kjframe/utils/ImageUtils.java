/*
 * Shrinks, re-encodes and stores Android bitmaps as JPEG; the static methods share no state.
 * reduce scales a bitmap by ratios derived from a target size. getSmallImageFile and
 * getSmallImageFileEx1 run reduce and then write the JPEG to a file named by getRandomFileName
 * under the app cache directory. The ratio overloads read the image bounds first, pick an integer
 * inSampleSize, then decode again, and ratioAndGenThumb passes that result to storeImage.
 * compressAndGenImage instead lowers JPEG quality until a size limit is met, and
 * centerSquareScaleBitmapEx scales and center-crops to a fixed size.
 */
package com.zc.moli.lib.kjframe.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class ImageUtils {

	/**
	 * Decodes filePath, shrinks it with reduce and writes it at JPEG quality 100 to a new cache
	 * file; filePath must decode to a bitmap. Write errors are only printed, so the returned File
	 * may be empty or absent.
	 */
	public static File getSmallImageFile(Context context,
			String filePath, int width, int height, boolean constrain) {

		Bitmap bitmap = BitmapFactory.decodeFile(filePath);

		bitmap = reduce(bitmap, width, height, constrain);

		String imagePath = getRandomFileName(context.getCacheDir()
				.getPath());

		// 将Bitmap以文件格式保存
		File file = new File(imagePath);

		BufferedOutputStream outStream = null;
		try {
			outStream = new BufferedOutputStream(
					new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Reports the bitmap's memory in bytes by API level. From 19 it is the allocated buffer, which
	 * can be larger than the pixels in use when a bitmap is reused. From 12 it is the pixel byte
	 * count, and before that rowBytes times height, e.g. 100x50 ARGB_8888 gives 400 × 50 = 20000.
	 */
	public static int getBitmapSize(Bitmap bitmap) {
		if (Build.VERSION.SDK_INT >= 19) {
			return bitmap.getAllocationByteCount();
		}
		if (Build.VERSION.SDK_INT >= 12) {
			return bitmap.getByteCount();
		} else {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	}

	/**
	 * Shrinks with reduce, then round-trips through JPEG and decodes again with a sample size, so
	 * the result is a new decoded bitmap, not the one reduce returned.
	 */
	public static Bitmap getSmallImageFileEx(Context context, Bitmap bitmap,
			int width, int height, boolean constrain) {

		Bitmap scaled = reduce(bitmap, width, height, constrain);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		scaled.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Integer KB division: re-encoding at quality 50 starts only at 1025 KB, that is 1049600
		// bytes or more.
		if (baos.toByteArray().length / 1024 > 1024) {
			// 重置baos即清空baos
			baos.reset();
			// 这里压缩50%，把压缩后的数据存放到baos中
			scaled.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设为true，只读取尺寸
		newOpts.inJustDecodeBounds = true;
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Bounds-only decode; scaled is null until the second decode below.
		scaled = BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		int ww = width;
		int hh = height;
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;
		// A landscape image is divided by the height argument and a portrait one by the width
		// argument. For example, 2000x1000 with height 600 gives (int)3.33 = 3, which the decoder
		// rounds down to a power-of-two sample size of 2. Square images keep 1.
		if (w > h && w > hh) {
			be = (int) (newOpts.outWidth / (float) hh);
		} else if (w < h && h > ww) {
			be = (int) (newOpts.outHeight / (float) ww);
		}
		if (be <= 0)
			be = 1;

		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		isBm = new ByteArrayInputStream(baos.toByteArray());
		scaled = BitmapFactory.decodeStream(isBm, null, newOpts);

		return scaled;
	}
	/**
	 * Decodes filePath and hands the bitmap to getSmallImageFileEx1, so the same 160 KB
	 * re-encoding rule applies.
	 */
	public static File getSmallImageFileExFormSize(Context context,
			String filePath, int width, int height, boolean constrain) {

		Bitmap bitmap = BitmapFactory.decodeFile(filePath);

		return getSmallImageFileEx1(context, bitmap, width, height,
				constrain);
	}

	/**
	 * Shrinks with reduce, encodes at quality 100 and lets getSmallImage decide whether to
	 * re-encode at 80 before writing to a new cache file. If the file cannot be opened, the trace
	 * is printed and the unwritten File is still returned.
	 */
	public static File getSmallImageFileEx1(Context context,
			Bitmap bitmap, int width, int height, boolean constrain) {

		bitmap = reduce(bitmap, width, height, constrain);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		Log.e("Image", "getSmallImage1:  = " + baos.toByteArray().length / 1024);

		String imagePath = getRandomFileName(context.getCacheDir()
				.getPath());
		File file = new File(imagePath);
		try {
			getSmallImage(context, bitmap, baos,
					new FileOutputStream(file));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		return file;
	}

	/**
	 * Writes baos to fos, then flushes and closes fos. At 160 KB or more it is first
	 * re-encoded once from bm at quality 80, not from the previous JPEG bytes.
	 */
	private static Bitmap getSmallImage(Context context, Bitmap bm,
			ByteArrayOutputStream baos, FileOutputStream fos) {
		// Integer KB division puts the threshold at 163840 bytes; the quality-80 bytes are written
		// even if they are still larger.
		if (baos.toByteArray().length / 1024 >= 160) {
			baos.reset();
			bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		}
		{
			Log.e("Image", "getSmallImage2:  = " + baos.toByteArray().length
					/ 1024);
			try {
				fos.write(baos.toByteArray());
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bm;
	}

	/**
	 * Builds savePath + "/" + the first 15 characters of a 10-digit month-to-second stamp followed
	 * by Random.nextInt(), plus ".jpeg". The name therefore holds the stamp and the first five
	 * characters of the random int, which may begin with a minus sign.
	 */
	public static String getRandomFileName(String savePath) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"MMddHHmmss", Locale.getDefault());
		String str = dateFormat.format(new Date()) + new Random().nextInt();
		String newSavePath = savePath + "/"
				+ str.substring(0, Math.min(15, str.length())) + ".jpeg";
		return newSavePath;
	}

	public static Bitmap reduce(Bitmap bitmap, int width, int height,
			boolean constrain) {
		// Scales only when at least one side reaches its target; a bitmap smaller on both sides is
		// returned as is. Both targets 0 mean ratios of 1.
		if (bitmap.getWidth() >= width || bitmap.getHeight() >= height) {
			if (width == 0 && height == 0) {
				width = bitmap.getWidth();
				height = bitmap.getHeight();
			}
			// Ratios are truncated to four decimals; e.g. 1000x500 with target 400x400 gives k1
			// 0.4 and k2 0.8.
			float k1 = new BigDecimal(width).divide(
					new BigDecimal(bitmap.getWidth()), 4, BigDecimal.ROUND_DOWN)
					.floatValue();
			float k2 = new BigDecimal(height).divide(
					new BigDecimal(bitmap.getHeight()), 4,
					BigDecimal.ROUND_DOWN).floatValue();

			float sx = 0;
			float sy = 0;
			// With constrain, both axes take the smaller ratio, keeping the aspect ratio (1000x500
			// becomes 400x200). Without it, each axis uses its own ratio (400x400), and a side
			// below its target is enlarged.
			if (constrain) {
				sx = sy = k1 < k2 ? k1 : k2;
			} else {
				sx = k1;
				sy = k2;
			}

			Matrix matrix = new Matrix();
			matrix.postScale(sx, sy); // 长和宽放大缩小的比例
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}

		return bitmap;
	}

	/**
	 * Decodes at full size as RGB_565, two bytes per pixel with no alpha, and returns null if the
	 * file cannot be decoded.
	 */
	public static Bitmap getBitmap(String filePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inSampleSize = 1;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bmp = BitmapFactory.decodeFile(filePath, opts);
		return bmp;
	}

	/**
	 * Two-pass decode of a file: the first pass only fills outWidth and outHeight, and the second
	 * uses inSampleSize. Landscape images divide by pixelW and portrait ones by pixelH; e.g.
	 * 3000x2000 with pixelW 800 gives (int)3.75 = 3, decoded with a sample size of 2 as 1500x1000.
	 * Square images are never subsampled.
	 */
	public static Bitmap ratio(String imgSrc, float pixelW, float pixelH) {
		Bitmap bitmap = null;
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了，推荐565格式
		newOpts.inJustDecodeBounds = true;
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap = BitmapFactory.decodeFile(imgSrc, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;
		if (w > h && w > pixelW) {
			be = (int) (newOpts.outWidth / pixelW);
		} else if (w < h && h > pixelH) {
			be = (int) (newOpts.outHeight / pixelH);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(imgSrc, newOpts);
		return bitmap;
	}

	/**
	 * Applies the same sampling as the file overload to the bitmap's JPEG encoding, re-encoded at
	 * quality 50 from 1025 KB up. Decoding to RGB_565 drops any alpha.
	 */
	public static Bitmap ratio(Bitmap bitmap, float pixelW, float pixelH) {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if (baos.toByteArray().length / 1024 > 1024) {
			// 重置baos即清空baos
			baos.reset();
			// 这里压缩50%，把压缩后的数据存放到baos中
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了，推荐565格式
		newOpts.inJustDecodeBounds = true;
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;
		if (w > h && w > pixelW) {
			be = (int) (newOpts.outWidth / pixelW);
		} else if (w < h && h > pixelH) {
			be = (int) (newOpts.outHeight / pixelH);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		isBm = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		return bitmap;
	}

	/**
	 * 压缩单张图片
	 * 
	 * @param bitmap
	 *            Bitmap对象
	 * @param filePath
	 *            压缩后的文件路径
	 * @param maxSizeKB
	 *            要压缩到的最大容量（KB）
	 */
	public static void compressAndGenImage(Bitmap bitmap, String filePath,
			int maxSizeKB) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		// 循环判断如果压缩后图片是否大于maxSizeKB,大于继续压缩
		bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

		// Quality falls 100, 90, … 0, so there are at most ten re-encodes. The loop stops once the
		// integer KB size is at or below maxSizeKB, and the quality-0 bytes are written even if
		// still larger. For example, maxSizeKB 200 with 350, 240 and 190 KB at 100, 90 and 80
		// writes the quality-80 bytes.
		while (baos.toByteArray().length / 1024 > maxSizeKB && options > 0) {
			// 重置baos即清空baos
			baos.reset();
			options -= 10;// 每次都减少10
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		FileOutputStream imageOut = new FileOutputStream(filePath);
		imageOut.write(baos.toByteArray());
		imageOut.flush();
		imageOut.close();
	}

	/**
	 * 压缩单张图片
	 * 
	 * @param srcPath
	 *            原文件路径
	 * @param newFilePath
	 *            压缩后的文件路径
	 * @param maxSizeKB
	 *            要压缩到的最大容量（KB）
	 * @param isDeleteSrcFile
	 *            是否删除原文件
	 */
	public static void compressAndGenImage(String srcPath, String newFilePath,
			int maxSizeKB, boolean isDeleteSrcFile) throws IOException {
		// Decodes as RGB_565 via getBitmap; an IOException from the write propagates before the
		// source file can be deleted.
		Bitmap bitmap = getBitmap(srcPath);
		compressAndGenImage(bitmap, newFilePath, maxSizeKB);
		// 删除原文件
		if (isDeleteSrcFile) {
			File f = new File(srcPath);
			if (f.exists()) {
				f.delete();
			}
		}
	}

	public static void ratioAndGenThumb(Bitmap bitmap, String newFilePath,
			float pixelW, float pixelH) throws FileNotFoundException {
		bitmap = ratio(bitmap, pixelW, pixelH);
		storeImage(bitmap, newFilePath);
	}

	/**
	 * 根据像素压缩单张图片
	 * 
	 * @param srcPath
	 *            原文件路径
	 * @param newFilePath
	 *            压缩后的文件路径
	 * @param pixelW
	 *            目标宽
	 * @param pixelH
	 *            目标高
	 * @param isDeleteSrcFile
	 *            是否删除原文件
	 */
	public static void ratioAndGenThumb(String srcPath, String newFilePath,
			float pixelW, float pixelH, boolean isDeleteSrcFile)
			throws FileNotFoundException {
		// The source is removed only after the output has been written.
		Bitmap bitmap = ratio(srcPath, pixelW, pixelH);
		storeImage(bitmap, newFilePath);
		// 删除原文件
		if (isDeleteSrcFile) {
			File f = new File(srcPath);
			if (f.exists()) {
				f.delete();
			}
		}
	}

	/**
	 * 将图片按照指定的格式存储到指定路径file
	 * 
	 * @param bitmap
	 *            bitmap
	 * @param outPath
	 *            存储路径
	 * @throws FileNotFoundException
	 */
	public static void storeImage(Bitmap bitmap, String outPath)
			throws FileNotFoundException {
		// Opening outPath may throw FileNotFoundException to the caller; flush and close errors
		// are only printed.
		FileOutputStream os = new FileOutputStream(outPath);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 对bitmap进行缩放操作。目标图大小为targetWidth x targetHeight。
	 * 
	 * @param bitmap
	 *            被操作图
	 * @param targetWidth
	 *            计算用宽
	 * @param targetHeight
	 *            计算用高
	 */
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap,
			int targetWidth, int targetHeight) {
		// Stretches to exactly targetWidth x targetHeight with each axis scaled on its own, so the
		// aspect ratio changes when the targets differ in proportion. Returns null when bitmap is
		// null, targetWidth is not positive, or createBitmap throws.
		Bitmap scaledBitmap = null;
		if (null != bitmap && targetWidth > 0) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			float scaleWidth = ((float) targetWidth) / width;
			float scaleHeight = ((float) targetHeight) / height;
			matrix.postScale(scaleWidth, scaleHeight);
			try {
				scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
						matrix, true);

			} catch (Exception e) {
			}
		}
		return scaledBitmap;
	}

	/**
	 * 缩放图片
	 * 
	 * @param bmpSrc
	 *            原图片bitmap
	 * @param desWidth
	 *            压缩到的宽
	 * @param desHeight
	 *            压缩到的高
	 * @return 缩放后的图片bitmap
	 */
	public static Bitmap centerSquareScaleBitmapEx(Bitmap bmpSrc, int desWidth,
			int desHeight) {
		Bitmap bmpDesc = null;
		if (null != bmpSrc && desWidth > 0) {
			int srcWidth = bmpSrc.getWidth();
			int srcHeight = bmpSrc.getHeight();
			// Scales so the shorter side matches its target, then crops the middle. A 800x600
			// source at 300x300 gives tempWidth 800×300/600 = 400 and tempHeight 300, so x = 50
			// and y = 0; a 600x800 source gives 300x400 and y = 50.
			int tempWidth = Math.max(srcWidth, srcHeight) * desWidth
					/ Math.min(srcWidth, srcHeight);
			if (srcWidth <= srcHeight) {
				tempWidth = desWidth;
			}
			int tempHeight = Math.max(srcWidth, srcHeight) * desHeight
					/ Math.min(srcWidth, srcHeight);
			if (srcWidth > srcHeight) {
				tempHeight = desHeight;
			}

	        Bitmap tempBmp = null;
	        try {
	        	tempBmp = Bitmap.createScaledBitmap(bmpSrc, tempWidth, tempHeight, true);
	        }catch (Exception e){
	        	return bmpDesc;
	        }
	        int x = (tempWidth - desWidth) / 2;
	        int y = (tempHeight - desHeight) / 2;
	        try {
	        	bmpDesc = Bitmap.createBitmap(tempBmp, x, y, desWidth, desHeight);
	            // The intermediate is recycled only when it is neither the caller's bitmap nor the
	            // returned one, since createScaledBitmap and createBitmap can hand back their
	            // input.
	            if (tempBmp != bmpSrc && tempBmp != bmpDesc) {
	            	tempBmp.recycle();
	            }
	        } catch (Exception e) {
	            bmpDesc = null;
	        }

		}
		return bmpDesc;
	}
}
