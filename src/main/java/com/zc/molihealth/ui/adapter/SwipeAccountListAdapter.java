/*
 * Binds account summaries to a RecyclerView and supports swipe-to-reveal rows through a
 * SwipeItemTouchHelper. The adapter both feeds the rows and acts as the helper's SwipeCallback: it
 * answers which view holder is under a touch and how wide its hidden part is, and it stores the
 * helper's swipe-enabled flag as selectMode. Row clicks come to the adapter itself, which reads
 * the row position stored as a string tag and forwards it with selectMode to an optional
 * OnItemClickListener. The helper is created when the adapter attaches to a RecyclerView and
 * removed on detach.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliAccountBean;
import com.zc.molihealth.ui.widget.slide.SwipeItemTouchHelper;

import java.util.List;

public class SwipeAccountListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, SwipeItemTouchHelper.SwipeCallback {
    private Context context;
    private List<MoliAccountBean> accounts;
    /**
     * Mirrors the helper's swipe-enabled flag and is passed along with every item click.
     */
    private boolean selectMode = false;
    private RecyclerView recyclerView;
    private SwipeItemTouchHelper swipeItemTouchHelper;

    private static final int VIEW_TYPE_ONE = 11;
    private static final int VIEW_TYPE_TWO = 22;
    private OnItemClickListener itemClickListener = null;

    public SwipeAccountListAdapter(Context context, List<MoliAccountBean> accounts) {
        this.accounts = accounts;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_slide, parent, false);
        RelativeLayout rlRecyclerView = (RelativeLayout) view.findViewById(R.id.rl_recyclerview);


        // One click handler, the adapter itself, is shared by all rows; the row is identified
        // through the tag set in onBindViewHolder.
        view.setOnClickListener(this);
        return new AccountViewHolder(view);
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            // The tag holds the position as a string, so it identifies the row as of its last
            // bind.
            itemClickListener.onItemClick(view, (String) view.getTag(), selectMode);
        }
    }

    public static interface OnItemClickListener {
        void onItemClick(View view, String postion, boolean selectMode);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MoliAccountBean account = accounts.get(position);
        AccountViewHolder accountViewHolder = (AccountViewHolder) viewHolder;
        accountViewHolder.phoneText.setText(account.getMem_mobile());
        accountViewHolder.nameText.setText(account.getMem_name());
        accountViewHolder.weightText.setText(account.getWeight());
        // bp_sbp and bp_dbp are shown joined by a slash (120 and 80 give 120/80) only when bp_sbp
        // is non-empty; otherwise the text is cleared so a recycled row loses old values.
        if (account.getBp_sbp() != null && account.getBp_sbp().length() > 0) {
            accountViewHolder.xueyaText.setText(account.getBp_sbp() + "/" + account.getBp_dbp());
        } else {
            accountViewHolder.xueyaText.setText("");
        }
        if (account.getBp_date() != null && account.getBp_date().length() > 0) {
            // substring(5, 11) keeps characters 5 to 10, so the date string must be at least 11
            // characters long. For text in the form yyyy-MM-dd HH:mm, this keeps the MM-dd part
            // plus the following space.
            accountViewHolder.xueyaTimeText.setText(account.getBp_date().substring(5, 11));
        } else {
            // A null or empty date is passed straight to setText, which leaves the field empty.
            accountViewHolder.xueyaTimeText.setText(account.getBp_date());
        }
        if (account.getWeight_date() != null && account.getWeight_date().length() > 0) {
            // Same slice as the blood pressure date, so the same length of at least 11 characters
            // applies.
            accountViewHolder.weightTimeText.setText(account.getWeight_date().substring(5, 11));
        } else {
            accountViewHolder.weightTimeText.setText(account.getWeight_date());
        }
        com.bumptech.glide.Glide.with(context).load(account.getMem_headpic()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.user).into(accountViewHolder.iconImage);
        // The position is stored as a string so that onClick can report it.
        accountViewHolder.itemView.setTag(position + "");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The helper gets the RecyclerView's context and this adapter as its callback, and it is
        // registered as an item touch listener so it sees gestures on the list.
        this.recyclerView = recyclerView;
        this.swipeItemTouchHelper = new SwipeItemTouchHelper(this.recyclerView.getContext(), this);
        this.recyclerView.addOnItemTouchListener(this.swipeItemTouchHelper);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clearing the field lets a later attach build a new helper.
        if (swipeItemTouchHelper != null) {
            recyclerView.removeOnItemTouchListener(swipeItemTouchHelper);
            swipeItemTouchHelper = null;
        }
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @Override
    public int getSwipeWidth(RecyclerView.ViewHolder viewHolder) {
        // The hidden swipe area is taken to be the second child of a row that is a two-child
        // LinearLayout, and its declared layout width is the swipe distance. Any other row shape
        // returns 0, meaning the row has no swipe area.
        View contentView = viewHolder.itemView;
        if (contentView instanceof LinearLayout) {
            ViewGroup vg = (ViewGroup) contentView;
            if (vg.getChildCount() == 2) {
                return vg.getChildAt(1).getLayoutParams().width;
            }
        }
        return 0;//说明没有
    }

    @Override
    public RecyclerView.ViewHolder findViewHolder(View targetView) {
        // This lookup and findChildView use the RecyclerView stored in onAttachedToRecyclerView,
        // so they work only after attachment.
        return recyclerView.getChildViewHolder(targetView);
    }

    @Override
    public View findChildView(float x, float y) {
        return recyclerView.findChildViewUnder(x, y);
    }

    @Override
    public void setSwipeEnabled(boolean swipeEnabled) {
        // The helper reports its enabled state here; the adapter only stores it as selectMode for
        // click reports.
        this.selectMode = swipeEnabled;
    }

    /**
     * Only replaces the list reference; the caller must call a notify method afterwards for the
     * shown rows to change.
     */
    public void setAccounts(List<MoliAccountBean> accounts) {
        this.accounts = accounts;
    }
}
