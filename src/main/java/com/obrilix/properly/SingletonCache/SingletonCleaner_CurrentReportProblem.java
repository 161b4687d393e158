package com.obrilix.properly.SingletonCache;

import java.util.HashMap;

/**
 * Process-wide holder for the problem report of the frame the cleaner is working on:
 * {"string": text, "images": List of ParseFile, "timestamp": Date}.
 */
public class SingletonCleaner_CurrentReportProblem {

    public static HashMap CleanerReportProblem;

    /**
     * The field is static, so every instance shares the same report.
     */
    public static SingletonCleaner_CurrentReportProblem getInstance(){return new SingletonCleaner_CurrentReportProblem();}

    public static HashMap getCleanerReportProblem() {
        return CleanerReportProblem;
    }

    public static void setCleanerReportProblem(HashMap cleanerReportProblem) {
        CleanerReportProblem = cleanerReportProblem;
    }
}
