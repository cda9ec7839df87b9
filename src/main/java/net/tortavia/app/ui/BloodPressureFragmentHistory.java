package net.tortavia.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;

import net.tortavia.app.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.widget.Draw_Line;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Draws one month of readings as two line graphs. The month string arrives under the
 * "pressure_data" argument.
 */
public class BloodPressureFragmentHistory extends Fragment {

	Context context;
	PullToRefreshScrollView refreshView;

	Handler handler;
	AppContext appContext;
	SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
	long refreshTime;
	String pressureData;
	JSONArray historyArray;
	JSONObject pressureObject;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	Draw_Line pressureGraph;
	Draw_Line heartRateGraph;

	float[] sbpValues;
	float[] dbpValues;
	float[] heartRates;
	float[] xValues;

	public static BloodPressureFragmentHistory newInstance(String data) {
		BloodPressureFragmentHistory fragmentFirst = new BloodPressureFragmentHistory();
		Bundle args = new Bundle();
		args.putString("pressure_data", data);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	public BloodPressureFragmentHistory() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new BloodPressureHistoryFragmentHandler(this);
		// This holds a month string, and it is passed to loadData below.
		pressureData = this.getArguments().getString("pressure_data");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = inflater.getContext();
		appContext = (AppContext) context.getApplicationContext();

		getResources();

		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout container_layout = new FrameLayout(getActivity());
		container_layout.setLayoutParams(containerParams);

		refreshView = new PullToRefreshScrollView(context);
		refreshView.setLayoutParams(containerParams);
		refreshView.setOnRefreshListener(new HistoryRefreshListener2(this));
		View view = inflater.inflate(R.layout.blood_pressure_history,
				(ScrollView) refreshView.getRefreshableView());

		pressureGraph = (Draw_Line) view
				.findViewById(R.id.history_pressure_line_graph);
		heartRateGraph = (Draw_Line) view
				.findViewById(R.id.history_hr_line_graph);

		// draw already loaded data, otherwise load the month first
		if (historyArray != null && historyArray.length() > 0) {

			// The arrays live in fields, so when the pager rebuilds this page's view it redraws
			// without a new request.
			pressureGraph.setConfig(5, 6, 5, 0, 1, 1);
			pressureGraph.setRange(90, -1);
			// array : 1:sbp, 2: dbp
			pressureGraph.setLines(new float[][] { sbpValues, dbpValues },
					xValues);
			pressureGraph.invalidate();

			heartRateGraph.setConfig(5, 6, 5, 0, 1, 1);
			heartRateGraph.setValues(heartRates, xValues);
			heartRateGraph.invalidate();
		} else {
			loadData(false, pressureData);
		}

		container_layout.addView(refreshView);
		return container_layout;
	}

	/**
	 * Does nothing while IndexActivity.familyMember is null, because the request needs its
	 * key_userid.
	 */
	public void loadData(boolean isRefresh, String month) {
		if (IndexActivity.familyMember != null) {
			new Thread(new HistoryDataLoader(this, month, isRefresh)).start();
		}
	}
}
