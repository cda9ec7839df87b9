package com.zc.molihealth.ui.callback;

import android.view.View;

/**
 * 列表点击事件监听
 */

public interface OnItemClickListener {
    /**
     * Reports a row click by position; onItemTextClick instead passes a text result with the
     * clicked view.
     */
    void onItemClick(View itemView, int position);

    void onItemTextClick(View itemView, String resultText);
}
