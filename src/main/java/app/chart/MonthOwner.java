/*
 * Plain mutable holder pairing a content resolver with a reports fragment.
 */
package app.chart;

import android.content.ContentResolver;

import app.reports.ReportsFragment;

public final class MonthOwner {
    public ContentResolver resolver;
    public ReportsFragment dataSource;
}
