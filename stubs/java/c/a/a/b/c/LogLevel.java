/*
 * Stand-in for the eSDK ECS logger's LogLevel.
 */
package c.a.a.b.c;

public enum LogLevel {
    DEBUG,
    INFO
}
