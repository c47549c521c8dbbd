package com.valsaro.android.analyse;

/**
 * Another name of the event entry (see AnalyseAgent).
 */
public class Analyse extends AnalyseAgent {
    private Analyse() {
    }
}
