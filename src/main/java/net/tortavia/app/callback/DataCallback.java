package net.tortavia.app.callback;

/**
 * 健康数据页的各个 Fragment 回报给宿主 Activity 的事件. 宿主只实现它关心的几项.
 */
public interface DataCallback {

	/** 载入了一条记录 (血压, 血糖, 运动) */
	default void onRecordLoaded(Object bean) {
	}

	default void onRecordUpdated(Object bean) {
	}

	/** 选了一天, 回到动态页显示那天 */
	default void onDateSelected(String date) {
	}

	/** 载入了一条睡眠记录 */
	default void onDataLoaded(Object data) {
	}

	/** 在历史里选了一条记录 */
	default void onDataSelected(Object data) {
	}

	default void onUserSelected(String userId) {
	}

	/** 血氧数据更新 */
	default void onDataUpdated(Object data) {
	}

	default void onDataReceived(Object data) {
	}

	default void onDataFailed(Object error) {
	}

	default void onJsonReceived(String json) {
	}

	default void onMessage(String message) {
	}

	/** 保存了一条睡眠记录: 即载入了它 */
	default void onSleepRecordSaved(Object record) {
		onDataLoaded(record);
	}
}
