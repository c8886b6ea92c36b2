/*
 * Shortens counts for display, such as 1550 to "1.6k", dividing with BigDecimal and keeping one
 * decimal.
 */
package app.analytics;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class NumberFormatter {
    public static final double MILLION = 1000000.0d;
    public static final double BILLION = 1E+9d;
    public static final double THOUSAND = 1000.0d;

    public static final double divide(int value, double div) {
        // setScale(2) without a rounding mode throws ArithmeticException if digits would be lost,
        // so div must be exact at two decimals.
        BigDecimal bigValue = new BigDecimal(value).setScale(2);
        BigDecimal bigDiv = new BigDecimal(div).setScale(2);
        // Both roundings are half-even: 1550 gives 1.55 then 1.6, 1250 gives 1.25 then 1.2.
        BigDecimal divide = bigValue.divide(bigDiv, RoundingMode.HALF_EVEN);
        return divide.setScale(1, RoundingMode.HALF_EVEN).doubleValue();
    }

    public static final String formatCounter(int value) {
        return (value > BILLION) ? String.valueOf(divide(value, BILLION)) + 'b' : (value > MILLION) ? String.valueOf(divide(value, MILLION)) + 'm' : ((value > THOUSAND) ? String.valueOf(divide(value, THOUSAND)) + 'k' : String.valueOf(value));
    }
}
