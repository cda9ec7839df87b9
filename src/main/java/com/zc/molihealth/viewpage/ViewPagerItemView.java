/*
 * A FrameLayout page that shows one MyImage. getiswai picks where the picture comes from: 1 loads
 * the small network image through KJBitmap, 2 decodes a local file from the address, and any other
 * value uses a resource id. getison picks the click behaviour: 3 reloads the small image on a
 * double tap, 2 loads the address image on a click, and 1 does nothing. reloadImage repeats only
 * the loading step, and clearImage drops the drawable. setData must come first; otherwise the null
 * image fails inside the try and only a stack trace is printed.
 */
package com.zc.molihealth.viewpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zc.moli.lib.kjframe.KJBitmap;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MyImage;
import com.zc.molihealth.utils.BitmapUtils;

import java.util.Calendar;

public class ViewPagerItemView extends FrameLayout {

    private ImageView imageView;
    private MyImage image;
    private Context context;

    /**
     * Changed only by setData and only for a nonzero argument, so passing 0 keeps the previous
     * value.
     */
    int position = 0;

    //点击间隔
    static final int doubleTapInterval = 300;
    /**
     * 0 means no first tap is pending; otherwise this holds the time of the first tap in
     * milliseconds.
     */
    private long lastClickTime = 0;
    private long unusedTime = 0;

    private Calendar now = null;

    public ViewPagerItemView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ViewPagerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // With a null root, the inflated view's own layout parameters are dropped, and addView
        // gives it FrameLayout defaults that fill this view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_pager_item, null);
        imageView = (ImageView) view.findViewById(R.id.album_imgview);
        addView(view);

    }

    public void setData(MyImage image, int position) {
        this.image = image;
        try {
            if (image.getiswai() == 1) {
                new KJBitmap.Builder().view(imageView).imageUrl(image.getImgSmall()).display();
            } else if (image.getiswai() == 2) {
                // Concatenating with an empty string turns a null address into the text null
                // before it is passed to loadBitmap.
                Bitmap bitmap = BitmapUtils.loadBitmap(image.getAddress() + "");
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(image.getpicid());
            }


            // Only values 1, 2 and 3 set a listener. Any other value leaves whatever listener the
            // ImageView already had.
            if (image.getison() == 3) {
                imageView.setOnClickListener(new DoubleTapClickListener());
            }
            if (image.getison() == 2) {
                imageView.setOnClickListener(new ShowImageClickListener());
            }

            if (image.getison() == 1) {
                imageView.setOnClickListener(new NoOpClickListener());
            }

            if (position != 0)
                this.position = position;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void clearImage() {
        imageView.setImageDrawable(null);
    }

    public void reloadImage() {
        try {
            if (image.getiswai() == 1) {
                new KJBitmap.Builder().view(imageView).imageUrl(image.getImgSmall()).display();

            } else if (image.getiswai() == 2) {
                Bitmap bitmap = BitmapUtils.loadBitmap(image.getAddress() + "");
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(image.getpicid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private class DoubleTapClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            now = Calendar.getInstance();
            // Example: a tap at 1000 ms is stored. A second tap at 1250 ms is within 300, so it
            // loads the image and resets the store to 0. A second tap at 1400 ms instead becomes
            // the new first tap.
            if (lastClickTime == 0) {
                lastClickTime = now.getTimeInMillis();
            } else if (now.getTimeInMillis() - lastClickTime <= doubleTapInterval) {
                new KJBitmap.Builder().view(imageView).imageUrl(image.getImgSmall()).display();
                lastClickTime = 0;
            } else {
                lastClickTime = now.getTimeInMillis();
            }
        }
    }

    private class NoOpClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

        }

    }

    private class ShowImageClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Loads from the full address rather than the small-image URL used elsewhere.
            new KJBitmap.Builder().view(imageView).imageUrl(image.getAddress()).display();

        }

    }

}
