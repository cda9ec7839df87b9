/*
 * Shows a dialog fragment whose icon, title, message, optional middle view and two buttons all
 * come from the static fields of DialogHolder.DialogConfig, read when onCreateView runs. Callers
 * must set those fields before the fragment builds its view. Because the fields are static, every
 * instance reads the same values, and a value left by an earlier dialog carries over unless it is
 * reset. A part with no value is hidden: a -1 icon, a null or empty title, a null middle view, or
 * a null button listener.
 */
package net.tortavia.app.ui.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.molihealth.R;

public class AlertDialogImpl extends DialogFragment {
	

	
	public static class DialogHolder {
		/** Shared settings read when the dialog view is built. */
		public static class DialogConfig{
			static String title = "";
			/**
			 * -1 means no icon; any other value is applied as a drawable resource to the icon's
			 * background.
			 */
			static int  iconRes = -1;
			static String message = "";
			static CharSequence sureText = "";
			static View.OnClickListener sureListener;
			static CharSequence cancelText = "";
			static View.OnClickListener cancelListener;
			/**
			 * Held statically and moved into each newly built dialog's frame, so only one dialog
			 * view can hold it at a time.
			 */
			static View middleView;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e("tag", "onattach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("tag", "onCreate");
		// Set in onCreate, before onCreateView builds the view, so the custom dialog style takes
		// effect.
		this.setStyle(DialogFragment.STYLE_NORMAL, R.style.style_self_dialog_toast);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("tag", "onCreateview");
		View contentView  = inflater.inflate(R.layout.alertdialog_view, container,false);	
		
		ImageView iconImageView = (ImageView)contentView.findViewById(R.id.dialog_icon);
		if (DialogHolder.DialogConfig.iconRes==-1) {
			iconImageView.setVisibility(View.GONE);
		}else {
			iconImageView.setBackgroundResource(DialogHolder.DialogConfig.iconRes);
		}
		
		TextView titleTextView = (TextView)contentView.findViewById(R.id.dialog_title);
		// A null title and "" both hide the whole title row; the text is still set, with null
		// turned into "".
		int visible = DialogHolder.DialogConfig.title == null || DialogHolder.DialogConfig.title.equals("") ? View.GONE : View.VISIBLE;
		((LinearLayout) contentView.findViewById(R.id.dialog_title_linear)).setVisibility(visible);
		titleTextView.setText(DialogHolder.DialogConfig.title==null?"":DialogHolder.DialogConfig.title);
		
		TextView messageTextView = (TextView)contentView.findViewById(R.id.dialog_message);
		messageTextView.setText(DialogHolder.DialogConfig.message);
		
		FrameLayout frameLayout = (FrameLayout) contentView.findViewById(R.id.dialog_middle_view);
		// The view is added to this dialog's frame, so it is first removed from any earlier
		// parent, or addView throws.
		if (DialogHolder.DialogConfig.middleView==null) {
			frameLayout.setVisibility(View.GONE);
		}else {
			if (DialogHolder.DialogConfig.middleView.getParent() instanceof ViewGroup) {
				((ViewGroup) DialogHolder.DialogConfig.middleView.getParent()).removeView(DialogHolder.DialogConfig.middleView);
			}
			frameLayout.addView(DialogHolder.DialogConfig.middleView);
		}

		Button sureButton = (Button)contentView.findViewById(R.id.dialog_sure);
		Button cancelButton = (Button)contentView.findViewById(R.id.dialog_cancel);
		// A button shows only when its listener is set; text set without a listener leaves it
		// hidden.
		if (DialogHolder.DialogConfig.sureListener==null) {
			sureButton.setVisibility(View.GONE);
		}else {
			sureButton.setText(DialogHolder.DialogConfig.sureText);
			sureButton.setOnClickListener(DialogHolder.DialogConfig.sureListener);
		}
		if (DialogHolder.DialogConfig.cancelListener==null) {
			cancelButton.setVisibility(View.GONE);
		}
		else {
			cancelButton.setText(DialogHolder.DialogConfig.cancelText);
			cancelButton.setOnClickListener(DialogHolder.DialogConfig.cancelListener);
		}
		
		// With neither listener set, the whole bottom row is hidden too, not just the two buttons.
		if (DialogHolder.DialogConfig.sureListener==null&&DialogHolder.DialogConfig.cancelListener==null) {
			((LinearLayout) contentView.findViewById(R.id.dialog_linear_bottom)).setVisibility(View.GONE);
		}
		return contentView;
	}




}
