package com.valsaro.android.analyse;

/**
 * Reports what a view of a page showed. It is a page listener: FrameFragment hands its view
 * analysers to PageAttacher (getPageListener), which adds them to the page's listeners.
 */
public interface ViewAnalyser extends PageListener {
}
