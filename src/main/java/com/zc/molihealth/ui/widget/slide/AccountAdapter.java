/*
 * Shows a list of account strings in a RecyclerView, one inflated row per entry, and wires every
 * row to swipe handling. When the adapter is attached it builds a SwipeItemTouchHelper with itself
 * as the callback and registers it as an item touch listener; detaching removes it again. Through
 * the callback methods the helper can get the child under a point, that child's view holder, the
 * width of a row's second child, and a place to report the swipe flag. Row clicks go to the
 * registered listener along with the row's position tag and the latest swipe flag.
 */
package com.zc.molihealth.ui.widget.slide;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.ArrayList;

public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, SwipeItemTouchHelper.SwipeCallback {

    /**
     * Receives the clicked row view, its adapter position as a decimal string and the swipe flag
     * current at the time of the click.
     */
    public interface OnAccountClickListener {
        void onItemClick(View view, String position, boolean swipeEnable);
    }

    private static final int VIEW_TYPE_ONE = 0xb;
    private static final int VIEW_TYPE_TWO = 0x16;

    private boolean swipeEnabled = false;
    private OnAccountClickListener itemClickListener = null;

    private RecyclerView recyclerView;
    private SwipeItemTouchHelper swipeTouchHelper;
    /**
     * Held by reference, so changes the caller makes to this list appear on the next bind or item
     * count.
     */
    private final ArrayList<String> accounts;

    public AccountAdapter(Context context,ArrayList<String> accounts) {
        this.accounts = accounts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_slide_account, parent, false);
        // One listener, the adapter itself, serves every row; rows are told apart by the position
        // tag set in onBindViewHolder.
        itemView.setOnClickListener(this);
        return new AccountViewHolder(itemView);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The position arrives as a String, so row 3 gives "3"; swipeEnabled is the value last
            // passed to setSwipeEnabled, false until then.
            itemClickListener.onItemClick(v, (String) v.getTag(), swipeEnabled);
        }
    }

    public void setOnItemClickListener(OnAccountClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Prefixes the stored text, so an entry "a" is shown as "item: a".
        String item = "item: " + accounts.get(position);
        AccountViewHolder vh = (AccountViewHolder) holder;
        vh.textView.setText(item);
        vh.itemView.setTag("" + position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // The helper needs the RecyclerView, so it is built here instead of in the constructor,
        // and a new one is made on every attach.
        this.swipeTouchHelper = new SwipeItemTouchHelper(this.recyclerView.getContext(), this);
        this.recyclerView.addOnItemTouchListener(this.swipeTouchHelper);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (swipeTouchHelper != null) {
            recyclerView.removeOnItemTouchListener(swipeTouchHelper);
            swipeTouchHelper = null;
        }
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @Override
    public int getSwipeWidth(RecyclerView.ViewHolder holder) {
        // width of the second child, or 0 if the item isn't a two-child LinearLayout
        if (holder.itemView instanceof LinearLayout) {
            ViewGroup vg = (ViewGroup) holder.itemView;
            if (vg.getChildCount() == 2) {
                View hiddenView = vg.getChildAt(1);
                // This is the declared layout width, not the measured one, so the hidden view
                // needs a fixed size; MATCH_PARENT or WRAP_CONTENT would come back as their
                // negative constants.
                return hiddenView.getLayoutParams().width;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder findViewHolder(View view) {
        // Depends on the recyclerView stored in onAttachedToRecyclerView, as does findChildView,
        // so both need the adapter to be attached first.
        return recyclerView.getChildViewHolder(view);
    }

    @Override
    public View findChildView(float x, float y) {
        return recyclerView.findChildViewUnder(x, y);
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        // Only stored here; the value reaches the click listener on the next row tap.
        this.swipeEnabled = enabled;
    }

    class AccountViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public AccountViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_text);
        }

    }
}
