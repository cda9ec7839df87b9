/*
 * Popup that lists image folders. A list view from the content layout shows each folder's name,
 * first image and count, and tapping a row passes the matching folder to the registered listener.
 */
package com.zc.molihealth.ui.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zc.moli.lib.kjframe.widget.AdapterHolder;
import com.zc.moli.lib.kjframe.widget.KJAdapter;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.ImageFloder;

import java.util.List;

public class FolderListPopup extends BasePopupWindow<ImageFloder> {

	private ListView listView;

	private OnFolderSelectListener folderListener;

	public FolderListPopup(int width, int height, List<ImageFloder> items, View anchorView) {
		super(anchorView, width, height, true, items);
	}

	public void setFolderListener(OnFolderSelectListener folderListener) {
		this.folderListener = folderListener;
	}

	@Override
	public void initView() {
		// Runs from the base constructor after items has been stored, so the adapter gets the list
		// given to this popup's constructor.
		listView = (ListView) findView(R.id.id_list_dir);

		listView.setAdapter(new KJAdapter<ImageFloder>(listView, items,
				R.layout.item_dir_list) {

			@Override
			public void convert(AdapterHolder holder, ImageFloder item,
								boolean isScrolling) {
				bindHolder(holder, item, isScrolling);
			}

			public void bindHolder(AdapterHolder holder, ImageFloder item,
								   boolean isScrolling) {
				holder.setText(R.id.id_dir_item_name, item.getName());
				holder.setImageByUrl(R.id.id_dir_item_image, item.getFirstImagePath());
				// The count is followed by the suffix 张, so 12 is shown as "12张".
				holder.setText(R.id.id_dir_item_count, item.getCount() + "张");
			}
		});
	}

	@Override
	public void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
				// The listener field is read at tap time, so setFolderListener works after
				// construction; while none is set, taps do nothing. Position indexes items
				// directly, in the adapter's order.
				if (folderListener != null) {
					folderListener.onFolderSelected(items.get(position));
				}
			}
		});
	}

	@Override
	public void initData() {

	}

	@Override
	protected void bindArgs(Object... args) {

	}

	public interface OnFolderSelectListener {
		void onFolderSelected(ImageFloder folder);
	}
}
