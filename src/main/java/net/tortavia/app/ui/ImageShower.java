/*
 * Pages through the URLs in the "images" extra, opening at the "position" extra. On a save
 * request, onSaveImage does not download anything. It reads the copy already stored under
 * AppPaths.basePath for the current page's URL, writes it out with ImageUtils.saveBitmap, and
 * reports the outcome in a toast.
 */
package net.tortavia.app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.zc.molihealth.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.tortavia.app.AppPaths;
import net.tortavia.app.ui.util.FileUtils;
import net.tortavia.app.ui.util.ImageUtils;
import net.velsaro.app.adapter.UrlPagerAdapter;
import net.velsaro.app.widget.GalleryViewPager;
import net.velsaro.app.widget.TouchImageView;

/**
 * Full-screen pager over the URL list in "images". A save request stores the image on the page
 * being shown.
 */
public class ImageShower extends BaseActivity implements TouchImageView.ImageSaveListener {

	private GalleryViewPager viewPager;
	private UrlPagerAdapter adapter;
	private Context context;
	private final static String cameraDir = Environment.getExternalStorageDirectory() + File.separator
			+ Environment.DIRECTORY_DCIM + File.separator + "Camera";

	private String picUrl;
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.imageshower);
		viewPager = (GalleryViewPager) findViewById(R.id.image_shower_viewpager);
		// Keeps two pages on each side of the current one alive, so neighbouring images are not
		// rebuilt on every swipe.
		viewPager.setOffscreenPageLimit(2);
		context = getApplicationContext();

		urls = getIntent().getStringArrayListExtra("images");
		picUrl = getIntent().getStringExtra("picurl");
		adapter = new UrlPagerAdapter(this, urls, this);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
		adapter.setListener(new ImageShowerPagerListener(this));

		viewPager.setOnClickListener(new ImageShowerCloseListener(this));
	}

	/**
	 * Looks only for a local file named after the URL's file name in AppPaths.basePath, and
	 * returns null when no such file exists.
	 */
	public Bitmap loadBitmap(String url) {

		String name = FileUtils.getFileName(url);
		String path = AppPaths.basePath + File.separator + name;
		File imgFile = new File(path);
		Bitmap b = null;
		if (imgFile.exists()) {
			b = ImageUtils.decodeFile(path);
		}

		return b;
	}

	@Override
	public void onSaveImage() {
		// The pager's current index selects the URL, so urls and the adapter's pages must stay in
		// the same order.
		String url = urls.get(viewPager.getCurrentItem());
		Bitmap bitmap = loadBitmap(url);
		if (bitmap != null) {
			// The saved name is the URL's file name with an "nj" prefix, written at quality 100.
			String filename = "nj" + FileUtils.getFileName(url);
			try {
				ImageUtils.saveBitmap(context, filename, bitmap, 100);
				Toast.makeText(context, getString(R.string.savepic_success), Toast.LENGTH_SHORT)
						.show();
			} catch (IOException e) {
				Toast.makeText(context, getString(R.string.savepic_fale), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		} else {
			// A missing local file is reported with the same failure toast as a write error.
			Toast.makeText(context, getString(R.string.savepic_fale), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
}
