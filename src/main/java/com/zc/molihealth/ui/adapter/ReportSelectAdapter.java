/*
 * Lists health report types in rows with an icon, a name and a marker showing which report matches
 * the user's current choice. The user is fetched from UserUtils at construction, and each row
 * compares its report flag with the user's report flag to show or hide the marker. Row taps are
 * forwarded to the Context, which must implement OnItemActionListener.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.widget.AdapterHolder;
import com.zc.moli.lib.kjframe.widget.KJAdapter;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliHeathReportListBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.callback.OnItemActionListener;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

public class ReportSelectAdapter extends KJAdapter {
    private static final String TAG = "ReportSelectItemAdaper";
    private final ListView listView;
    private Context context;
    private List<MoliHeathReportListBean.DatalistBean> reports;

    private ImageView reportImage;
    private final User user;

    public ReportSelectAdapter(Context context, AbsListView view, List<MoliHeathReportListBean.DatalistBean> reports) {
        super(view, reports, R.layout.item_health_report_select);
        this.context = context;
        this.reports = reports;
        // The user is fetched once here and reused for the flag comparison in every bind.
        this.user = UserUtils.getUser(context);
        // The AbsListView is cast to ListView, so this adapter can only be built with a ListView.
        listView = (ListView) view;
    }

    @Override
    public void convert(AdapterHolder helper, Object item, boolean isScrolling, int position) {
        bindReport(helper, (MoliHeathReportListBean.DatalistBean) item, isScrolling, position);
    }

    public void bindReport(AdapterHolder holder, MoliHeathReportListBean.DatalistBean reportInfo, boolean isScrolling, final int position) {
        super.convert(holder, reportInfo, isScrolling, position);

        LinearLayout bloodPressureLayout = (LinearLayout) holder.getView(R.id.bottombar_report_health);
        ImageView icon = (ImageView) holder.getView(R.id.icon_health);
        TextView name = (TextView) holder.getView(R.id.tv_health);
        reportImage = (ImageView) holder.getView(R.id.report_image_health);
        if (reportInfo != null) {
            name.setText(reportInfo.getReport_name());
            // report_flag must be a numeric string. Values 1, 2 and 3 each choose their own icon,
            // and any other value falls back to the same icon as 2.
            int report_flag = Integer.parseInt(reportInfo.getReport_flag());
            if (report_flag == 1) {
                icon.setImageResource(R.mipmap.icon_record_history_bpressure);
            } else if (report_flag == 2) {
                icon.setImageResource(R.mipmap.icon_record_history_bsugar);
            } else if (report_flag == 3) {
                icon.setImageResource(R.mipmap.icon_report_all);
            } else {
                icon.setImageResource(R.mipmap.icon_record_history_bsugar);
            }

            // INVISIBLE rather than GONE keeps the marker's space, so rows stay aligned. For
            // example, a user flag of 3 shows the marker only on rows whose flag is 3.
            if (Integer.parseInt(reportInfo.getReport_flag()) == user.getReport_flag()) {
                reportImage.setVisibility(View.VISIBLE);
            } else {
                reportImage.setVisibility(View.INVISIBLE);
            }
        }

        // The listener is set on every bind, even for a null item. It sends action type 0 with the
        // row position to the hosting Context; the cast throws if that Context does not implement
        // OnItemActionListener.
        bloodPressureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnItemActionListener) context).onItemAction(v, position, 0);
            }
        });
    }
}
