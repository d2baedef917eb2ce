/*
 * Stand-in for the media player SDK's PERotation (the real SDK is not served by any registry):
 * the rotation parameter.
 */
package com.huawei.PEPlayerInterface;

public class PERotation {
    public float rotZ;
}
