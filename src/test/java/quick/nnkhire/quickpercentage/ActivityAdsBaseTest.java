/*
 * Robolectric tests that pin the number-text conversions, the shared memory, ExpressionEvaluator
 * and MoneyMath that the calculator screens combine. Case tables pair an input with its expected
 * output and pass the input as the assertion message, so a failing row names itself.
 */
package quick.nnkhire.quickpercentage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.SharedPreferences;
import app.finance.MoneyMath;
import java.math.BigDecimal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the calculator jobs rest on: the text forms of numbers, the memory, the evaluator and MoneyMath. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAdsBaseTest {
    /**
     * The activity is built but not created; none of the methods tested here touch it.
     */
    private final ActivityAdsBase helper = new ActivityAdsBase(Robolectric.buildActivity(Activity.class).get());

    @Test
    public void displayFormsGroupByThreeAndComeBackPlain() {
        // "abc" and "12+3" are not numbers and come back unchanged; "1,234" parses once its comma
        // is dropped and regroups the same.
        String[][] number = {{"25", "25"}, {"1234567.5", "1,234,567.5"}, {"-1000", "-1,000"}, {"0.0001", "0.0001"},
                {"1.2E+2", "120"}, {"1,234", "1,234"}, {"1.50", "1.50"}, {"", ""}, {"abc", "abc"}, {"12+3", "12+3"}};
        for (String[] c : number) {
            assertEquals(c[0], c[1], helper.formatNumber(c[0]));
        }
        // "12+" keeps its trailing operator, and "0.12345" is not grouped because its digits
        // follow ".".
        String[][] input = {{"1234567.891", "1,234,567.891"}, {"1000+2500*3", "1,000+2,500*3"}, {"12+", "12+"},
                {"1,234", "1,234"}, {"0.12345", "0.12345"}, {"", ""}};
        for (String[] c : input) {
            assertEquals(c[0], c[1], helper.formatInput(c[0]));
            // normalizeInput undoes formatInput: the formatted text minus commas equals the input
            // minus commas.
            assertEquals(c[0], c[0].replace(",", ""), helper.normalizeInput(c[1]));
        }
        // "1E-7" survives because "E" and "-" are kept; a lone "%" is stripped to nothing.
        String[][] plain = {{"1,234.5", "1234.5"}, {"12.5 %", "12.5"}, {"-1,000", "-1000"}, {"1E-7", "1E-7"},
                {"12+3", "12+3"}, {"Error", "Error"}, {"%", ""}};
        for (String[] c : plain) {
            assertEquals(c[0], c[1], helper.toPlainNumber(c[0]));
        }
        for (String x : new String[] {"16149.15", "-2849.85", "1234567"}) {
            // BigDecimal.equals also compares scale, so the round trip must keep every digit:
            // "16149.15" has to come back with scale 2.
            assertEquals(new BigDecimal(x), new BigDecimal(helper.toPlainNumber(helper.formatNumber(x))));
        }
    }

    @Test
    public void memoryIsOneExactPlainValueSharedThroughItsPreferences() {
        // Mode 0 is Context.MODE_PRIVATE; the preferences start empty, so the memory first reads
        // "0".
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("s_memory", 0);
        assertEquals("0", helper.getMemory(prefs));
        assertEquals("12.5", helper.storeInMemory(prefs, new BigDecimal("12.5")));
        // Exact decimal sums: 12.5 + 0.1 = 12.6, then 12.6 - 20 = -7.4.
        assertEquals("12.6", helper.addToMemory(prefs, new BigDecimal("0.1")));
        assertEquals("-7.4", helper.subtractFromMemory(prefs, new BigDecimal("20")));
        ActivityAdsBase other = new ActivityAdsBase(Robolectric.buildActivity(Activity.class).get());
        // A second helper reads the same value, since the memory lives in the preferences, not in
        // the instance.
        assertEquals("-7.4", other.getMemory(prefs));
        // The exponent form 1E+3 is stored as plain "1000".
        assertEquals("1000", helper.storeInMemory(prefs, new BigDecimal("1E+3")));
        assertEquals("0", helper.clearMemory(prefs));
        assertEquals("0", other.getMemory(prefs));
        // commit writes synchronously, so the next read sees the unparsable "x".
        prefs.edit().putString("memory", "x").commit();
        // Unparsable memory counts as 0, so 0 + 5 is stored.
        assertEquals("5", helper.addToMemory(prefs, new BigDecimal("5")));
    }

    @Test
    public void evaluatorFollowsItsPrecedenceAndRejectsUnfinishedInput() {
        // Worked cases: "2^3^2" gives 64, so "^" groups left as (2^3)^2 and not 2^9 = 512;
        // "s16+s9" counts as 4 + 3; "1/3" keeps ten decimals; "99.999999999999" is cut to ten
        // nines, not rounded up to 100; "30000000001/30000000000" cuts 1.0000000000333 to "1";
        // "12.50" loses its trailing zero; commas and "%" are ignored.
        String[][] cases = {{"200", "200"}, {"12.50", "12.5"}, {"150+50", "200"}, {"2+3*4", "14"}, {"(2+3)*4", "20"},
                {"2*(3+(4-1))", "12"}, {"5-2+1", "4"}, {"3-5*2", "-7"}, {"1/3", "0.3333333333"}, {"6/3", "2"},
                {"100/8", "12.5"}, {"545/625*100", "87.2"}, {"2^10", "1024"}, {"2^3^2", "64"}, {"s16+s9", "7"},
                {"5--2", "7"}, {"3*-2", "-6"}, {"-(2+3)", "-5"}, {"0.1+0.2", "0.3"}, {"99.999999999999", "99.9999999999"},
                {"1,000", "1000"}, {"50%", "50"}, {"(1/100000000)+1", "1.00000001"}, {"2^s9", "8"},
                {"30000000001/30000000000", "1"}};
        ExpressionEvaluator evaluator = new ExpressionEvaluator();
        for (String[] c : cases) {
            assertEquals(c[0], c[1], evaluator.evaluate(c[0]));
        }
        // Every rejection, division by zero in "5/0" included, surfaces as NumberFormatException.
        for (String bad : new String[] {"", "abc", "5+", "(2+3", "5/0", "1.2.3", "--5"}) {
            try {
                evaluator.evaluate(bad);
                fail(bad);
            } catch (NumberFormatException expected) {
                // the screens leave their fields as they were
            }
        }
    }

    @Test
    public void moneyMathRoundsHalfUpToFourPlaces() {
        // Rounding is HALF_UP to four places with trailing zeros dropped: 2 of 3 as a percent is
        // 66.666... and shows "66.6667", while 18999 at 15 gives exactly 2849.85.
        assertEquals("50", MoneyMath.percentOf(new BigDecimal("25"), new BigDecimal("200")).toString());
        assertEquals("87.2", MoneyMath.ratioPercent(new BigDecimal("545"), new BigDecimal("625")).toString());
        assertEquals("66.6667", MoneyMath.ratioPercent(new BigDecimal("2"), new BigDecimal("3")).toString());
        assertEquals("200", MoneyMath.ratioPercentAlt(new BigDecimal("50"), new BigDecimal("25")).toString());
        assertEquals("2849.85", MoneyMath.percentOfValue(new BigDecimal("18999"), new BigDecimal("15")).toString());
        assertEquals("3.3333", MoneyMath.percentOfValue(new BigDecimal("10"), new BigDecimal("33.33333")).toString());
        assertEquals("12.5", MoneyMath.divideToPercent(new BigDecimal("1"), new BigDecimal("8")).toString());
        // "0.00004" rounds down to "0" and "0.00005" up to "0.0001" at the fourth place; "1E+3"
        // comes back as "1000", so these results print without an exponent.
        String[][] normal = {{"100.0000", "100"}, {"2.50000", "2.5"}, {"0.00004", "0"}, {"0.00005", "0.0001"},
                {"-2.345678", "-2.3457"}, {"1E+3", "1000"}};
        for (String[] c : normal) {
            assertEquals(c[0], c[1], MoneyMath.normalize(new BigDecimal(c[0])).toString());
        }
        // A zero divisor raises ArithmeticException from each division helper, unlike the
        // evaluator's NumberFormatException.
        for (Runnable zero : new Runnable[] {
                () -> MoneyMath.ratioPercent(BigDecimal.ONE, BigDecimal.ZERO),
                () -> MoneyMath.ratioPercentAlt(BigDecimal.ONE, BigDecimal.ZERO),
                () -> MoneyMath.divideToPercent(BigDecimal.ONE, BigDecimal.ZERO)}) {
            try {
                zero.run();
                fail();
            } catch (ArithmeticException expected) {
                // a zero divisor leaves the screens' fields as they were
            }
        }
    }
}
