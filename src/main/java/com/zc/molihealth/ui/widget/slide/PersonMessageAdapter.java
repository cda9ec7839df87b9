/*
 * Shows the user's message list in a swipeable RecyclerView and marks each message as read or
 * unread. Each bind sets the state label and colors from is_look, fills in the content and a
 * trimmed creation time, and stores the position as the row's tag. Row taps go to the registered
 * listener with that tag and the last swipe flag. The swipe helper is created on attach and
 * removed on detach, as in the other slide adapters. The message list can be swapped or read back
 * through setMessages and getMessages.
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
import com.zc.molihealth.ui.bean.MoliPersonMessageBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.httpbean.ShopHttp;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

public class PersonMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, SwipeItemTouchHelper.SwipeCallback {

    public interface OnMessageClickListener {
        /**
         * Gets the tapped row, its position as a decimal string and the swipe flag last set
         * through setSwipeEnabled.
         */
        void onItemClick(View view, String position, boolean swipeEnable);
    }

    private static final int VIEW_TYPE_ONE = 0xb;
    private static final int VIEW_TYPE_TWO = 0x16;

    private boolean swipeEnabled = false;
    private OnMessageClickListener itemClickListener = null;

    private RecyclerView recyclerView;
    private SwipeItemTouchHelper swipeTouchHelper;
    /**
     * Held by reference; getMessages returns this same list.
     */
    private List<MoliPersonMessageBean.MessagelistBean> messages;

    private Context context;

    private ShopHttp shopHttp;

    public PersonMessageAdapter(Context context,List<MoliPersonMessageBean.MessagelistBean> messages) {
        this.messages = messages;
        this.context = context;
        User user = UserUtils.getUser(context);
        shopHttp = new ShopHttp();
        shopHttp.setUserid(user.getUserid());
        shopHttp.setSign(user.getSign());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_slide_person_message, parent, false);
        // The adapter itself handles every row click and reads the position from the tag set
        // during bind.
        itemView.setOnClickListener(this);
        return new PersonMessageViewHolder(itemView);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, (String) v.getTag(), swipeEnabled);
        }
    }

    public void setOnItemClickListener(OnMessageClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PersonMessageViewHolder vh = (PersonMessageViewHolder) holder;
        // Only is_look equal to 1 counts as read; any other value shows the unread label.
        if(messages.get(position).getIs_look()==1){
            vh.stateView.setText("已读");
            // Read messages grey out both the label and the content, while unread ones get a
            // separate label color and black content.
            vh.stateView.setTextColor(context.getResources().getColor(R.color.black_9));
            vh.infoView.setTextColor(context.getResources().getColor(R.color.black_9));
        }else {
            vh.stateView.setText("未读");
            vh.stateView.setTextColor(context.getResources().getColor(R.color.address_delete));
            vh.infoView.setTextColor(context.getResources().getColor(R.color.black_0));
        }
        vh.infoView.setText(messages.get(position).getMsg_content());
        // Keeps characters 5 to 15, so create_time needs at least 16 characters or substring
        // throws StringIndexOutOfBoundsException; for a yyyy-MM-dd HH:mm:ss value this leaves
        // MM-dd HH:mm.
        vh.timeView.setText(messages.get(position).getCreate_time().substring(5,16));
        // Read back by onClick and passed to the listener as the position string.
        vh.itemView.setTag("" + position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Built on every attach because it needs this RecyclerView; detach removes it and clears
        // the field.
        swipeTouchHelper = new SwipeItemTouchHelper(this.recyclerView.getContext(), this);
        this.recyclerView.addOnItemTouchListener(swipeTouchHelper);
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
        return messages.size();
    }

    @Override
    public int getSwipeWidth(RecyclerView.ViewHolder holder) {
        // width of the second child, or 0 if the item isn't a two-child LinearLayout
        if (holder.itemView instanceof LinearLayout) {
            ViewGroup vg = (ViewGroup) holder.itemView;
            if (vg.getChildCount() == 2) {
                View hiddenView = vg.getChildAt(1);
                // Declared width, not measured, so the hidden view needs a fixed size for a
                // positive result.
                return hiddenView.getLayoutParams().width;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder findViewHolder(View view) {
        // Uses the RecyclerView stored on attach, so the adapter must be attached before this or
        // findChildView is called.
        return recyclerView.getChildViewHolder(view);
    }

    @Override
    public View findChildView(float x, float y) {
        return recyclerView.findChildViewUnder(x, y);
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    public void setMessages(List<MoliPersonMessageBean.MessagelistBean> messages) {
        // Replaces the list without notifying RecyclerView; the caller needs to call
        // notifyDataSetChanged or a similar method afterwards.
        this.messages = messages;
    }

    public List<MoliPersonMessageBean.MessagelistBean> getMessages() {
        // Returns the live list, not a copy, so changes made through it alter what later binds
        // show.
        return messages;
    }

    class PersonMessageViewHolder extends RecyclerView.ViewHolder {

        TextView timeView,infoView,stateView;

        public PersonMessageViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            infoView = (TextView) itemView.findViewById(R.id.tv_info);
            stateView = (TextView) itemView.findViewById(R.id.tv_state);
        }

    }
}
