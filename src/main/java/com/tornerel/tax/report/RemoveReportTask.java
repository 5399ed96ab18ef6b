/*
 * Deletes one cached report's file, found by joining the cache's directory with the report's file
 * name, whenever the task is run.
 */
package com.tornerel.tax.report;

import java.io.File;

public class RemoveReportTask implements Runnable {
    public final ReportCache cache;
    public final ReportCache.CachedReport report;

    public RemoveReportTask(ReportCache cache, ReportCache.CachedReport report) {
        this.cache = cache;
        this.report = report;
    }

    @Override
    public void run() {
        new File(cache.cacheDir, report.fileName).delete();
    }
}
