/*
 * A named ArticleListAdapter built from a JSONArray of articles, with no behaviour of its own.
 */
package net.velsaro.app.adapter;

import android.content.Context;

import org.json.JSONArray;

/**
 * 个人主页上他的话题
 */
public class HomepageAdapter extends ArticleListAdapter {

	public HomepageAdapter(Context context, JSONArray articles) {
		super(context, articles);
	}
}
