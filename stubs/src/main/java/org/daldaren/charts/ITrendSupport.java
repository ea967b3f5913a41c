// Stands in for the platform's charting service of an experiment: the chart data of its run.
package org.daldaren.charts;

import org.daldaren.charts.editor.ChartData;

public interface ITrendSupport {

    /**
     * The chart data of the run, or null when there is none.
     */
    ChartData getChartData();

}
