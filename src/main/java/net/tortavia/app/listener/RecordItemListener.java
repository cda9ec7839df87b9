/*
 * The default is a no-op, so only hosts with selectable ECG rows override it.
 */
package net.tortavia.app.listener;

import net.tortavia.app.ui.bean.EcgRecord;

/**
 * 心电记录列表里选中了一条
 */
public interface RecordItemListener {

	default void onRecordSelected(EcgRecord record) {
	}
}
