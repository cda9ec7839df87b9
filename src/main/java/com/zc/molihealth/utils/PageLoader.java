/*
 * Fetches or parses a page off the main thread and shows it in a WebView. doInBackground reads url
 * with Jsoup, either as a web address with a 15-second timeout (modes 0 and 2) or as HTML text
 * (mode 1). Except in mode 2, it strips scripts, swaps image sources for a placeholder with
 * onclick previews, and adds onclick handlers to links. onPostExecute loads the resulting HTML;
 * when the WebView finishes, the recorded image sources go to an ImageDownloadTask, while the
 * listener receives progress values. setUrl must precede execute.
 */
package com.zc.molihealth.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zc.molihealth.task.ImageDownloadTask;
import com.zc.molihealth.ui.bean.PhoneDeviceInfo;
import com.zc.molihealth.ui.callback.IndexCallback;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PageLoader extends AsyncTask<Void, Void, String> {

	private WebView webView;
	private Context context;
	private Handler handler;
	private String url = "";
	private int loadMode = 0; // 加载方式，默认 0：0、2-按网址加载(2 不改动页面内容)，1-由 Jsoup.parse 解析 url
    /**
     * The window object name that the generated onclick handlers call.
     */
    public static String jsInterfaceName = "JsUseJava";
    /**
     * processImages points each image's local URL into this folder.
     */
    private static final String imageCacheDir = Environment
            .getExternalStorageDirectory() + "/MoliHealth/imageCache/";

	private List<String> imageSrcs = new ArrayList<String>();
	private List<String> imageLocalUrls = new ArrayList<String>();

    public PageLoader(WebView webView, Context context,IndexCallback listener,int type) {
		this.webView = webView;
		this.context = context;
        loadMode = type;
        this.listener=listener;
		initWebView();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public List<String> getImageSrcs() {
		return imageSrcs;
	}

    public List<String> getImageLocalUrls() {
        return imageLocalUrls;
    }

    public void setUrl(String url) {
		this.url = url;
	}

    public void setListener(IndexCallback listener) {
        this.listener = listener;
    }

    private IndexCallback listener;


	private void initWebView() {
		webView.setWebViewClient(new PageViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
	}


	class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
            if(listener!=null)
                listener.onIndexChanged(newProgress);
		}
	}

	class PageViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Images may load from the network once the page is done.
			webView.getSettings().setBlockNetworkImage(false);
            ImageDownloadTask imageDownloadTask=new ImageDownloadTask(webView);
            // The array is one slot longer than the list, so the last element passed to the task
            // is null.
            String[] srcs = new String[imageSrcs.size()+1];
            imageSrcs.toArray(srcs);
            imageDownloadTask.execute(srcs);

            if(listener!=null)
                listener.onIndexChanged(4);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading a navigated URL itself; links act
			// through their onclick handlers.
			return true;
		}

    }

    /**
     * 转义后可安全放入 JavaScript 单引号字符串
     */
    private static String escapeJsString(String value) {
        // Backslashes are doubled before quotes are escaped, so the quote's own backslash is not
        // doubled again: a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * 处理图片相关内容
     * @param content
     */
    public void processImages(Document content) {
        // context must be an Activity for the device-info lookup.
        PhoneDeviceInfo di = MoliUtils.getDeviceInfo((Activity) context);
        Elements imgs = content.select("img");
        String lf = "file://";
        for (Element e : imgs) {
            String src = e.attr("src");
            // Every src is recorded, gifs included, but only non-gif images get a local URL, so
            // the two lists differ in length when gifs exist.
            imageSrcs.add(src);

            File file = new File(src);
            String filename = file.getName();

            if(filename.endsWith(".gif")){
                e.remove();//移除gif
            }else{
                String filepath = lf + imageCacheDir + filename;
                imageLocalUrls.add(filepath);
                // A bundled placeholder shows first; src_link and ori_link keep the local and
                // remote addresses.
                e.attr("src","file:///android_asset/default_pic.png");
                e.attr("src_link", filepath);
                e.attr("ori_link", src);
                e.attr("onclick", "window."
                        + jsInterfaceName + ".showImagePreview('" + escapeJsString(filepath)  + "')");
            }


            // hspace is the screen width in density units, minus the image width, halved, minus 8.
            // For example, 1080 px / 3.0 = 360, 360 − 300 = 60, and 60/2 − 8 = 22. A non-numeric
            // width leaves hspace unset.
            String width = e.attr("width");
            if( width.trim().length() > 0){
                try {
                    int w = Integer.parseInt(width.trim());
                    w = (int)(di.getWith()/di.getDensity()) - w;
                    e.attr("hspace",(w/2-8)+"");
                } catch (NumberFormatException ex) {
                    // 非数字宽度，不设置 hspace
                }
            }
        }
    }

	private void processLinks(Document content){
        Elements imgs = content.select("a");
        for (Element e : imgs) {
            String src = e.attr("href");
            e.attr("onclick", "window."
                    + jsInterfaceName + ".onClick_Tag_A('" + escapeJsString(src)  + "')");
        }
	}

	@Override
	protected String doInBackground(Void... params) {
		String html = null;
		// Reset on each run so that sources from an earlier page are not handed to the download
		// task.
		imageSrcs.clear();//清除图片地址
		Document content = null;
		try {
			if(loadMode == 0 || loadMode == 2){
				content = Jsoup.parse(new URL(url), 15000);

			}else if(loadMode == 1){
				content = Jsoup.parse(url);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// content stays null after a bad URL or an I/O failure (printed above), and html is then
		// returned as null.
		if (content != null) {

            if(loadMode !=2){
                Elements scripts =content.getElementsByTag("script");
                if(scripts!=null){
                    scripts.remove();
                }
                processImages(content);
                processLinks(content);//改变link链接
            }


			html = content.toString();
		}

		return html;
	}

	@Override
	protected void onPostExecute(String html) {
		super.onPostExecute(html);
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		super.onPostExecute(html);
	}
}
