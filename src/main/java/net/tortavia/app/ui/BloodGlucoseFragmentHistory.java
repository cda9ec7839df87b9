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

public class BloodGlucoseFragmentHistory extends Fragment {
	AppContext appContext;
	float[] xValues;
	float[] yValues;
	Context context;
	JSONArray historyArray;
	JSONObject glucoseObject;
	PullToRefreshScrollView refreshView;
	long lastUpdateTime;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat lastUpdateFormat = new SimpleDateFormat("");
	Handler handler;
	String glucoseData;


	Draw_Line lineGraph;
	public static BloodGlucoseFragmentHistory newInstance(String param1) {
		BloodGlucoseFragmentHistory fragment = new BloodGlucoseFragmentHistory();
		Bundle args = new Bundle();
		args.putString("glucose_data", param1);
		fragment.setArguments(args);
		return fragment;
	}


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new HistoryHandler2(this);
		glucoseData=getArguments().getString("glucose_data");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = inflater.getContext();
		appContext = (AppContext) context.getApplicationContext();
		getResources();

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		ViewGroup rootView = new FrameLayout(getActivity());
		rootView.setLayoutParams(params);

		refreshView = new PullToRefreshScrollView(context);
		refreshView.setLayoutParams(params);
		refreshView
				.setOnRefreshListener(new HistoryRefreshListener(this));

		View viewGroup = inflater.inflate(R.layout.blood_glucose_history,
				(ScrollView) refreshView.getRefreshableView());
		lineGraph = (Draw_Line) viewGroup
				.findViewById(R.id.history_glucose_line_graph);
		
		
		if(historyArray==null||historyArray.length()<=0){
			loadData(false, glucoseData);
		}else{
			lineGraph.setConfig(5, 6, 5, 0f, 1, 1);
			lineGraph.setRange(90f, -1f);
			lineGraph.setValues(xValues, yValues);
			lineGraph.invalidate();	
		}

		rootView.addView(refreshView);
		return rootView;
	}

	public void loadData(boolean isRefresh,String month) {
		if(IndexActivity.familyMember!=null){
			new Thread(new HistoryLoader(this,month,isRefresh)).start();
		}
	}
}
