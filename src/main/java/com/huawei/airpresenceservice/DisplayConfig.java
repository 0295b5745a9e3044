package com.huawei.airpresenceservice;

/**
 * The phone's display as the engine is told of it.
 */
public class DisplayConfig {
}
