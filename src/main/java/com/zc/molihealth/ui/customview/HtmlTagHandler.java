/*
 * Draws a strikethrough over text inside del, s and strike tags when Html.fromHtml is given this
 * handler. An opening tag leaves a zero-width marker span at the current end of the output. The
 * matching closing tag finds the latest marker, removes it, and spans a real StrikethroughSpan
 * from the marker's position to the current end. Other tags are ignored.
 */
package com.zc.molihealth.ui.customview;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * Html.fromHtml 不认识的标签：del/s/strike 显示为删除线
 */
public class HtmlTagHandler implements Html.TagHandler {

    private final Context context;

    public HtmlTagHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!tag.equalsIgnoreCase("del") && !tag.equalsIgnoreCase("s") && !tag.equalsIgnoreCase("strike")) {
            return;
        }
        if (opening) {
            // SPAN_MARK_MARK keeps this zero-length marker before any text appended later, so its
            // start stays where the tag opened.
            output.setSpan(new StrikethroughSpan(), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
        } else {
            StrikethroughSpan[] spans = output.getSpans(0, output.length(), StrikethroughSpan.class);
            // Walks the spans backwards and stops at the first marker it meets, so each closing
            // tag uses up exactly one marker.
            for (int i = spans.length - 1; i >= 0; i--) {
                if (output.getSpanFlags(spans[i]) == Spanned.SPAN_MARK_MARK) {
                    int start = output.getSpanStart(spans[i]);
                    output.removeSpan(spans[i]);
                    // An empty element such as <del></del> leaves start equal to the length, so no
                    // span is added.
                    if (start != output.length()) {
                        output.setSpan(new StrikethroughSpan(), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
                }
            }
        }
    }
}
