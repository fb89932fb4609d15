/*
 * Drives the price-comparison and tip screens under Robolectric the way a user would: it types
 * into inputs, clicks buttons, picks dialog rows and chooses toolbar items, then reads back the
 * visible text. Every helper that acts ends by idling the main looper, so text listeners, dialog
 * callbacks and toasts have all run before the next assertion reads anything. comparedPacks and
 * tip put a screen into a known filled state for a test to build on. The check helpers take view
 * ids, so both screens go through the same copy, shortcut, reset and restore assertions.
 */
package quick.nnkhire.quickpercentage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import java.math.BigDecimal;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Price_comparison and Tip_calculator, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingScreensTest {
    /**
     * Every input and output of the price screen: checkRestore compares each one before and after
     * recreation, and checkReset expects each one to be empty.
     */
    private static final int[] PRICE_FIELDS = {R.id.smallPriceInput, R.id.bigPriceInput, R.id.smallQuantityInput,
            R.id.bigQuantityInput, R.id.priceSmallInOutput, R.id.priceBigInOutput, R.id.totalPriceOutput,
            R.id.totalSavingsOutput, R.id.savingsPerItemOutput};
    /**
     * The same role as PRICE_FIELDS, for the tip screen.
     */
    private static final int[] TIP_FIELDS = {R.id.percentage_input, R.id.bill_input, R.id.persons_input,
            R.id.total_bill_output, R.id.tip_output, R.id.per_head_total_output, R.id.per_head_tip_output};

    /**
     * setText fires the screen's text listeners; idling the looper lets any work they post finish
     * before the caller reads the outputs.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Also serves EditText inputs, since EditText extends TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertNum(String expected, Activity a, int id) {
        // Compares by value, because BigDecimal.compareTo ignores scale, so "2.50" matches "2.5".
        // Commas are stripped first so a grouped "1,000" still parses. The actual text is the
        // failure message. An empty output throws NumberFormatException instead of failing the
        // assertion.
        assertEquals(text(a, id), 0, new BigDecimal(expected).compareTo(new BigDecimal(text(a, id).replace(",", ""))));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pick(int row) {
        // Rows are zero-based and belong to the most recently shown dialog, so the caller must
        // click the dialog's opener first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        ShadowLooper.idleMainLooper();
    }

    private static void confirm() {
        // Presses the positive button of the latest dialog, which the memory-clear buttons show
        // before clearing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String shared(Activity a, int fab) {
        click(a, fab);
        // The share button is expected to start a chooser. getNextStartedActivity takes the oldest
        // recorded start off the queue, and it gives null, so the next line throws, if nothing was
        // started.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The chooser wraps the real send intent in EXTRA_INTENT, and the shared text is read from
        // that inner intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static void menu(Activity a, int toolbar, int item) {
        // Idles first so any pending menu work has run before findItem looks up the item; the item
        // is then handed straight to onOptionsItemSelected without opening the overflow.
        ShadowLooper.idleMainLooper();
        a.onOptionsItemSelected(((Toolbar) a.findViewById(toolbar)).getMenu().findItem(item));
        ShadowLooper.idleMainLooper();
    }

    private static Price_comparison comparedPacks(ActivityController<Price_comparison> c) {
        Price_comparison a = c.setup().get();
        // Small pack: 10 for 4 items. Big pack: 18 for 10 items. The price tests trace their
        // expected outputs from these four values.
        type(a, R.id.smallPriceInput, "10");
        type(a, R.id.smallQuantityInput, "4");
        type(a, R.id.bigPriceInput, "18");
        type(a, R.id.bigQuantityInput, "10");
        return a;
    }

    private static Tip_calculator tip(ActivityController<Tip_calculator> c, String bill, String pct, String persons) {
        Tip_calculator a = c.setup().get();
        // Fills bill, then percentage, then persons, each followed by a looper idle.
        type(a, R.id.bill_input, bill);
        type(a, R.id.percentage_input, pct);
        type(a, R.id.persons_input, persons);
        return a;
    }

    /** Copy buttons: clip and toast carry the output; long press explains. */
    private static void checkCopy(Activity a, int[] buttonsAndOutputs) {
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The array holds pairs: an even index is a copy button and the next index is the output
        // it copies, so an odd length would read past the end.
        for (int i = 0; i < buttonsAndOutputs.length; i += 2) {
            // Reads the output before the click so the assertion proves the click copied what the
            // screen was showing.
            String value = text(a, buttonsAndOutputs[i + 1]);
            click(a, buttonsAndOutputs[i]);
            assertEquals(value, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(value + " copied to clipboard", ShadowToast.getTextOfLatestToast());
            // The long press must replace the "copied" toast with the hint toast.
            a.findViewById(buttonsAndOutputs[i]).performLongClick();
            assertEquals("Copy to clipboard", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Menu add-shortcut pins the screen; a create-shortcut launch returns the same shortcut and closes. */
    private static void checkShortcuts(Activity a, Class<? extends Activity> type, int toolbar, int item, String label) {
        menu(a, toolbar, item);
        // Assumes the new shortcut is the first pinned one and that its id is the label.
        List<ShortcutInfo> pinned = a.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(label, pinned.get(0).getId());
        assertEquals(type.getName(), pinned.get(0).getIntent().getComponent().getClassName());

        // A fresh launch with ACTION_CREATE_SHORTCUT: during setup the screen is expected to
        // answer with a shortcut intent and finish.
        Activity created = Robolectric.buildActivity(type, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        assertTrue(created.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(created).getResultCode());
        Intent result = shadowOf(created).getResultIntent();
        assertEquals(label, result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(type.getName(), ((Intent) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT))
                .getComponent().getClassName());
    }

    /** Reset empties every field and focuses the first input; then the memory choosers refuse. */
    private static void checkReset(Activity a, int toolbar, int item, int[] fields, int focused, int chooser) {
        menu(a, toolbar, item);
        // Every listed field, inputs and outputs alike, must be empty after reset.
        for (int id : fields) {
            assertEquals("", text(a, id));
        }
        assertTrue(a.findViewById(focused).isFocused());
        // With the outputs empty, the memory opener must show a refusal toast instead of its
        // dialog.
        click(a, chooser);
        assertEquals("Please complete the calculation!", ShadowToast.getTextOfLatestToast());
    }

    /** Inputs and outputs survive leaving and reopening the screen. */
    private static <T extends Activity> void checkRestore(ActivityController<T> c, Class<T> type, int[] fields) {
        // Captures the texts before teardown. The new activity comes from a fresh controller with
        // no saved-instance bundle, so a match can only come from state the screen keeps outside
        // the activity instance.
        String[] before = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            before[i] = text(c.get(), fields[i]);
        }
        // Pause, stop and destroy give the screen its lifecycle chances to store that state.
        c.pause().stop().destroy();
        T again = Robolectric.buildActivity(type).setup().get();
        for (int i = 0; i < fields.length; i++) {
            assertEquals(before[i], text(again, fields[i]));
        }
    }

    @Test
    public void priceComparisonComparesPacksAndSharesThem() {
        // Per item: 10/4 = 2.5 and 18/10 = 1.8. Buying the big pack's 10 items as small ones costs
        // 10 × 2.5 = 25, so the saving is 25 − 18 = 7, or 7/10 = 0.7 per item.
        Price_comparison a = comparedPacks(Robolectric.buildActivity(Price_comparison.class));
        assertNum("2.5", a, R.id.priceSmallInOutput);
        assertNum("1.8", a, R.id.priceBigInOutput);
        assertNum("25", a, R.id.totalPriceOutput);
        assertNum("7", a, R.id.totalSavingsOutput);
        assertNum("0.7", a, R.id.savingsPerItemOutput);
        // The expected share text is built from the displayed outputs, so it checks that the share
        // repeats the screen's formatting instead of fixing the digits.
        assertEquals("*Smaller Package*\nPrice : 10\nQuantity : 4\nPrice per item : " + text(a, R.id.priceSmallInOutput)
                + "\n*Bigger Package*\nPrice : 18\nQuantity : 10\nPrice per item : " + text(a, R.id.priceBigInOutput)
                + "\n*Conclusion*\nCost (if you buy smaller package) of 10 items : " + text(a, R.id.totalPriceOutput)
                + "\nSavings per item (if you buy bigger package) : " + text(a, R.id.savingsPerItemOutput)
                + "\nYou save (if you buy bigger package) : " + text(a, R.id.totalSavingsOutput)
                + "\n\nCalculated using Quick Percentage\n" + a.getString(R.string.app_link), shared(a, R.id.fab));

        // A zero quantity blanks only the outputs that depend on it: the small per-item price
        // stays 2.5, while the big per-item price and the savings go empty.
        type(a, R.id.bigQuantityInput, "0");
        assertNum("2.5", a, R.id.priceSmallInOutput);
        assertEquals("", text(a, R.id.priceBigInOutput));
        assertEquals("", text(a, R.id.totalSavingsOutput));
        type(a, R.id.smallQuantityInput, "0");
        assertEquals("", text(a, R.id.priceSmallInOutput));
    }

    @Test
    public void priceComparisonMemoryCopyAndHelp() {
        Price_comparison a = comparedPacks(Robolectric.buildActivity(Price_comparison.class));
        // The picks show the row order: 0 small per-item 2.5, 1 big per-item 1.8, 2 total 25, 3
        // saving per item 0.7, 4 total saving 7. storeParameter replaces the memory and
        // sendParameter adds to it, so the memory goes 7, then 7 + 0.7 = 7.7, then 7.7 + 2.5 =
        // 10.2.
        click(a, R.id.storeParameter);
        assertEquals(5, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        pick(4);
        assertNum("7", a, R.id.recallParameter);
        click(a, R.id.sendParameter);
        pick(3);
        assertNum("7.7", a, R.id.recallParameter);
        click(a, R.id.sendParameter);
        pick(0);
        assertNum("10.2", a, R.id.recallParameter);
        click(a, R.id.storeParameter);
        pick(2);
        assertNum("25", a, R.id.recallParameter);
        click(a, R.id.storeParameter);
        pick(1);
        assertNum("1.8", a, R.id.recallParameter);

        EditText bigPrice = a.findViewById(R.id.bigPriceInput);
        bigPrice.requestFocus();
        // The recall inserts the memory, 1.8, at the cursor of the focused input. "10+" becomes
        // "10+1.8", which evaluates to 11.8, so the big per-item price is 11.8/10 = 1.18. The
        // cursor must then sit at the end.
        bigPrice.setText("10+");
        bigPrice.setSelection(3);
        click(a, R.id.recallParameter);
        assertEquals(bigPrice.length(), bigPrice.getSelectionStart());
        assertNum("1.18", a, R.id.priceBigInOutput);

        click(a, R.id.clearMemory);
        // Clearing takes effect only after the confirmation dialog's positive button, and the
        // memory then shows 0.
        confirm();
        assertNum("0", a, R.id.recallParameter);

        checkCopy(a, new int[] {R.id.ppiSmallCopyButton, R.id.priceSmallInOutput, R.id.ppiBigCopyButton,
                R.id.priceBigInOutput, R.id.totalPriceCopyButton, R.id.totalPriceOutput,
                R.id.totalSavingsCopyButton, R.id.totalSavingsOutput, R.id.savingsPerItemCopyButton,
                R.id.savingsPerItemOutput});

        ViewGroup help = a.findViewById(R.id.helpContainer);
        click(a, R.id.helpButton);
        assertEquals(a.getString(R.string.price_comparison_help_text), text(a, R.id.helpTextTitle));
        // Once hidden, the help container must hold only its help button again, and that button
        // must be visible.
        click(a, R.id.hideHelpButton);
        assertEquals(1, help.getChildCount());
        assertTrue(help.findViewById(R.id.helpButton).isShown());
    }

    @Test
    public void priceComparisonMenuShortcutsAndRestore() {
        ActivityController<Price_comparison> c = Robolectric.buildActivity(Price_comparison.class);
        Price_comparison a = comparedPacks(c);
        // The label and toolbar item here belong to the price screen; the tip test passes its own.
        checkShortcuts(a, Price_comparison.class, R.id.price_comparison_toolbar, R.id.import_item, "Compare Prices");
        // checkRestore destroys this activity. Reset therefore runs on a fresh screen b, which
        // opens with the restored values, so reset is shown to clear real content.
        checkRestore(c, Price_comparison.class, PRICE_FIELDS);
        Price_comparison b = Robolectric.buildActivity(Price_comparison.class).setup().get();
        checkReset(b, R.id.price_comparison_toolbar, R.id.clear_item, PRICE_FIELDS, R.id.smallPriceInput,
                R.id.storeParameter);
    }

    @Test
    public void tipCalculatorSplitsTipAndSharesPlainDigits() {
        // 100 at 15% gives a tip of 15 and a total of 115. Split three ways, 115/3 shows as 38.33
        // and 15/3 shows as 5, so the outputs have two decimal places at most and no trailing
        // zeros.
        Tip_calculator a = tip(Robolectric.buildActivity(Tip_calculator.class), "100", "15", "3");
        assertEquals("15", text(a, R.id.tip_output));
        assertEquals("115", text(a, R.id.total_bill_output));
        assertEquals("38.33", text(a, R.id.per_head_total_output));
        assertEquals("5", text(a, R.id.per_head_tip_output));
        assertEquals("For 3 persons, \ntotal bill(bill+tip) is 115\ntotal tip amount is 15\nPer head contribution is 38.33"
                + "\n\nCalculated using Quick Percentage\n" + a.getString(R.string.google_play_url), shared(a, R.id.send_calculations));

        // 250 at 20%: the tip is 50, the total 300, the per-head total 100 and the per-head tip
        // 50/3 = 16.67.
        type(a, R.id.bill_input, "250");
        type(a, R.id.percentage_input, "20");
        assertEquals("300", text(a, R.id.total_bill_output));
        assertEquals("100", text(a, R.id.per_head_total_output));
        assertEquals("16.67", text(a, R.id.per_head_tip_output));
        assertTrue(shared(a, R.id.send_calculations).startsWith(
                "For 3 persons, \ntotal bill(bill+tip) is 300\ntotal tip amount is 50\nPer head contribution is 100\n"));

        // An empty and a zero person count both leave the per-head outputs blank while the total
        // still updates (200 at 20% is 240), and sharing then refuses with a toast.
        for (String persons : new String[] {"", "0"}) {
            type(a, R.id.persons_input, persons);
            type(a, R.id.bill_input, "200");
            assertEquals("240", text(a, R.id.total_bill_output));
            assertEquals("", text(a, R.id.per_head_total_output));
            assertEquals("", text(a, R.id.per_head_tip_output));
            type(a, R.id.bill_input, "250");
            click(a, R.id.send_calculations);
            assertEquals("Please complete calculation :)", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void tipCalculatorMemoryAndCopy() {
        Tip_calculator a = tip(Robolectric.buildActivity(Tip_calculator.class), "250", "20", "3");
        // The picks show the row order: 0 total 300, 1 tip 50, 2 per-head tip 16.67, 3 per-head
        // total 100. btn_memory_a adds and btn_memory_s subtracts, so the memory goes 300, then
        // 300 − 100 = 200, then 200 + 16.67 = 216.67, then 216.67 − 50 = 166.67.
        click(a, R.id.btn_memory_a);
        assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        pick(0);
        assertNum("300", a, R.id.btn_memory_display);
        click(a, R.id.btn_memory_s);
        pick(3);
        assertNum("200", a, R.id.btn_memory_display);
        click(a, R.id.btn_memory_a);
        pick(2);
        assertNum("216.67", a, R.id.btn_memory_display);
        click(a, R.id.btn_memory_s);
        pick(1);
        assertNum("166.67", a, R.id.btn_memory_display);

        click(a, R.id.btn_memory_c);
        confirm();
        assertNum("0", a, R.id.btn_memory_display);
        // After the clear, adding row 0 puts 300 back in memory.
        click(a, R.id.btn_memory_a);
        pick(0);
        EditText bill = a.findViewById(R.id.bill_input);
        bill.requestFocus();
        // Clicking the memory display inserts 300 into the focused bill, which becomes 300, so the
        // total at 20% becomes 360.
        click(a, R.id.btn_memory_display);
        assertEquals(bill.length(), bill.getSelectionStart());
        assertNum("300", a, R.id.bill_input);
        assertNum("360", a, R.id.total_bill_output);

        checkCopy(a, new int[] {R.id.copy_total_btn, R.id.total_bill_output, R.id.copy_tip_btn, R.id.tip_output,
                R.id.copy_per_head_total_btn, R.id.per_head_total_output, R.id.copy_per_head_tip_btn,
                R.id.per_head_tip_output});
    }

    @Test
    public void tipCalculatorMenuShortcutsAndRestore() {
        ActivityController<Tip_calculator> c = Robolectric.buildActivity(Tip_calculator.class);
        Tip_calculator a = tip(c, "100", "15", "3");
        checkShortcuts(a, Tip_calculator.class, R.id.main_toolbar, R.id.action_tip_calc_add_shortcut, "Tip & Split");
        checkRestore(c, Tip_calculator.class, TIP_FIELDS);
        Tip_calculator b = Robolectric.buildActivity(Tip_calculator.class).setup().get();
        checkReset(b, R.id.main_toolbar, R.id.action_clear_all, TIP_FIELDS, R.id.bill_input, R.id.btn_memory_a);
    }
}
