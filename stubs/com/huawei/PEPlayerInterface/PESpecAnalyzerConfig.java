/*
 * Stand-in for the media player SDK's PESpecAnalyzerConfig (the real SDK is not served by any registry):
 * the spectrum analyser visualisation settings.
 */
package com.huawei.PEPlayerInterface;

public class PESpecAnalyzerConfig {
    public double attenuation;
    public int cutoffFreq;
}
