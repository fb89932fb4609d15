/*
 * Static BigDecimal helpers for percentages, compound growth and margin pricing, all rounding
 * half-up. Each helper passes its result through normalize, which rounds to four places and then
 * returns either a plain integer or a value with trailing zeros stripped.
 */
package app.finance;

import java.math.BigDecimal;
import java.math.RoundingMode;

public abstract class MoneyMath {
    private static final BigDecimal PERCENT_BASE = new BigDecimal("100");
    private static final RoundingMode ROUNDING_MODE = RoundingMode.HALF_UP;

    public static BigDecimal compoundGrowth(double principal, double rate, double periods, double timesPerPeriod) {
        // Periodic compounding in double: principal 1000, rate 10, periods 2 and timesPerPeriod 1
        // give 1000 × 1.1² = 1210.
        double value = principal * Math.pow((rate / 100.0 / timesPerPeriod) + 1.0, timesPerPeriod * periods);
        BigDecimal result = new BigDecimal(String.valueOf(value)).setScale(4, ROUNDING_MODE);
        return normalize(result);
    }

    public static BigDecimal percentOf(BigDecimal rate, BigDecimal base) {
        BigDecimal multiplied = base.multiply(rate);
        BigDecimal result = multiplied.divide(PERCENT_BASE, 4, ROUNDING_MODE);
        return normalize(result);
    }

    public static BigDecimal ratioPercent(BigDecimal value, BigDecimal total) {
        BigDecimal multiplied = value.multiply(PERCENT_BASE);
        BigDecimal result = multiplied.divide(total, 4, ROUNDING_MODE);
        return normalize(result);
    }

    public static BigDecimal ratioPercentAlt(BigDecimal value, BigDecimal total) {
        BigDecimal multiplied = value.multiply(PERCENT_BASE);
        BigDecimal result = multiplied.divide(total, 4, ROUNDING_MODE);
        return normalize(result);
    }

    public static BigDecimal percentChange(BigDecimal from, BigDecimal to) {
        BigDecimal diff = to.subtract(from);
        // Divides by the absolute starting value, so a rise from a negative start stays positive:
        // -50 to -25 gives 25/50 × 100 = 50. A zero start throws ArithmeticException.
        BigDecimal ratio = diff.divide(from.abs(), 16, ROUNDING_MODE);
        BigDecimal result = ratio.multiply(PERCENT_BASE);
        return normalize(result);
    }

    public static BigDecimal percentOfValue(BigDecimal first, BigDecimal second) {
        BigDecimal multiplied = first.multiply(second);
        BigDecimal result = multiplied.divide(PERCENT_BASE, 4, ROUNDING_MODE);
        return normalize(result);
    }

    public static BigDecimal scaledPercentOf(BigDecimal base, BigDecimal rate) {
        // Keeps four more digits than the rate has: rate 12.5 (scale 1) divides at scale 5 to give
        // 0.12500.
        int scale = rate.scale() + 4;
        BigDecimal fraction = rate.divide(PERCENT_BASE, scale, ROUNDING_MODE);
        return normalize(base.multiply(fraction));
    }

    public static BigDecimal divideToPercent(BigDecimal value, BigDecimal base) {
        BigDecimal ratio = value.divide(base, 16, ROUNDING_MODE);
        return normalize(ratio.multiply(PERCENT_BASE));
    }

    public static BigDecimal priceFromMargin(BigDecimal amount, BigDecimal marginPercent) {
        // A margin of 100 or more would make the divisor zero or negative.
        if (marginPercent.compareTo(PERCENT_BASE) >= 0) {
            throw new RuntimeException("Margin percentage should less than 100.");
        }
        BigDecimal marginFactor = marginPercent.divide(PERCENT_BASE, 4, ROUNDING_MODE);
        BigDecimal denominator = new BigDecimal("1").subtract(marginFactor);
        // Finds the price at which the margin is the given share of that price: amount 60 with
        // margin 40 gives 60 / 0.6 = 100.
        BigDecimal result = amount.divide(denominator, 4, ROUNDING_MODE);
        return normalize(result);
    }

    public static BigDecimal normalize(BigDecimal value) {
        BigDecimal rounded = new BigDecimal(value.toString()).setScale(4, ROUNDING_MODE);
        BigDecimal result;
        try {
            // toBigIntegerExact throws when any fractional digit is nonzero, so 12.5000 falls
            // through to stripTrailingZeros and gives 12.5, while 12.0000 becomes 12.
            result = new BigDecimal(rounded.toBigIntegerExact());
        } catch (ArithmeticException e) {
            result = rounded.stripTrailingZeros();
        }
        return result;
    }
}
