/*
 * Stand-in for the media player SDK's PEOscilloscopeConfig (the real SDK is not served by any registry):
 * the oscilloscope visualisation settings.
 */
package com.huawei.PEPlayerInterface;

public class PEOscilloscopeConfig {
    public double attenuation;
}
