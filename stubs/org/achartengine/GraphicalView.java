// Stand-in for AChartEngine, which no registry here serves: the members the app calls, drawing a line chart for real.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /**
     * Invalidates at once on the calling thread, unlike AChartEngine, which posts the invalidate
     * to the main thread through a handler.
     */
    public void repaint() {
        invalidate();
    }

    /**
     * Axis titles and the chart title set on the renderer are never drawn here, unlike
     * AChartEngine, which draws them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        XYMultipleSeriesRenderer r = renderer;
        int[] m = r.margins;
        float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
        canvas.drawColor(r.marginsColor);
        if (right <= left || bottom <= top) {
            return;
        }
        double xMin = r.xMin, xMax = r.xMax, yMin = r.yMin, yMax = r.yMax;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                if (Double.isNaN(r.xMin)) xMin = Double.isNaN(xMin) ? series.getX(i) : Math.min(xMin, series.getX(i));
                if (Double.isNaN(r.xMax)) xMax = Double.isNaN(xMax) ? series.getX(i) : Math.max(xMax, series.getX(i));
                if (Double.isNaN(r.yMin)) yMin = Double.isNaN(yMin) ? series.getY(i) : Math.min(yMin, series.getY(i));
                if (Double.isNaN(r.yMax)) yMax = Double.isNaN(yMax) ? series.getY(i) : Math.max(yMax, series.getY(i));
            }
        }
        if (Double.isNaN(xMin) || !(xMax > xMin)) { xMin = 0; xMax = 1; }
        if (Double.isNaN(yMin) || !(yMax > yMin)) { yMin = 0; yMax = 1; }
        paint.setTextSize(r.labelsTextSize);
        paint.setStrokeWidth(1);
        for (int i = 0; i <= r.yLabels; i++) {
            float y = bottom - (bottom - top) * i / Math.max(1, r.yLabels);
            paint.setColor(r.gridColor);
            if (r.showGridX) canvas.drawLine(left, y, right, y, paint);
            paint.setColor(r.yLabelsColor);
            paint.setTextAlign(r.yLabelsAlign);
            canvas.drawText(String.valueOf(Math.round(yMin + (yMax - yMin) * i / Math.max(1, r.yLabels))), left - 4, y, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i <= r.xLabels; i++) {
            float x = left + (right - left) * i / Math.max(1, r.xLabels);
            paint.setColor(r.gridColor);
            if (r.showGridY) canvas.drawLine(x, top, x, bottom, paint);
            paint.setColor(r.xLabelsColor);
            canvas.drawText(String.valueOf(Math.round(xMin + (xMax - xMin) * i / Math.max(1, r.xLabels))), x, bottom + r.labelsTextSize, paint);
        }
        paint.setColor(r.axesColor);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        for (int s = 0; s < dataset.getSeriesCount() && s < r.renderers.size(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer sr = r.renderers.get(s);
            paint.setColor(sr.getColor());
            float px = 0, py = 0;
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = (float) (left + (right - left) * (series.getX(i) - xMin) / (xMax - xMin));
                float y = (float) (bottom - (bottom - top) * (series.getY(i) - yMin) / (yMax - yMin));
                paint.setStrokeWidth(sr.getLineWidth());
                if (i > 0) canvas.drawLine(px, py, x, y, paint);
                // Every style but POINT is drawn as the same circle, unlike AChartEngine, which
                // draws an X, triangle, square or diamond for those styles.
                if (sr.getPointStyle() != PointStyle.POINT) {
                    paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                    canvas.drawCircle(x, y, r.pointSize, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
                px = x;
                py = y;
            }
            if (r.showLegend) {
                paint.setTextSize(r.legendTextSize);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(series.getTitle(), left + s * 200, getHeight() - 2, paint);
            }
        }
    }
}
