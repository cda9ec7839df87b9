/*
 * Binds coin-task rows, each showing the task name, its gold reward and a state button. A progress
 * of "2" shows "已完成" and disables the button, and any other value shows "前往". Pressing "前往" opens
 * a screen picked by the row's position from a fixed table of nine activity classes. It also sends
 * an int "id" extra that depends on that position.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.moli.lib.kjframe.widget.AdapterHolder;
import com.zc.moli.lib.kjframe.widget.KJAdapter;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.MoliHealthMain;
import com.zc.molihealth.ui.MoliPlanIndex;
import com.zc.molihealth.ui.MoliStartLogin;
import com.zc.molihealth.ui.MoliStepDynamic;
import com.zc.molihealth.ui.bean.MoliPersonTaskBean;
import com.zc.molihealth.ui.dialog.ShareDialog;

import java.util.Collection;

public class TaskAdapter extends KJAdapter{

    private Context context;
    /**
     * Row position alone picks the target, not any field of the task. Indexes 0 to 8 are covered,
     * and rows past index 8 open nothing.
     */
    private Class<?>[] activityClasses={MoliStartLogin.class,MoliHealthMain.class
            , MoliStepDynamic.class, MoliStepDynamic.class,MoliHealthMain.class
    ,MoliHealthMain.class,MoliHealthMain.class,MoliPlanIndex.class,MoliHealthMain.class};
    private TaskListener listener;
    private ShareDialog dialog;

    @Override
    public void convert(AdapterHolder holder, Object item, boolean isSelected, int selectedPosition) {
        MoliPersonTaskBean.TaskBean bean=(MoliPersonTaskBean.TaskBean)item;
        bindItem(holder,bean,isSelected,selectedPosition);
    }

    /**
     * The collection is assigned again after the base constructor. setDatas replaces it later.
     */
    public TaskAdapter(Context context,AbsListView view, Collection<MoliPersonTaskBean.TaskBean> mDatas) {
        super(view,mDatas,R.layout.item_person_task_cion);
        this.mDatas=mDatas;
        this.context=context;
    }

    public TaskAdapter(AbsListView view, Collection mDatas, int layoutId) {
        super(view, mDatas, layoutId);
    }

    public void bindItem(AdapterHolder helper, final MoliPersonTaskBean.TaskBean bean, boolean isSelected, final int position){
        super.convert(helper,bean,isSelected,position);

        TextView taskName=(TextView)helper.getView(R.id.tv_task_name);
        TextView gold=(TextView)helper.getView(R.id.tv_gold_task);
        TextView state=(TextView)helper.getView(R.id.tv_task_state);

        if(bean!=null){
            taskName.setText(bean.getTask_name());
            gold.setText(bean.getGold());

            // Progress arrives as text and is parsed with no check, so a non-numeric value throws
            // NumberFormatException.
            int current=Integer.parseInt(bean.getProgress());
            if(current==2){
                state.setEnabled(false);
                state.setText("已完成");
            }else{
                state.setEnabled(true);
                state.setText("前往");
            }
        }

        // While the button is disabled it does not pass clicks to this listener, so finished tasks
        // open nothing.
        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTarget(bean,position);
            }
        });
    }

    /**
     * 打开任务相应的页面
     * @param bean
     * @param position
     */
    private void openTarget(MoliPersonTaskBean.TaskBean bean, int position) {
        // Guards the table lookup, so rows past the table's end do nothing.
        if(position<=activityClasses.length-1){
            Intent intent=new Intent();
            intent.setClass(context,activityClasses[position]);

            // The extra is 2 for positions 1 and 8 and 3 for positions 4 to 6. Every other row
            // gets -1, so position 4 sends id=3 to the activity class at index 4.
            int index=-1;
            if(position==1||position==8){
                index=2;
            }else if(position==4||position==5||position==6){
                index=3;
            }
            intent.putExtra("id",index);
            ((KJActivity)context).showActivity((KJActivity)context,intent);
        }
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps the base list only. Nothing here triggers a redraw.
     */
    public void setDatas(Collection<MoliPersonTaskBean.TaskBean> mDatas) {
        this.mDatas= mDatas;
    }

    public interface TaskListener{
        void onTaskRefresh();
    }
}
