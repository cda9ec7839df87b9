/*
 * Callback that receives an activity result: request code, result code and returned Intent.
 */
package com.zc.molihealth.ui.callback;

import android.content.Intent;

public interface ActivityResultListener {

    void onResult(int requestCode, int resultCode, Intent data);
}
