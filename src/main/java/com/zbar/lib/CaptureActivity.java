/*
 * Polls CameraScanner.decode on the main thread every 300 ms while the activity is resumed.
 * Polling starts in onResume and its pending step is removed in onPause. The first non-null result
 * ends the activity with RESULT_OK, returning the caller's extras together with the decoded text.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import com.zbar.lib.camera.CameraScanner;

/**
 * 二维码扫描界面：不断读取相机解码结果，扫到后以 RESULT_OK 返回，文字放在 "getmsgresult" 中。
 * 调用方传入的附加数据（mem_userid、mem_headpic、state 等）随结果一并带回。
 */
public class CaptureActivity extends Activity {

    public static final String EXTRA_RESULT = "getmsgresult";
    private static final long SCAN_INTERVAL_MS = 300;

    private final Handler handler = new Handler();
    /**
     * The step reposts itself only when nothing was decoded, so a successful decode ends the loop.
     */
    private final Runnable scanStep = new Runnable() {
        @Override
        public void run() {
            String text = CameraScanner.decode();
            if (text != null) {
                onDecoded(text);
            } else {
                handler.postDelayed(this, SCAN_INTERVAL_MS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView hint = new TextView(this);
        hint.setGravity(Gravity.CENTER);
        hint.setText("将二维码放入框内，即可自动扫描");
        setContentView(hint);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(scanStep);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(scanStep);
    }

    private void onDecoded(String text) {
        Intent result = new Intent();
        // The caller's extras are copied first and EXTRA_RESULT is put after them, so a caller
        // extra with the same key is replaced by the decoded text.
        if (getIntent().getExtras() != null) {
            result.putExtras(getIntent().getExtras());
        }
        result.putExtra(EXTRA_RESULT, text);
        setResult(RESULT_OK, result);
        finish();
    }
}
