package com.melrotia.dsji;

/**
 * Implemented by values that give their own short text in a variables listing.
 */
public interface ReportOutput {

    String getReportOutput(Object val);
}
