package com.zc.molihealth.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.KJBitmap;

/**
 * Caches the child views of an inflated list item and offers chained setters for them.
 */
public class ViewHelper {
    /**
     * Per-row cache of child views keyed by view id, filled lazily by findView.
     */
    private final SparseArray<View> views;
    private View convertView;
    private int position;
    private final Context context;
    private final KJBitmap bitmapLoader = new KJBitmap();
    /**
     * A free slot for callers. It is separate from convertView's tag, which always holds this
     * helper.
     */
    Object tag;

    /**
     * Constructor
     *
     * @param context
     *            The context used to inflate the item layout
     * @param parent
     *            The parent that this view will eventually be attached to
     * @param layoutId
     *            The layout resource of the item.
     * @param position
     *            The position of the item within the adapter's data set.
     */
    private ViewHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        this.views = new SparseArray<View>();
        // The view is inflated with attachToRoot false, so the caller decides when it joins the
        // parent.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Storing the helper on the view lets getWithPosition recover it when the view is
        // recycled.
        convertView.setTag(this);
    }

    /**
     * @param context     The context used to inflate the item layout
     * @param convertView The old view to reuse, or null to inflate a new one.
     * @param parent      The parent that this view will eventually be attached to
     * @param layoutId    The layout resource of the item.
     * @return A ViewHelper instance without a position.
     */
    public static ViewHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A position of -1 means "unknown". getPosition throws for helpers obtained this way.
        return getWithPosition(context, convertView, parent, layoutId, -1);
    }

    /**
     * @param context     The context used to inflate the item layout
     * @param convertView The old view to reuse, or null to inflate a new one.
     * @param parent      The parent that this view will eventually be attached to
     * @param layoutId    The layout resource of the item.
     * @param position    The position of the item within the adapter's data set of
     *                    item whose view we want.
     * @return A ViewHelper instance.
     */
    static ViewHelper getWithPosition(Context context, View convertView, ViewGroup parent, int layoutId,
                                             int position) {
        ViewHelper helper;
        // A null convertView inflates a new row. Otherwise the existing helper is reused, along
        // with its cached views.
        if (convertView == null) {
            helper = new ViewHelper(context, parent, layoutId, position);
        } else {
            // On reuse, layoutId and context are ignored. The tag must be a ViewHelper set by this
            // class, or the cast throws ClassCastException.
            helper = (ViewHelper) convertView.getTag();
            helper.position = position;
        }
        return helper;
    }

    /**
     * Retrieve a view by its layout id.
     */
    public <T extends View> T getView(int viewId) {
        return findView(viewId);
    }

    /**
     * Retrieve a TextView by its layout id. then set text for the TextView
     */
    public ViewHelper setText(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * Set the image resource of an ImageView of the layout
     */
    public ViewHelper setImageResource(int viewId, int resId) {
        ImageView view = findView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /**
     * Set the background color of a view.
     */
    public ViewHelper setBackgroundColor(int viewId, int color) {
        View view = findView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    /**
     * Set the background resource of a view.
     */
    public ViewHelper setBackgroundResource(int viewId, int resId) {
        View view = findView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    /**
     * Set text color of a TextView
     */
    public ViewHelper setTextColor(int viewId, int textColor) {
        TextView view = findView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    /**
     * Set text color of the TextView from a color resource
     */
    public ViewHelper setTextColorRes(int viewId, int resId) {
        TextView view = findView(viewId);
        view.setTextColor(context.getResources().getColor(resId));
        return this;
    }

    /**
     * Set the Drawable of an ImageView of the layout
     */
    public ViewHelper setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = findView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    /**
     * Set the url of an ImageView of the layout
     *
     * @param viewId
     * @param url    The image address handed to KJBitmap.
     */
    public ViewHelper setImageUrl(int viewId, String url) {
        ImageView view = findView(viewId);
        // setImageUrl2 behaves the same way. Both hand the view to this helper's single KJBitmap
        // loader.
        bitmapLoader.display(view, url);
        return this;
    }
    public ViewHelper setImageUrl2(int viewId, String url) {
        ImageView view = findView(viewId);
        bitmapLoader.display(view, url);
        return this;
    }

    /**
     * Set the image bitmap of an ImageView of the layout
     */
    public ViewHelper setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = findView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    /**
     * Set the alpha of the view of the layout
     */
    @TargetApi(11)
    public ViewHelper setAlpha(int viewId, float value) {
        // From API 11, setAlpha is used directly. Older versions use a zero-length AlphaAnimation,
        // and setFillAfter keeps that alpha after the animation ends.
        if (Build.VERSION.SDK_INT >= 11) {
            View view = findView(viewId);
            view.setAlpha(value);
        } else {
            // Pre-honeycomb hack to set Alpha value
            AlphaAnimation alpha = new AlphaAnimation(value, value);
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            View view = findView(viewId);
            view.startAnimation(alpha);
        }
        return this;
    }

    /**
     * @param viewId
     * @param visible true for View.VISIBLE, false for View.GONE
     */
    public ViewHelper setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        // false maps to GONE, not INVISIBLE, so the hidden view takes no layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHelper linkify(int viewId) {
        TextView view = findView(viewId);
        Linkify.addLinks(view, Linkify.ALL);
        return this;
    }

    public ViewHelper setTypeface(int viewId, Typeface typeface) {
        TextView view = findView(viewId);
        view.setTypeface(typeface);
        // The OR adds subpixel rendering and keeps every paint flag already set.
        view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        return this;
    }

    public ViewHelper setTypefaceForIds(Typeface typeface, int... viewIds) {
        for (int id : viewIds) {
            TextView view = findView(id);
            view.setTypeface(typeface);
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }

    public ViewHelper setProgress(int viewId, int progress) {
        ProgressBar view = findView(viewId);
        view.setProgress(progress);
        return this;
    }

    public ViewHelper setProgressMax(int viewId, int progress, int max) {
        ProgressBar view = findView(viewId);
        // The max is set before the progress, so the new value is not clamped against the old max.
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }

    public ViewHelper setMax(int viewId, int max) {
        ProgressBar view = findView(viewId);
        view.setMax(max);
        return this;
    }

    public ViewHelper setRating(int viewId, float rating) {
        RatingBar view = findView(viewId);
        view.setRating(rating);
        return this;
    }

    public ViewHelper setRatingMax(int viewId, float rating, int max) {
        RatingBar view = findView(viewId);
        // The max is set before the rating, for the same reason as setProgressMax.
        view.setMax(max);
        view.setRating(rating);
        return this;
    }

    public ViewHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public ViewHelper setOnTouchListener(int viewId, View.OnTouchListener listener) {
        View view = findView(viewId);
        view.setOnTouchListener(listener);
        return this;
    }

    public ViewHelper setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        View view = findView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }

    public ViewHelper setTag(int viewId, Object tag) {
        View view = findView(viewId);
        view.setTag(tag);
        return this;
    }

    public ViewHelper setTagKeyed(int viewId, int key, Object tag) {
        View view = findView(viewId);
        view.setTag(key, tag);
        return this;
    }

    public ViewHelper setChecked(int viewId, boolean checked) {
        // The view must implement Checkable, or this cast throws ClassCastException.
        Checkable view = (Checkable) findView(viewId);
        view.setChecked(checked);
        return this;
    }

    public ViewHelper setAdapter(int viewId, Adapter adapter) {
        @SuppressWarnings("unchecked")
        AdapterView<Adapter> view = findView(viewId);
        view.setAdapter(adapter);
        return this;
    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * @return The position of the item within the adapter's data set being
     * displayed
     */
    public int getPosition() {
        // Holds only when the helper came from get(), which passes -1.
        if (position == -1) {
            throw new IllegalStateException(
                    "如果你需要返回position，请先将position传入BaseAdapterHelper的构造方法。");
        }
        return position;
    }

    /**
     * Looks up a child view once and caches it by id; callers outside use getView.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int viewId) {
        // Each id is searched in the row once. An id that is not found is stored as null, so it is
        // searched again on the next call.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // This is an unchecked cast. A wrong target type shows up as ClassCastException where the
        // caller assigns the result.
        return (T) view;

    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
