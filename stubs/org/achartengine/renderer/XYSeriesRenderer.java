// Stand-in for AChartEngine, which no registry here serves: the members the app calls, drawing a line chart for real.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/**
 * Unlike AChartEngine's XYSeriesRenderer, this stub extends no SimpleSeriesRenderer, so it can't
 * be passed where one is expected.
 */
public class XYSeriesRenderer {
    int color = Color.BLUE;
    PointStyle pointStyle = PointStyle.POINT;
    boolean fillPoints;
    float lineWidth = 1f;
    float chartValuesTextSize = 10f;
    float pointStrokeWidth = 1f;

    public void setColor(int color) {
        this.color = color;
    }

    public void setPointStyle(PointStyle style) {
        pointStyle = style;
    }

    public void setFillPoints(boolean fill) {
        fillPoints = fill;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setChartValuesTextSize(float size) {
        chartValuesTextSize = size;
    }

    public void setPointStrokeWidth(float width) {
        pointStrokeWidth = width;
    }

    public int getColor() {
        return color;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public float getLineWidth() {
        return lineWidth;
    }
}
