/*
 * Turns post text into a spannable in which web addresses are linked; a null input gives an empty
 * string instead.
 */
package com.zc.molihealth.ui.circle.utils;

import android.text.SpannableString;
import android.text.util.Linkify;

/**
 * 动态正文的显示格式：其中的网址变为可点击链接
 */
public class ContentFormatter {

    public static CharSequence format(String content) {
        if (content == null) {
            return "";
        }
        SpannableString text = new SpannableString(content);
        Linkify.addLinks(text, Linkify.WEB_URLS);
        return text;
    }
}
