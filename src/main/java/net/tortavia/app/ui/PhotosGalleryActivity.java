/*
 * Queries the media store for image ids and file paths, newest first, and keeps them in two
 * parallel lists shown in a three-column grid built in code. The adapter loads thumbnails by file
 * path through ImageLoader. A tap returns the content URI at the same position.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.image.ImageLoader;

/**
 * 相册: 媒体库中的图片 (新的在前), 选中一张即以其地址返回 (RESULT_OK, data 为图片的 content: 地址)
 */
public class PhotosGalleryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * photos and paths are filled in the same loop, so index i in each refers to the same image;
	 * the adapter and the click handler both rely on this.
	 */
	final List<Uri> photos = new ArrayList<Uri>();
	final List<String> paths = new ArrayList<String>();
	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader(BitmapFactory.decodeResource(getResources(), R.drawable.img_add_default));
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves both lists empty, which gives an empty grid.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is _ID and column 1 is DATA, in projection order; the id is appended to
				// the external images URI to form the content URI.
				photos.add(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0)));
				paths.add(cursor.getString(1));
			}
			cursor.close();
		}
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(new PhotoAdapter());
		grid.setOnItemClickListener(this);
		setContentView(grid);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position comes straight from the grid, and the adapter uses list positions, so it
		// indexes photos directly.
		setResult(RESULT_OK, new Intent().setData(photos.get(position)));
		finish();
	}

	class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused when offered; the cast holds because this adapter only
			// ever creates ImageViews.
			ImageView image = convertView == null ? new ImageView(PhotosGalleryActivity.this) : (ImageView) convertView;
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each row is a third of the grid width, so cells come out close to square; a 1080 px
			// wide grid gives 360 px rows.
			image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					parent.getWidth() / 3));
			// Thumbnails load from the file path, while a click returns the content URI.
			imageLoader.displayImage(paths.get(position), image);
			return image;
		}
	}
}
