// Stand-in for AChartEngine's XYMultipleSeriesRenderer, written from the app's callers.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * How the whole chart is drawn: titles, text sizes, colours, axis ranges, labels, grid and
 * margins, and one XYSeriesRenderer per series.
 */
public class XYMultipleSeriesRenderer {

	/**
	 * AChartEngine also has a vertical orientation. Here only HORIZONTAL exists.
	 */
	public enum Orientation {
		HORIZONTAL
	}

	private String chartTitle = "";
	private String xTitle = "";
	private String yTitle = "";
	private float chartTitleTextSize = 15;
	private float axisTitleTextSize = 12;
	private float labelsTextSize = 10;
	private float legendTextSize = 12;
	private boolean applyBackgroundColor;
	private int backgroundColor = Color.BLACK;
	private int marginsColor = Color.TRANSPARENT;
	private float pointSize = 3;
	/**
	 * The four bounds start at 0 and are drawn exactly as they are set. AChartEngine leaves an
	 * unset bound empty and derives it from the series data when drawing.
	 */
	private double xAxisMin;
	private double xAxisMax;
	private double yAxisMin;
	private double yAxisMax;
	private int xLabels = 5;
	private int yLabels = 5;
	private boolean showGrid;
	private int[] margins = new int[] { 20, 30, 10, 20 };
	private final SortedMap<Double, String> xTextLabels = new TreeMap<Double, String>();
	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();

	/**
	 * Only the horizontal chart is drawn.
	 */
	public void setOrientation(Orientation orientation) {
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
	}

	public String getXTitle() {
		return xTitle;
	}

	public void setXTitle(String xTitle) {
		this.xTitle = xTitle;
	}

	public String getYTitle() {
		return yTitle;
	}

	public void setYTitle(String yTitle) {
		this.yTitle = yTitle;
	}

	public float getChartTitleTextSize() {
		return chartTitleTextSize;
	}

	public void setChartTitleTextSize(float chartTitleTextSize) {
		this.chartTitleTextSize = chartTitleTextSize;
	}

	public float getAxisTitleTextSize() {
		return axisTitleTextSize;
	}

	public void setAxisTitleTextSize(float axisTitleTextSize) {
		this.axisTitleTextSize = axisTitleTextSize;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsTextSize(float labelsTextSize) {
		this.labelsTextSize = labelsTextSize;
	}

	public float getLegendTextSize() {
		return legendTextSize;
	}

	public void setLegendTextSize(float legendTextSize) {
		this.legendTextSize = legendTextSize;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean applyBackgroundColor) {
		this.applyBackgroundColor = applyBackgroundColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setMarginsColor(int marginsColor) {
		this.marginsColor = marginsColor;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void setPointSize(float pointSize) {
		this.pointSize = pointSize;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMin(double xAxisMin) {
		this.xAxisMin = xAxisMin;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setXAxisMax(double xAxisMax) {
		this.xAxisMax = xAxisMax;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMin(double yAxisMin) {
		this.yAxisMin = yAxisMin;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setYAxisMax(double yAxisMax) {
		this.yAxisMax = yAxisMax;
	}

	/**
	 * Number of evenly spaced numeric labels on the x axis; 0 draws none.
	 */
	public int getXLabels() {
		return xLabels;
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public int getYLabels() {
		return yLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	/**
	 * Margins in the order top, left, bottom, right.
	 */
	public int[] getMargins() {
		return margins;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	/**
	 * Text shown under the x axis at x, drawn besides any numeric labels.
	 */
	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public SortedMap<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}
}
