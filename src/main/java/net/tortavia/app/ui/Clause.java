/*
 * Shows the web page at the URL in the "http_url" extra inside a WebView. Tapping the title runs a
 * ClauseClickListener that is created with 1 as its number.
 */
package net.tortavia.app.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zc.molihealth.R;

public class Clause extends BaseActivity {
    
    private TextView titleView;
    private WebView webView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.clause);
        // This is null when the launching intent has no "http_url" extra.
        String url = getIntent().getStringExtra("http_url");
        
        titleView = (TextView) this.findViewById(R.id.tv_title);
        webView = (WebView) this.findViewById(R.id.himoliwebview);
        titleView.setOnClickListener(createClickListener(titleView, 1));
        webView.loadUrl(url);
        
    }
    
    private View.OnClickListener createClickListener(final View view, final int num) {
        // The view argument is not passed on; the listener receives only the activity and the
        // number.
        return new ClauseClickListener(this, num);
    }
    
}
