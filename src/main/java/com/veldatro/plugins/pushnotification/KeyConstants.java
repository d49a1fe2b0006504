package com.veldatro.plugins.pushnotification;

/**
 * Marks the push plugin's classes.
 */
public interface KeyConstants {
}
