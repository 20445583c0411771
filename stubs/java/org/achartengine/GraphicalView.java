// Stand-in for AChartEngine's GraphicalView, written from the app's callers.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/**
 * Draws a line chart: the plot inside the margins with its axes, labels and grid, the chart
 * title above, the axis titles and the legend below, and each series as a line with points.
 */
public class GraphicalView extends View {

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private float left, top, right, bottom;

	/**
	 * AChartEngine's view is built around a chart object and can pan and zoom on touch. This one
	 * takes the dataset and renderer directly, only draws, and has no touch handling.
	 */
	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		XYMultipleSeriesRenderer r = renderer;
		int[] m = r.getMargins();
		float gap = r.getLabelsTextSize() / 3;
		int w = getWidth();
		int h = getHeight();
		left = m[1] + r.getAxisTitleTextSize() + gap;
		top = m[0] + r.getChartTitleTextSize() + gap;
		right = w - m[3];
		bottom = h - m[2] - r.getLabelsTextSize() - r.getAxisTitleTextSize() - r.getLegendTextSize() - 4 * gap;

		if (r.isApplyBackgroundColor()) {
			canvas.drawColor(r.getMarginsColor());
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(r.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}

		// Labels and grid
		paint.setStrokeWidth(1);
		paint.setTextSize(r.getLabelsTextSize());
		for (int i = 0; i < r.getYLabels(); i++) {
			// The labels split the range into exactly yLabels − 1 equal steps, so min 0, max 10
			// and 5 labels give 0, 2.5, 5, 7.5 and 10. AChartEngine picks rounded steps, so its
			// label count is only approximate.
			double y = r.getYAxisMin() + (r.getYAxisMax() - r.getYAxisMin()) * i / Math.max(1, r.getYLabels() - 1);
			drawGridLine(canvas, left, toY(y), right, toY(y));
			drawText(canvas, format(y), left - gap, toY(y) + r.getLabelsTextSize() / 3, Paint.Align.RIGHT);
		}
		for (int i = 0; i < r.getXLabels(); i++) {
			double x = r.getXAxisMin() + (r.getXAxisMax() - r.getXAxisMin()) * i / Math.max(1, r.getXLabels() - 1);
			drawXLabel(canvas, toX(x), format(x), gap);
		}
		for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
			double x = label.getKey();
			if (x >= r.getXAxisMin() && x <= r.getXAxisMax()) {
				drawXLabel(canvas, toX(x), label.getValue(), gap);
			}
		}

		// Axes
		paint.setColor(Color.GRAY);
		// The axes are always grey here. AChartEngine uses the renderer's axes colour.
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);

		// Titles
		paint.setTextSize(r.getChartTitleTextSize());
		drawText(canvas, r.getChartTitle(), w / 2f, top - 2 * gap, Paint.Align.CENTER);
		paint.setTextSize(r.getAxisTitleTextSize());
		drawText(canvas, r.getXTitle(), (left + right) / 2,
				bottom + r.getLabelsTextSize() + r.getAxisTitleTextSize() + 2 * gap, Paint.Align.CENTER);
		float cx = gap + r.getAxisTitleTextSize() / 2;
		float cy = (top + bottom) / 2;
		canvas.save();
		canvas.rotate(-90, cx, cy);
		drawText(canvas, r.getYTitle(), cx, cy + r.getAxisTitleTextSize() / 3, Paint.Align.CENTER);
		canvas.restore();

		// Series, kept inside the plot, then their values
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			drawSeries(canvas, dataset.getSeriesAt(s), r.getSeriesRendererAt(s));
		}
		canvas.restore();
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			if (r.getSeriesRendererAt(s).isDisplayChartValues()) {
				drawValues(canvas, dataset.getSeriesAt(s), r.getSeriesRendererAt(s));
			}
		}

		// Legend: a short line in each series' colour and its title
		float legendY = h - m[2] - gap;
		float x = left;
		paint.setTextSize(r.getLegendTextSize());
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			paint.setColor(r.getSeriesRendererAt(s).getColor());
			paint.setStrokeWidth(r.getSeriesRendererAt(s).getLineWidth());
			float lineY = legendY - r.getLegendTextSize() / 3;
			canvas.drawLine(x, lineY, x + 2 * r.getLegendTextSize(), lineY, paint);
			x += 2 * r.getLegendTextSize() + gap;
			String title = dataset.getSeriesAt(s).getTitle();
			drawText(canvas, title, x, legendY, Paint.Align.LEFT);
			x += paint.measureText(title) + 2 * r.getLegendTextSize();
		}
	}

	private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer sr) {
		int n = series.getItemCount();
		if (n == 0) {
			return;
		}
		path.reset();
		for (int i = 0; i < n; i++) {
			float px = toX(series.getX(i));
			float py = toY(series.getY(i));
			if (i == 0) {
				path.moveTo(px, py);
			} else {
				path.lineTo(px, py);
			}
		}
		if (sr.isFillBelowLine()) {
			Path fill = new Path(path);
			fill.lineTo(toX(series.getX(n - 1)), bottom);
			fill.lineTo(toX(series.getX(0)), bottom);
			fill.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(sr.getFillBelowLineColor());
			canvas.drawPath(fill, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(sr.getColor());
		paint.setStrokeWidth(sr.getLineWidth());
		canvas.drawPath(path, paint);

		if (sr.getPointStyle() == PointStyle.CIRCLE) {
			paint.setStrokeWidth(1);
			paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			for (int i = 0; i < n; i++) {
				canvas.drawCircle(toX(series.getX(i)), toY(series.getY(i)), renderer.getPointSize(), paint);
			}
		}
	}

	/**
	 * Writes the value above each point that lies inside the plot; the text may reach the margins.
	 */
	private void drawValues(Canvas canvas, XYSeries series, XYSeriesRenderer sr) {
		paint.setTextSize(sr.getChartValuesTextSize());
		for (int i = 0; i < series.getItemCount(); i++) {
			float px = toX(series.getX(i));
			float py = toY(series.getY(i));
			if (px >= left && px <= right && py >= top && py <= bottom) {
				drawText(canvas, format(series.getY(i)), px, py - sr.getChartValuesSpacing(), Paint.Align.CENTER);
			}
		}
	}

	private void drawXLabel(Canvas canvas, float x, String text, float gap) {
		drawGridLine(canvas, x, top, x, bottom);
		drawText(canvas, text, x, bottom + gap + renderer.getLabelsTextSize(), Paint.Align.CENTER);
	}

	private void drawGridLine(Canvas canvas, float x1, float y1, float x2, float y2) {
		if (renderer.isShowGrid()) {
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(x1, y1, x2, y2, paint);
		}
	}

	/**
	 * All text is dark grey here. AChartEngine takes label colours from the renderer.
	 */
	private void drawText(Canvas canvas, String text, float x, float y, Paint.Align align) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(align);
		canvas.drawText(text, x, y, paint);
	}

	private float toX(double x) {
		return (float) (left + (x - renderer.getXAxisMin()) / (renderer.getXAxisMax() - renderer.getXAxisMin()) * (right - left));
	}

	private float toY(double y) {
		return (float) (bottom - (y - renderer.getYAxisMin()) / (renderer.getYAxisMax() - renderer.getYAxisMin()) * (bottom - top));
	}

	private static String format(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}
}
