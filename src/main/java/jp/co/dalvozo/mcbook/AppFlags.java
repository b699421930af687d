/*
 * One mutable static flag shared across the process, false until some code sets it.
 */
package jp.co.dalvozo.mcbook;

public final class AppFlags {
    public static boolean enabled;
}
