/*
 * Static helpers used by the device code and by screens. They check whether a reply begins with
 * the ASCII pair O K, convert signed byte values to the range 0..255 and read the top task's
 * activity. They also pick a screen side by orientation, capture the window as a bitmap without
 * the status bar, and detach drawables from views found by id. No method keeps state; each reads
 * what it needs from the Context, Activity or View passed in. OmronProtocolClient calls isOkReply
 * to decide whether a device reply can be parsed.
 */
package com.zc.molihealth.omron.HEM7011T;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AndroidUtils {
    /**
     * 判断是否是欧姆龙的 OK Reply.
     *
     * @param array 指令
     */
    public static boolean isOkReply(byte[] array) {
        // Null and one-byte arrays cannot hold the two-byte marker, so they are rejected before
        // any indexing.
        if (array == null || array.length < 2) {
            return false;
        } else {
            Log.v("", array[0] + " " + array[1]);
            // Only the first two bytes are compared; trailing bytes are ignored, so {'O','K',0x05}
            // still counts as OK.
            return array[0] == 'O' && array[1] == 'K';
        }
    }

    /**
     * 计算一个 byte 所对应的 int 范围为 [0,255] 不采用范围 [-128, 127].
     *
     * @param i 一个 byte 的值
     * @return 0 到 255 之间的一个数值
     */
    public static int toUnsignedByte(int i) {
        // Example: byte 0xF0 read as an int is -16, and -16 + 256 = 240. Non-negative values pass
        // unchanged, and nothing clamps inputs outside -128..255.
        if (i < 0)
            return i + 256;
        else
            return i;
    }
    
    /**
     * 获取堆栈顶的 Activity，
     * 需要 {@code <uses-permission android:name="android.permission.GET_TASKS" />}
     */
    public static ComponentName getTopActivity(Context context) {
        ComponentName task = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        // A limit of 1 fetches only the most recent task; when the list is empty the method
        // returns null.
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        if (!runningTasks.isEmpty()) {
            task = runningTasks.get(0).topActivity;
        }
        return task;
    }
    
    /**
     * 获取屏幕的短边
     *
     * @param context 上下文
     * @return 显示尺寸的短边
     */
    public static int getSmallerScreenSide(Context context) {
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        // Example: a 1080x1920 display gives 1080 whichever way it is held.
        int width = widthPixels < heightPixels ? widthPixels : heightPixels;
        return width;
    }

    /**
     * 获取随方向而变化的宽度：横屏取长边，竖屏取短边
     *
     * @return 根据方向返回变化的尺寸，方向未知时为 0
     */
    public static int getOrientedWidth(Context context) {
        Configuration newConfig = context.getResources().getConfiguration();
        int result = 0;
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        // Any orientation other than landscape or portrait leaves the result at 0. Example:
        // 1080x1920 in landscape gives 1920, in portrait 1080.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            result = widthPixels > heightPixels ? widthPixels : heightPixels;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            result = widthPixels < heightPixels ? widthPixels : heightPixels;
        }
        return result;
    }
    


    /**
     * 截屏
     *
     * @return 返回<code>null</code>为截屏失败
     */
    public static Bitmap captureScreen(Activity activity) {
        Bitmap bitmap = null;
        // A collection is requested before the drawing cache allocates a bitmap the size of the
        // whole window.
        System.gc();
        View view = activity.getWindow().getDecorView();
        // 开启绘图缓存
        view.setDrawingCacheEnabled(true);
        // 创建视图镜像
        view.buildDrawingCache();
        // 获取视图镜像
        bitmap = view.getDrawingCache();
        if (bitmap != null) {
            Rect frame = new Rect();
            // The top of the visible display frame is used as the status bar height, because the
            // decor view also covers the area under the bar.
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            // The crop size comes from the display metrics, not from the cached bitmap. Example:
            // 1080x1920 with frame.top 72 gives a 1080x1848 bitmap taken from y=72.
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            // 减去状态栏高度
            bitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, height - statusBarHeight);
            // 释放内存
            view.destroyDrawingCache();
        }
        // Null means the drawing cache could not be built.
        return bitmap;
    }
    /**
     * 释放内存
     * @param view 根View
     * @param ids 按 id 找到以下控件并进行释放：Imageview, textview 的 drawableLeft,drawableBottom,
     * drawableRight,drawableTop。以及所有控件的 background
     */
    public static void recycleViews(View view, int[] ids) {
		//释放各种 view 的 drawable bitmap 等
		if(view != null){
			// With null or empty ids nothing is detached, and the method only requests a
			// collection.
			if(null != ids && ids.length > 0){
				for(int i = 0;i<ids.length;i++){
					// Ids that are not found under the given root are skipped.
					View v = view.findViewById(ids[i]);
					if(v != null){
						if(v instanceof TextView){
            				TextView tv = ((TextView)v);
            				Drawable[] ds = tv.getCompoundDrawables();
            				if(ds != null && ds.length > 0){
            					for(Drawable d:ds){
            						if(d != null){
            							// Clearing the callback drops the drawable's reference
            							// back to the view before the view lets go of the
            							// drawable.
            							d.setCallback(null);
            						}
            					}
            				}
            				// All four compound drawables are removed together after their
            				// callbacks are cleared.
            				tv.setCompoundDrawables(null, null, null, null);
            			}else if(v instanceof ImageView){
            				ImageView iv = ((ImageView)v);
            				Drawable d =  iv.getDrawable();
            				if( d != null){
            					d.setCallback(null);
            				}
            				// The image is cleared only after its callback is detached.
            				iv.setImageBitmap(null);
            			}
            			// The background is handled for every view found, after the step for its
            			// type, so TextViews and ImageViews lose theirs too.
            			Drawable background = v.getBackground();
            			if(background != null){
            				background.setCallback(null);
            			}
            			v.setBackground(null);
					}
				}
			}
		}
		// A collection is requested even when the root view is null.
		System.gc();
	}
}
