/*
 * Robolectric tests that drive the Margin, Compound_Interest, GSTCalculator and Percentage_change
 * screens through their views and check the text they show, copy and share. Small helpers stand in
 * for the user: type focuses and fills a field, click presses a view, choose and confirm answer
 * the memory dialogs, paste inserts the memory at a caret, and shared and clip read what left the
 * app. Each helper idles the main looper afterwards so work the screens post has run before any
 * assertion.
 */
package quick.nnkhire.quickpercentage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Margin, Compound_Interest, GSTCalculator and Percentage_change driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class BusinessScreensTest {

    /**
     * setup runs create, start, resume and visible; idling the main looper then runs anything
     * posted during start-up, so restored inputs and results are in place.
     */
    private static <T extends Activity> ActivityController<T> launch(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Focuses the field (running its focus listener), then replaces its text. */
    private static void type(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        // Focus comes first so the field is the focused one when its text changes and when a later
        // paste targets it.
        field.requestFocus();
        field.setText(text);
        // Lets posted recalculations finish before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only as many ids as expected values are checked, so a short list asserts a prefix of the
     * fields.
     */
    private static void assertTexts(Activity a, int[] ids, String... expected) {
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(a, ids[i]));
        }
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens a memory chooser and picks a row; returns the chooser's rows. */
    private static String choose(Activity a, int button, int row) {
        click(a, button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // All rows are joined with "|" so a whole list is compared in one assert.
        String rows = String.join("|", shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(row);
        ShadowLooper.idleMainLooper();
        // Picking a row must also close the chooser.
        assertTrue(!dialog.isShowing());
        return rows;
    }

    private static void confirm(Activity a, int button) {
        // Clicks the button, then takes the latest dialog as the confirmation and presses its
        // positive button.
        click(a, button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Puts the caret of the (focused) field at start..end and taps the paste button. */
    private static String paste(Activity a, int id, String before, int start, int end, int button) {
        type(a, id, before);
        EditText field = a.findViewById(id);
        // With start below end the memory replaces the selection; with start equal to end it is
        // inserted at the caret.
        field.setSelection(start, end);
        click(a, button);
        // Result as text@caret: "80" with the caret at 1 and memory "120" gives "81200@4", the
        // caret after the three inserted characters.
        return field.getText() + "@" + field.getSelectionStart();
    }

    private static String shared(Activity a) {
        // Sharing goes through a chooser that wraps the actual intent, so the shared text is read
        // from the wrapped one.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static String clip(Activity a) {
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Field ids per screen, in the order the assertTexts calls list their expected texts.
     */
    private static final int[] MARGIN = {R.id.eCost, R.id.eMargin, R.id.eRevenue, R.id.eProfit};
    private static final int[] CI = {R.id.etPrinciple, R.id.etRateOfInterest, R.id.tYears, R.id.tMonths,
            R.id.tDays, R.id.eInterest, R.id.eFinal};
    private static final int[] GST = {R.id.gstcalculator__initialamount, R.id.gstcalculator__rateofgst,
            R.id.gstcalculator__netamount, R.id.gstcalculator__gstamount, R.id.gstcalculator__totalamount};
    private static final int[] CHANGE = {R.id.g1, R.id.g3, R.id.g5, R.id.perc_chng_e1_ident};

    /**
     * Principal and rate for one year, then the frequency spinner index; index 3 is monthly and 0
     * yearly.
     */
    private static void compound(Activity a, String principal, String rate, int frequency) {
        type(a, R.id.etPrinciple, principal);
        type(a, R.id.etRateOfInterest, rate);
        type(a, R.id.tYears, "1");
        ((Spinner) a.findViewById(R.id.frequencyDropdown)).setSelection(frequency);
        // Idling lets the spinner's selection listener run.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void marginGivesRevenueAndProfitBelow100Percent() {
        Margin a = launch(Margin.class).get();
        // Cost 80 at margin 20 fits revenue = cost / (1 - margin/100): 80 / 0.8 = 100, profit 100
        // - 80 = 20.
        type(a, R.id.eCost, "80");
        type(a, R.id.eMargin, "20");
        assertTexts(a, MARGIN, "80", "20", "100", "20");
        type(a, R.id.eCost, "100");
        type(a, R.id.eMargin, "30");
        // 100 / 0.7 = 142.857142..., shown rounded to four places, with profit 42.8571.
        assertTexts(a, MARGIN, "100", "30", "142.8571", "42.8571");
        // A margin of 100 would divide by zero, so a toast appears and both outputs show "Error".
        type(a, R.id.eMargin, "100");
        assertEquals("Margin percentage should less than 100.", ShadowToast.getTextOfLatestToast());
        assertTexts(a, MARGIN, "100", "100", "Error", "Error");
        // With "Error" shown, sharing is refused and no activity starts; the bMargin button
        // refuses too.
        click(a, R.id.bShare);
        assertEquals("Please complete calculation :)", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        click(a, R.id.bMargin);
        assertEquals("Please complete the calculation!", ShadowToast.getTextOfLatestToast());
        // Emptying the margin resets both outputs to "0" rather than computing them.
        type(a, R.id.eMargin, "");
        assertTexts(a, MARGIN, "100", "", "0", "0");
    }

    @Test
    public void compoundInterestFollowsFrequencyAndDuration() {
        Compound_Interest a = launch(Compound_Interest.class).get();
        // Monthly at 12 % for one year: 1000 x 1.01^12 = 1126.82503..., shown to four places
        // without the trailing zero, with interest 126.825; the principal field itself is shown
        // grouped.
        compound(a, "1000", "12", 3);
        Spinner frequency = a.findViewById(R.id.frequencyDropdown);
        assertTexts(a, CI, "1,000", "12", "1", "0", "0", "126.825", "1,126.825");
        // Expected balances at 10 % for one year, e.g. quarterly 1000 x 1.025^4 = 1103.8129 and
        // daily 1000 x (1 + 0.1/365)^365 = 1105.1558; labels are the spinner's items at the same
        // index.
        String[] finals = {"1,100", "1,102.5", "1,103.8129", "1,104.7131", "1,105.0651", "1,105.1558"};
        String[] labels = {"yearly", "half-yearly", "quarterly", "monthly", "weekly", "daily"};
        type(a, R.id.etRateOfInterest, "10");
        for (int i = 0; i < 6; i++) {
            frequency.setSelection(i);
            ShadowLooper.idleMainLooper();
            assertEquals(labels[i], frequency.getSelectedItem());
            assertEquals(finals[i], text(a, R.id.eFinal));
        }
        type(a, R.id.tYears, "");
        type(a, R.id.tMonths, "");
        // 365 days with the daily frequency still selected give the same balance as one
        // daily-compounded year.
        type(a, R.id.tDays, "365");
        assertTexts(a, CI, "1,000", "10", "0", "0", "365", "105.1558", "1,105.1558");
        frequency.setSelection(0);
        type(a, R.id.tDays, "1000");
        type(a, R.id.etRateOfInterest, "5");
        // 1000 days count as 1000/365 years in the exponent: 1000 x 1.05^(1000/365) gives about
        // 1143.0175, and the days field is shown grouped.
        assertTexts(a, CI, "1,000", "5", "0", "0", "1,000", "143.0175", "1,143.0175");
        type(a, R.id.etRateOfInterest, "6");
        // The same span at 6 %: 1000 x 1.06^(1000/365) gives about 1173.0895.
        assertTexts(a, CI, "1,000", "6", "0", "0", "1,000", "173.0895", "1,173.0895");
    }

    @Test
    public void gstAddsOrSubtractsAtPresetRates() {
        GSTCalculator a = launch(GSTCalculator.class).get();
        type(a, R.id.gstcalculator__initialamount, "1000");
        EditText rate = a.findViewById(R.id.gstcalculator__rateofgst);
        int[] presets = {R.id.gstcalculator__rate5, R.id.gstcalculator__rate12, R.id.gstcalculator__rate28,
                R.id.gstcalculator__rate18};
        String[] rates = {"5", "12", "28", "18"};
        for (int i = 0; i < 4; i++) {
            // Each preset fills the rate field and puts the caret after the last digit.
            click(a, presets[i]);
            assertEquals(rates[i], rate.getText().toString());
            assertEquals(rates[i].length(), rate.getSelectionStart());
        }
        click(a, R.id.gstcalculator__addgst);
        // Adding 18 % to 1000 gives GST 180 and total 1,180; the amount field itself stays
        // ungrouped.
        assertTexts(a, GST, "1000", "18", "1,000", "180", "1,180");
        // The GST is split evenly into CGST and SGST at 9 % each, printed with four decimals.
        assertEquals("CGST @ 9.0000% = 90.0000 SGST @ 9.0000% = 90.0000", text(a, R.id.gstcalculator__taxbreakdown));
        type(a, R.id.gstcalculator__initialamount, "1180");
        click(a, R.id.gstcalculator__subtractgst);
        // Subtracting treats 1180 as GST-inclusive: net 1180 / 1.18 = 1000 and GST 180, both shown
        // with four decimals, total 1,180.
        assertTexts(a, GST, "1180", "18", "1,000.0000", "180.0000", "1,180");
        assertEquals("After Subtracting GST", text(a, R.id.gstcalculator__modelabel));
        click(a, R.id.gstcalculator__addgst);
        assertEquals("After Adding GST", text(a, R.id.gstcalculator__modelabel));
        type(a, R.id.gstcalculator__initialamount, "abc");
        click(a, R.id.gstcalculator__subtractgst);
        assertEquals("Please enter valid input :-)", ShadowToast.getTextOfLatestToast());
        // Invalid input only raises a toast: the fields keep the results of the last add on 1180
        // (GST 1180 x 0.18 = 212.4, total 1,392.4) and the mode label does not change.
        assertTexts(a, GST, "abc", "18", "1,180", "212.4", "1,392.4");
        assertEquals("After Adding GST", text(a, R.id.gstcalculator__modelabel));
    }

    @Test
    public void percentageChangeShowsIncreaseOrDecrease() {
        Percentage_change a = launch(Percentage_change.class).get();
        type(a, R.id.g1, "50");
        type(a, R.id.g3, "75");
        // Change relative to the first value: (75 - 50) / 50 = 50 %, described as an increase.
        assertTexts(a, CHANGE, "50", "75", "50 %", "50 is increased by 50 %");
        type(a, R.id.g1, "80");
        type(a, R.id.g3, "60");
        // (60 - 80) / 80 = -25 %, shown negative and described as a decrease by 25 %.
        assertTexts(a, CHANGE, "80", "60", "-25 %", "80 is decreased by 25 %");
        type(a, R.id.g1, "0");
        // A first value of 0 cannot be divided by, so both outputs are left empty.
        assertTexts(a, CHANGE, "0", "60", "", "");
    }

    @Test
    public void marginMemoryCopyShareAndHelp() {
        Margin a = launch(Margin.class).get();
        click(a, R.id.bShare);
        assertEquals("Please complete calculation :)", ShadowToast.getTextOfLatestToast());
        type(a, R.id.eCost, "80");
        type(a, R.id.eMargin, "20");
        click(a, R.id.bShare);
        // The shared text lists the inputs and results, followed by a credit line.
        assertTrue(shared(a).startsWith("Cost : 80\nMargin(%) : 20 %\nRevenue : 100\nProfit : 20\n\nCalculated using Quick Percentage\n"));
        click(a, R.id.bCopyProfit);
        // The copied profit is the shown text, and the toast echoes it.
        assertEquals("20", clip(a));
        assertEquals("20 copied to clipboard", ShadowToast.getTextOfLatestToast());
        // The chooser lists revenue then profit; picking revenue sets the memory to 100, shown on
        // bInsert.
        assertEquals("100|20", choose(a, R.id.bMargin, 0));
        assertEquals("100", text(a, R.id.bInsert));
        // Row 1 from bRevenue adds the profit: 100 + 20 = 120.
        choose(a, R.id.bRevenue, 1);
        assertEquals("120", text(a, R.id.bInsert));
        assertEquals("81200@4", paste(a, R.id.eCost, "80", 1, 1, R.id.bInsert));
        // With "1234" and 1..3 selected, "23" is replaced: "1" + "120" + "4" = "11204", caret at
        // 4.
        assertEquals("11204@4", paste(a, R.id.eMargin, "1234", 1, 3, R.id.bInsert));
        // After confirming, the memory is cleared to 0.
        confirm(a, R.id.bRecall);
        assertEquals("0", text(a, R.id.bInsert));
        // The memory is inserted after a trailing operator just the same.
        assertEquals("80+0@4", paste(a, R.id.eCost, "80+", 3, 3, R.id.bInsert));

        ViewGroup help = a.findViewById(R.id.helpLayout);
        click(a, R.id.bHelpE);
        assertEquals(a.getString(R.string.margin_expanded_help_text), text(a, R.id.helpLabel));
        // Collapsing removes the help text and leaves only the expand button in the container.
        click(a, R.id.bHelpNE);
        assertEquals(1, help.getChildCount());
        assertEquals(R.id.bHelpE, help.getChildAt(0).getId());
    }

    @Test
    public void compoundInterestMemoryCopyAndShare() {
        Compound_Interest a = launch(Compound_Interest.class).get();
        click(a, R.id.fab_ci);
        assertEquals("Please complete calculation :)", ShadowToast.getTextOfLatestToast());
        compound(a, "1000", "12", 3);
        // Once results exist, the share text lists the inputs, duration, frequency and results.
        click(a, R.id.fab_ci);
        assertTrue(shared(a).startsWith("Initial principal : 1,000\nInterest rate : 12 % \nDuration : 1 Years, 0 Months,"
                + " 0 Days\nCompound frequency : monthly\nTotal interest : 126.825\nFinal balance : 1,126.825\n\n"));
        click(a, R.id.copyFinal_ci);
        // Unlike the GST total, the copied balance keeps its grouping.
        assertEquals("1,126.825", clip(a));
        ((Spinner) a.findViewById(R.id.frequencyDropdown)).setSelection(0);
        ShadowLooper.idleMainLooper();
        // Yearly at 12 % for one year gives interest 120 and final 1,120; picking interest stores
        // 120.
        assertEquals("120|1,120", choose(a, R.id.minterest_ci, 0));
        assertEquals("120", text(a, R.id.minsert_ci));
        // Adding the final balance gives 120 + 1120 = 1,240 on the memory button.
        choose(a, R.id.mfinal_ci, 1);
        assertEquals("1,240", text(a, R.id.minsert_ci));
        // The memory is pasted without grouping: "1" + "1240" + "2", with the caret after the four
        // digits at 5.
        assertEquals("112402@5", paste(a, R.id.etRateOfInterest, "12", 1, 1, R.id.minsert_ci));
        confirm(a, R.id.rmemory_ci);
        assertEquals("0", text(a, R.id.minsert_ci));
        // After clearing, "0" goes after the "5" and the caret lands at 2.
        assertEquals("50@2", paste(a, R.id.etPrinciple, "5", 1, 1, R.id.minsert_ci));
    }

    @Test
    public void gstMemoryCopyAndShare() {
        GSTCalculator a = launch(GSTCalculator.class).get();
        click(a, R.id.gstcalculator__share);
        assertEquals("Please complete calculation :)", ShadowToast.getTextOfLatestToast());
        type(a, R.id.gstcalculator__initialamount, "1000");
        click(a, R.id.gstcalculator__rate18);
        click(a, R.id.gstcalculator__addgst);
        click(a, R.id.gstcalculator__share);
        // The share text states the mode, "After adding GST", between the inputs and the results.
        assertTrue(shared(a).startsWith("Initial Amount : 1,000\nRate of GST (%) : 18 %\nAfter adding GST\n"
                + "Net Amount : 1,000\nGST Amount : 180\nTotal Amount : 1,180\n\nCalculated using "));
        click(a, R.id.gstcalculator__copytotalamount);
        // The copied total is ungrouped even though it is shown as 1,180.
        assertEquals("1180", clip(a));
        // Storing row 1, the GST amount, sets the memory to 180.
        assertEquals("1,000|180|1,180", choose(a, R.id.memory__store, 1));
        assertEquals("180", text(a, R.id.memory__value));
        // Adding row 2, the total, gives 180 + 1180 = 1,360.
        choose(a, R.id.memory__add, 2);
        assertEquals("1,360", text(a, R.id.memory__value));
        // "18" with the caret at 1 becomes "1" + "1360" + "8", caret at 5.
        assertEquals("113608@5", paste(a, R.id.gstcalculator__rateofgst, "18", 1, 1, R.id.memory__value));
        confirm(a, R.id.memory__clear);
        assertEquals("0", text(a, R.id.memory__value));
        // With the caret at 0 the cleared memory "0" goes first.
        assertEquals("0100@1", paste(a, R.id.gstcalculator__initialamount, "100", 0, 0, R.id.memory__value));
    }

    @Test
    public void percentageChangeMemoryCopyShareAndHelp() {
        Percentage_change a = launch(Percentage_change.class).get();
        click(a, R.id.perc_chng_shareButton);
        assertEquals("Please complete calculation :)", ShadowToast.getTextOfLatestToast());
        click(a, R.id.g6);
        // Before any result exists, pressing g6 only shows a toast.
        assertEquals("Please complete the calculation!", ShadowToast.getTextOfLatestToast());
        type(a, R.id.g1, "80");
        type(a, R.id.g3, "60");
        click(a, R.id.perc_chng_shareButton);
        assertTrue(shared(a).startsWith("80 decreased by 25 % is 60\n\nCalculated using "));
        click(a, R.id.perc_chng_copyButton);
        // The copied change includes its sign and the " %" suffix.
        assertEquals("-25 %", clip(a));
        // After two presses of g6 the memory shown on g9 reads -50, a step of -25, the change, per
        // press.
        click(a, R.id.g6);
        click(a, R.id.g6);
        assertEquals("-50", text(a, R.id.g9));
        // After g7 it reads -50 - (-25) = -25.
        click(a, R.id.g7);
        assertEquals("-25", text(a, R.id.g9));
        // The negative memory is inserted with its sign: "6" + "-25" + "0".
        assertEquals("6-250@4", paste(a, R.id.g3, "60", 1, 1, R.id.g9));
        confirm(a, R.id.g8);
        assertEquals("0", text(a, R.id.g9));
        // Selecting all of "80" replaces it with the cleared memory "0".
        assertEquals("0@1", paste(a, R.id.g1, "80", 0, 2, R.id.g9));

        ViewGroup help = a.findViewById(R.id.perc_chng_help_container);
        click(a, R.id.help_button);
        assertEquals(a.getString(R.string.percentChangeHelpText), text(a, R.id.help_info));
        click(a, R.id.helpClose_button_inLayout);
        // Closing help leaves the container with its single child holding help_button.
        assertEquals(1, help.getChildCount());
        assertTrue(help.getChildAt(0).findViewById(R.id.help_button) != null);
    }

    @Test
    public void resetMenuClearsEachScreen() {
        Margin m = launch(Margin.class).get();
        type(m, R.id.eCost, "80");
        type(m, R.id.eMargin, "20");
        // The clear menu item empties every input, resets Margin's outputs to "0" and returns
        // focus to the first field.
        assertTrue(shadowOf(m).clickMenuItem(R.id.clearButtonMenu));
        assertTexts(m, MARGIN, "", "", "0", "0");
        assertTrue(m.findViewById(R.id.eCost).isFocused());

        Compound_Interest c = launch(Compound_Interest.class).get();
        compound(c, "1000", "12", 3);
        assertTrue(shadowOf(c).clickMenuItem(R.id.clear));
        assertTexts(c, CI, "", "", "", "", "", "", "");
        assertTrue(c.findViewById(R.id.etPrinciple).isFocused());

        GSTCalculator g = launch(GSTCalculator.class).get();
        type(g, R.id.gstcalculator__initialamount, "1000");
        click(g, R.id.gstcalculator__rate18);
        click(g, R.id.gstcalculator__addgst);
        assertTrue(shadowOf(g).clickMenuItem(R.id.resetaction));
        assertTexts(g, GST, "", "", "", "", "");
        assertTrue(g.findViewById(R.id.gstcalculator__initialamount).isFocused());

        Percentage_change p = launch(Percentage_change.class).get();
        type(p, R.id.g1, "50");
        type(p, R.id.g3, "75");
        assertTrue(shadowOf(p).clickMenuItem(R.id.doClear));
        assertTexts(p, CHANGE, "", "", "", "");
        assertTrue(p.findViewById(R.id.g1).isFocused());
    }

    /**
     * Per screen: the activity class, the menu id that pins its shortcut, and the expected
     * shortcut label.
     */
    private static final Object[][] SHORTCUTS = {
            {Margin.class, R.id.addShortcutMenu, R.string.label_shortcut_margin},
            {Compound_Interest.class, R.id.home, R.string.label_shortcut_compound_interest},
            {GSTCalculator.class, R.id.menu__addshortcut, R.string.label_shortcut_gst_percentage},
            {Percentage_change.class, R.id.create_shortcut, R.string.label_shortcut_percent_change}};

    @Test
    public void addShortcutMenuPinsTheScreen() {
        for (Object[] screen : SHORTCUTS) {
            @SuppressWarnings("unchecked")
            Activity a = launch((Class<? extends Activity>) screen[0]).get();
            assertTrue(shadowOf(a).clickMenuItem((Integer) screen[1]));
            Map<String, String> pinned = new HashMap<>();
            // Pinned shortcuts are keyed by label so each screen's entry is found by its own
            // label.
            for (ShortcutInfo info : a.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
                pinned.put(info.getShortLabel().toString(), info.getIntent().getComponent().getClassName());
            }
            assertEquals(((Class<?>) screen[0]).getName(), pinned.get(a.getString((Integer) screen[2])));
        }
    }

    @Test
    public void createShortcutActionReturnsTheScreensShortcut() {
        for (Object[] screen : SHORTCUTS) {
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) screen[0],
                    new Intent(Intent.ACTION_CREATE_SHORTCUT)).create().get();
            // Started with ACTION_CREATE_SHORTCUT, the screen answers during create: it sets
            // RESULT_OK with the shortcut name and target intent, then finishes.
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            Intent result = shadowOf(a).getResultIntent();
            assertEquals(a.getString((Integer) screen[2]), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            assertEquals(((Class<?>) screen[0]).getName(), target.getComponent().getClassName());
        }
    }

    /** Leaves the screen for good and opens it anew, so only the app's saved inputs come back. */
    private static <T extends Activity> T relaunch(ActivityController<T> controller, Class<T> type) {
        controller.pause().stop().destroy();
        return launch(type).get();
    }

    @Test
    public void inputsComeBackWhenTheScreenReopens() {
        ActivityController<Margin> mc = launch(Margin.class);
        type(mc.get(), R.id.eCost, "1000");
        type(mc.get(), R.id.eMargin, "20");
        // Pausing and resuming keeps inputs and results: 1000 / (1 - 0.2) = 1,250, profit 250.
        mc.pause().resume();
        assertTexts(mc.get(), MARGIN, "1,000", "20", "1,250", "250");
        assertTexts(relaunch(mc, Margin.class), MARGIN, "1,000", "20", "1,250", "250");

        ActivityController<Compound_Interest> cc = launch(Compound_Interest.class);
        compound(cc.get(), "1000", "12", 3);
        Compound_Interest c = relaunch(cc, Compound_Interest.class);
        assertTexts(c, CI, "1,000", "12", "1", "0", "0", "126.825", "1,126.825");
        assertEquals(3, ((Spinner) c.findViewById(R.id.frequencyDropdown)).getSelectedItemPosition());
        // A screen started only to create a shortcut and destroyed at once must leave the saved
        // inputs alone, as the next launch checks.
        Robolectric.buildActivity(Compound_Interest.class, new Intent(Intent.ACTION_CREATE_SHORTCUT))
                .create().destroy();
        c = launch(Compound_Interest.class).get();
        assertEquals(3, ((Spinner) c.findViewById(R.id.frequencyDropdown)).getSelectedItemPosition());
        assertEquals("1,126.825", text(c, R.id.eFinal));

        ActivityController<GSTCalculator> gc = launch(GSTCalculator.class);
        type(gc.get(), R.id.gstcalculator__initialamount, "1000");
        type(gc.get(), R.id.gstcalculator__rateofgst, "18");
        // Only the two GST inputs are checked after reopening.
        assertTexts(relaunch(gc, GSTCalculator.class), GST, "1000", "18");

        ActivityController<Percentage_change> pc = launch(Percentage_change.class);
        type(pc.get(), R.id.g1, "50");
        type(pc.get(), R.id.g3, "75");
        // Percentage_change restores its results as well as its inputs.
        assertTexts(relaunch(pc, Percentage_change.class), CHANGE, "50", "75", "50 %", "50 is increased by 50 %");
    }
}
