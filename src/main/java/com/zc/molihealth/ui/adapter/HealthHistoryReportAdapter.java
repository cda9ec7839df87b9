/*
 * Lists past health reports, each showing its title and its start and end time, and opens
 * MoliHealthReportResult when an entry's tool area is tapped. The constructor stores the context
 * and list and reads the user once from UserUtils. convertHistory binds the texts. Its click
 * handler later uses that same user object to set the report flag and to pass the user id along
 * with the report URL and title.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.adapter.BaseQuickAdapter;
import com.zc.moli.lib.kjframe.adapter.BaseViewHolder;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.MoliHealthReportResult;
import com.zc.molihealth.ui.bean.MoliHistoryReportListBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

public class HealthHistoryReportAdapter extends BaseQuickAdapter {
    private List<MoliHistoryReportListBean.DataBean> list;
    private User user;
    public HealthHistoryReportAdapter(Context mContext, List<MoliHistoryReportListBean.DataBean> list) {
        super(R.layout.item_health_history_report_list, list);
        this.mContext = mContext;
        this.list = list;
        // The user is read once here, so each tap reuses this object rather than reading it again.
        user = UserUtils.getUser(mContext);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertHistory(helper, (MoliHistoryReportListBean.DataBean) item);
    }

    protected void convertHistory(BaseViewHolder helper, final MoliHistoryReportListBean.DataBean dataBean) {
           TextView name_title =  helper.getView(R.id.title_name);
           TextView name_info = helper.getView(R.id.title_info);
        RelativeLayout tool = helper.getView(R.id.hostory_tool);
        if (dataBean != null){
            name_title.setText(dataBean.getTittle());
            // The two times are joined with four dashes, so a start "a" and an end "b" show as
            // "a----b".
            name_info.setText(dataBean.getBp_starttime() +"----"+dataBean.getBp_endtime());
        }
        tool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report flag of the tapped entry is written onto the adapter's user object
                // before the activity is started.
                user.setReport_flag(dataBean.getReport_flag());
                if (dataBean != null){
                    Intent intent =  new Intent(mContext, MoliHealthReportResult.class);
                    // Prefixing with "" turns the id and the URL into strings, so a null report
                    // URL is passed as the text "null".
                    intent.putExtra("key_userid",""+user.getUserid());
                    intent.putExtra("url",""+dataBean.getReport_url());
                    intent.putExtra("title",dataBean.getTittle());
                    mContext.startActivity(intent);

                }
            }
        });
    }

    public void setList(List<MoliHistoryReportListBean.DataBean> list) {
        this.list = list;
    }
}
