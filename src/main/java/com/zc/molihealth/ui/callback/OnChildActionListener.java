/*
 * Callback reporting an action code done on a child of a row at a position.
 */
package com.zc.molihealth.ui.callback;

import android.view.View;

public interface OnChildActionListener {
    void onChildAction(View parent,
                       int position,
                       int action);
}
