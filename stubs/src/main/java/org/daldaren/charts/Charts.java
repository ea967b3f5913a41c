// Stands in for the platform's charts: the chart editor data of each model of a project.
package org.daldaren.charts;

import java.util.HashMap;
import java.util.Map;

import org.daldaren.charts.editor.ChartData;
import org.daldaren.db.Resource;
import org.daldaren.project.IProject;

public final class Charts {

    private static final Map<IProject, Map<Resource, ChartData>> DATA = new HashMap<>();

    private Charts() {
    }

    /**
     * Sets the chart editor data of the model; null clears it.
     */
    public static synchronized void resetChartEditorData(IProject project, Resource model, ChartData data) {
        Map<Resource, ChartData> byModel = DATA.computeIfAbsent(project, p -> new HashMap<>());
        if (data != null)
            byModel.put(model, data);
        else
            byModel.remove(model);
    }

    /**
     * The chart editor data of the model, or null.
     */
    public static synchronized ChartData getChartEditorData(IProject project, Resource model) {
        Map<Resource, ChartData> byModel = DATA.get(project);
        return byModel != null ? byModel.get(model) : null;
    }

}
