/*
 * Base for popups whose content is the view passed as anchorView. The constructor stores that
 * view, its context and any supplied list, and passes extra arguments to bindArgs. It then makes
 * the window dismiss on outside touches and calls initView, initListener and initData in that
 * order, so subclasses build their UI during construction.
 */
package com.zc.molihealth.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * @param <T> ListView Adapter的类型
 */
public abstract class BasePopupWindow<T> extends PopupWindow {
	protected View anchorView;
	protected Context context;
	protected List<T> items;

	public BasePopupWindow(View anchorView, int width, int height, boolean focusable) {
		this(anchorView, width, height, focusable, null);
	}

	public BasePopupWindow(View anchorView, int width, int height, boolean focusable, List<T> items) {
		this(anchorView, width, height, focusable, items, new Object[]{});
	}

	/**
	 * @param width PopupWindow的宽度
	 * @param items List适配器的数据集合
	 * @param args 额外的参数列表
	 */
	public BasePopupWindow(View anchorView, int width, int height, boolean focusable, List<T> items, Object... args) {
		// PopupWindow takes this first argument as its content view, so findView searches the
		// popup's own layout.
		super(anchorView, width, height, focusable);
		this.anchorView = anchorView;
		this.context = anchorView.getContext();
		if (items != null) {
			this.items = items;
		}
		if (args != null && args.length > 0) {
			bindArgs(args);
		}
		//背景不能为空，否则不能触发OnKey事件
		setBackgroundDrawable(new BitmapDrawable());
		//不打开响应不了TouchInterceptor事件
		setTouchable(true);
		//设置可点击外部来消除POPWindow
		setOutsideTouchable(true);
		setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean intercepted = false;
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					intercepted = true;
				}
				return intercepted;
			}
		});

		// These hooks run inside the superclass constructor, before a subclass's field
		// initializers, so a subclass field with an initializer would overwrite what they set.
		initView();
		initListener();
		initData();
	}

	public View findView(int id) {
		return anchorView.findViewById(id);
	}

	public abstract void initView();

	/**
	 * 参数绑定到成员变量，提供给初始化View与数据的方法使用
	 *
	 * @param args
	 */
	protected abstract void bindArgs(Object... args);

	public abstract void initListener();

	/**
	 * 初始化数据
	 */
	public abstract void initData();

	protected static int dpToPx(Context context, int dp) {
		// Adding 0.5 before the cast rounds to nearest: density 1.5 and 11 dp give 16.5 + 0.5 = 17
		// px.
		return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
	}
}
