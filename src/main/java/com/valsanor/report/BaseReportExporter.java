/*
 * Shared constants for exporters: the .xlsx extension, the key of the file-separator system
 * property, and two column widths.
 */
package com.valsanor.report;

public abstract class BaseReportExporter {

    protected static final String XLS_EXTENSION = ".xlsx";
    protected static final String FILE_SEPARATOR = "file.separator";
    protected static final int COLUMN_WIDTH = 8400;
    protected static final int SHORT_COLUMN_WIDTH = 5400;
}
