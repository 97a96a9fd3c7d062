/*
 * Holds per-call SM4 settings: a mode flag, 32 round-key words and a padding switch.
 */
package com.lorvotix.cloud.common.utils.encode;

/**
 * @className: SM4_Context
 */
public class SM4_Context {
    public int mode = 1;

    public int[] sk;

    public boolean isPadding = true;

    public SM4_Context() {
        sk = new int[32];
    }
}
