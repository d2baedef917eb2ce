/*
 * Stand-in for the media player SDK's PETranslation (the real SDK is not served by any registry):
 * the translation parameter.
 */
package com.huawei.PEPlayerInterface;

public class PETranslation {
    public float transX;
    public float transY;
}
