package com.lorvotix.cloud.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的浮点数运算
 */
public class ArithUtil {

    /**
     * 乘法. A NaN or infinite factor gives the plain double product.
     */
    public static double mul(double v1, double v2) {
        if (!Double.isFinite(v1) || !Double.isFinite(v2)) {
            return v1 * v2;
        }
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    /**
     * 除法, rounded half-up to scale decimals; a zero divisor gives 0.
     */
    public static double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        if (v2 == 0 || !Double.isFinite(v1) || !Double.isFinite(v2)) {
            return 0;
        }
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 四舍五入 to scale decimals; a NaN or infinite value gives 0.
     */
    public static double round(double v, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        if (!Double.isFinite(v)) {
            return 0;
        }
        return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
