package com.veldatro.plugins.utilities;

/**
 * Marks the classes that log through the plugins' debug switch.
 */
public interface RGDebugTags {
}
