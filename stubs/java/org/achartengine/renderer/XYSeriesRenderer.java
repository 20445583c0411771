// Stand-in for AChartEngine's XYSeriesRenderer, written from the app's callers.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/**
 * How one series is drawn: line colour and width, points, values and the fill under the line.
 */
public class XYSeriesRenderer {

	private int color = Color.BLUE;
	/**
	 * The point style starts as null in this stub, unlike AChartEngine, where it starts as
	 * PointStyle.POINT.
	 */
	private PointStyle pointStyle;
	private boolean fillPoints;
	private boolean displayChartValues;
	private float chartValuesSpacing = 5;
	private float chartValuesTextSize = 10;
	private boolean fillBelowLine;
	private int fillBelowLineColor;
	private float lineWidth = 1;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setDisplayChartValues(boolean displayChartValues) {
		this.displayChartValues = displayChartValues;
	}

	public float getChartValuesSpacing() {
		return chartValuesSpacing;
	}

	public void setChartValuesSpacing(float chartValuesSpacing) {
		this.chartValuesSpacing = chartValuesSpacing;
	}

	public float getChartValuesTextSize() {
		return chartValuesTextSize;
	}

	public void setChartValuesTextSize(float chartValuesTextSize) {
		this.chartValuesTextSize = chartValuesTextSize;
	}

	public boolean isFillBelowLine() {
		return fillBelowLine;
	}

	public void setFillBelowLine(boolean fillBelowLine) {
		this.fillBelowLine = fillBelowLine;
	}

	public int getFillBelowLineColor() {
		return fillBelowLineColor;
	}

	public void setFillBelowLineColor(int fillBelowLineColor) {
		this.fillBelowLineColor = fillBelowLineColor;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}
}
