/*
 * Stand-in for the eSDK ECS logger's LogLevel (obfuscated name c.a.a.b.c.b_2).
 */
package c.a.a.b.c;

public enum b_2 {
    DEBUG,
    INFO
}
