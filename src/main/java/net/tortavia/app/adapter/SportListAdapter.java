/*
 * Builds the three texts for each SportBean row handed to RecordListAdapter: the date, the step
 * count and the calories, with the target steps added to the calorie text when type is 1.
 */
package net.tortavia.app.adapter;

import android.content.Context;

import java.util.List;

import net.tortavia.app.callback.ActionListener;
import net.tortavia.app.ui.bean.SportBean;

/**
 * 运动的列表 (type 0: 某天的各项运动, 1: 每天的汇总)
 */
public class SportListAdapter extends RecordListAdapter<SportBean> {

	private final int type;

	public SportListAdapter(Context context, List<SportBean> items, ActionListener listener, int type) {
		super(context, items);
		this.type = type;
	}

	@Override
	protected String[] texts(SportBean item) {
		// Example: type 1 with 5000 steps, 200 kcal and target 8000 gives "5000 步" and "200 千卡  目标
		// 8000"; with type 0 the third text ends at "千卡".
		return new String[] { item.getDate(), item.getSteps() + " 步", item.getCalories() + " 千卡"
				+ (type == 1 ? "  目标 " + item.getTargetSteps() : "") };
	}
}
