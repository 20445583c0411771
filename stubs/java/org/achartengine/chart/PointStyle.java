// Stand-in for AChartEngine's PointStyle, written from the app's callers.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
