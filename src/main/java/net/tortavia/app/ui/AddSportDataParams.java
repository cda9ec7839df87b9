/*
 * Builds the request parameters for uploading one hand-entered sport record. It reads the date,
 * steps, distance and calorie values from the record held by the given SubmitSportThread.
 */
package net.tortavia.app.ui;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import net.velsaro.app.util.ToastUtils;

class AddSportDataParams extends HashMap<String, Object> {
    final SubmitSportThread submitSportThread;

    AddSportDataParams(final SubmitSportThread submitSportThread)
            throws UnsupportedEncodingException {
        super();
        this.submitSportThread = submitSportThread;

        put("action", "addsportdata");
        put("userid", "");
        // The date string from ToastUtils.formatDate is URL-encoded as UTF-8. The constructor
        // declares UnsupportedEncodingException instead of catching it.
        put("uploadtime", URLEncoder.encode(ToastUtils.formatDate(
                submitSportThread.record.year, submitSportThread.record.month,
                submitSportThread.record.day), "utf-8"));
        put("bushu", submitSportThread.record.steps);
        put("distance", submitSportThread.record.distance);
        put("kcal", submitSportThread.record.calorie);
    }
}
