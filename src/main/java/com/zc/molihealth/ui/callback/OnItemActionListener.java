/*
 * Callback reporting an action code done on an item view at a list position.
 */
package com.zc.molihealth.ui.callback;

import android.view.View;

public interface OnItemActionListener {
    void onItemAction(View view,
                      int position,
                      int action);
}
