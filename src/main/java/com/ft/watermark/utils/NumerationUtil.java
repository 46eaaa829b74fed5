package com.ft.watermark.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumerationUtil {

    /**
     * a / b rounded half-up to the given number of decimals, e.g. divide(16, 9, 2) = 1.78.
     */
    public static double divide(int a, int b, int scale) {
        return new BigDecimal(a).divide(new BigDecimal(b), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
