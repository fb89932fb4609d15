/*
 * Robolectric tests that drive four percentage screens, and a fraction screen, through their views
 * and check results, memory keys, clipboard, sharing, help, menus, shortcuts and restored input. A
 * table of Screen records holds each screen's view ids and example inputs, so one loop can run the
 * same checks on all four screens. The helpers start an activity, type and click, and after each
 * step they idle the main looper so that posted work finishes before any assertion runs. The
 * "s_memory" preferences stay in place across activities within one test, and the memory test
 * depends on that order.
 */
package quick.nnkhire.quickpercentage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the screens percentage, Percentage_value, inc_percentage, dec_percentage, Fraction2percent. */
@RunWith(RobolectricTestRunner.class)
public class PercentScreensTest {

    /** Per screen: its ids, the example it is typed with, and what it shows for it. */
    static final class Screen {
        final Class<? extends Activity> type;
        /**
         * Each id is filled from a fixed position in the constructor's array, so entries in
         * SCREENS must keep this order; value equals percent for percentage, whose memory keys act
         * on the percent field.
         */
        final int base, percent, value, memAdd, memSub, memClear, memRecall, copy, share, help, hide, helpBox, helpText,
                helpRes, reset, shortcut, index, label, icon;
        /**
         * baseText and percentText are typed in that order; valueText is what the value field and
         * the memory recall label then show; shareLine is how the shared text must begin.
         */
        final String baseText, percentText, valueText, shareLine;

        /**
         * Both arrays are read by position, so an ids array shorter than 19 or a texts array
         * shorter than 4 throws ArrayIndexOutOfBoundsException while the class initialises.
         */
        Screen(Class<? extends Activity> type, int[] ids, String[] texts) {
            this.type = type;
            base = ids[0]; percent = ids[1]; value = ids[2]; memAdd = ids[3]; memSub = ids[4]; memClear = ids[5];
            memRecall = ids[6]; copy = ids[7]; share = ids[8]; help = ids[9]; hide = ids[10]; helpBox = ids[11];
            helpText = ids[12]; helpRes = ids[13]; reset = ids[14]; shortcut = ids[15]; index = ids[16];
            label = ids[17]; icon = ids[18];
            baseText = texts[0]; percentText = texts[1]; valueText = texts[2]; shareLine = texts[3];
        }
    }

    // percentage: total and percent typed, net computed; its memory keys use the percent field.
    static final Screen[] SCREENS = {
        new Screen(percentage.class, new int[] {R.id.editTextTotal, R.id.editTextPercent, R.id.editTextPercent,
                R.id.buttonMplus, R.id.buttonMminus, R.id.buttonMclear, R.id.textViewMemoryResult,
                R.id.imageButtonCopyNet, R.id.buttonShare, R.id.buttonHelp, R.id.buttonHideHelp, R.id.helpFrame,
                R.id.textViewHelpScroll, R.string.quickpercentage_help_text, R.id.reset, R.id.reload_ad, 0,
                R.string.label_shortcut_percentage, R.drawable.ic_percentage},
                new String[] {"200", "25", "25", "25 % of 200 is 50"}),
        new Screen(Percentage_value.class, new int[] {R.id.inputOf, R.id.inputPerc, R.id.result,
                R.id.dialAdd_button, R.id.dialSub_button, R.id.dialRst_button, R.id.dialMem_button,
                R.id.copy_button, R.id.fab_share, R.id.helpShow_button, R.id.helpHide_button, R.id.banner1_container,
                R.id.contentHelpD, R.string.help_index, R.id.action_clear, R.id.action_settings, 1,
                R.string.label_shortcut_what_percentage, R.drawable.ic_percentage_value},
                new String[] {"2400", "25", "600", "25% of 2,400 is 600"}),
        new Screen(inc_percentage.class, new int[] {R.id.net_edit, R.id.p2a_edit, R.id.result_percent,
                R.id.mem_add, R.id.mem_subtract, R.id.mem_clear, R.id.mem_recall,
                R.id.result_perc_copy, R.id.shareResults, R.id.btn_help, R.id.button_hideHelp, R.id.tool_help_container,
                R.id.help_text, R.string.help_percentage_inc, R.id.action_reset, R.id.action_addShortcut, 2,
                R.string.label_shortcut_percent_increase, R.drawable.ic_percent_increase},
                new String[] {"1300", "24", "1,612", "24% increase in 1,300 is 1,612"}),
        new Screen(dec_percentage.class, new int[] {R.id.edtNet, R.id.edtP2S, R.id.txtResult,
                R.id.btnMemAdd, R.id.btnMemSub, R.id.btnMemClear, R.id.btnMemRecall,
                R.id.btnCopy, R.id.btnShare, R.id.btnHelpShow, R.id.btnHelpHide, R.id.layHelpContainer,
                R.id.txtHelp, R.string.info_dec_perc_general, R.id.action_new, R.id.action_share, 3,
                R.string.label_shortcut_percent_decrease, R.drawable.ic_percent_decrease},
                new String[] {"18999", "15", "16,149.15", "15% decrease in 18,999 is 16,149.15"}),
    };

    static Activity start(Class<? extends Activity> type) {
        // setup() takes the activity through create, start, resume and visible, so its menu and
        // listeners are ready before the test touches it.
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // Runs tasks the activity posted while starting, such as filling restored fields, before
        // the caller reads any view.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The return type is inferred from the caller, so an id that is not an EditText fails with a
     * ClassCastException here rather than later.
     */
    static EditText field(Activity a, int id) {
        return a.findViewById(id);
    }

    static String text(Activity a, int id) {
        // EditText extends TextView, so this reads input fields as well as result labels.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Focuses the field and types the text over it, as a user would. */
    static void type(Activity a, int id, String s) {
        EditText e = field(a, id);
        // Focus comes before the text because the screens react to focus changes: they group or
        // ungroup digits, and percentage picks the field to compute from the two fields last
        // focused.
        e.requestFocus();
        e.setText(s);
        // Lets the listeners that setText triggered finish recomputing before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    static void click(Activity a, int id) {
        // performClick runs the listener at once; the idle call that follows flushes any toast,
        // dialog or intent it posted.
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void typeExample(Activity a, Screen s) {
        // Base is typed before percent; on percentage this leaves total and percent as the last
        // two focused, so net is the computed field.
        type(a, s.base, s.baseText);
        type(a, s.percent, s.percentText);
    }

    static String memory() {
        // Reads the memory value shared by all screens as a plain number string, giving "0" when
        // nothing has been stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("s_memory", 0).getString("memory", "0");
    }

    @Test
    public void percentageComputesTheFieldOutsideTheTwoLastFocused() {
        Activity a = start(percentage.class);
        type(a, R.id.editTextTotal, "200");
        type(a, R.id.editTextPercent, "25");
        // 25 % of 200 is 50; the progress bar takes the percent, and the computed field is bold
        // while the typed fields stay normal.
        assertEquals("50", text(a, R.id.editTextNet));
        assertEquals("25 % of 200 is 50", text(a, R.id.textViewResult));
        assertEquals(25, ((ProgressBar) a.findViewById(R.id.progressBarPercentage)).getProgress());
        assertEquals(Typeface.BOLD, field(a, R.id.editTextNet).getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, field(a, R.id.editTextTotal).getTypeface().getStyle());

        // Net and total are now the last two focused, so percent is computed: 545 / 625 × 100 =
        // 87.2, and the progress bar shows 87 as an int.
        type(a, R.id.editTextNet, "545");
        type(a, R.id.editTextTotal, "625");
        assertEquals("87.2", text(a, R.id.editTextPercent));
        assertEquals("87.2 % of 625 is 545", text(a, R.id.textViewResult));
        assertEquals(87, ((ProgressBar) a.findViewById(R.id.progressBarPercentage)).getProgress());

        // Net and percent are last, so total is computed: 50 / 25 × 100 = 200, and the bold style
        // moves to total.
        type(a, R.id.editTextNet, "50");
        type(a, R.id.editTextPercent, "25");
        assertEquals("200", text(a, R.id.editTextTotal));
        assertEquals(Typeface.BOLD, field(a, R.id.editTextTotal).getTypeface().getStyle());
    }

    @Test
    public void percentageLeavesFieldsOnZeroDivisorOrUnfinishedExpression() {
        Activity a = start(percentage.class);
        type(a, R.id.editTextNet, "545");
        type(a, R.id.editTextTotal, "625");
        // A zero total would divide by zero, so the earlier percent and sentence are left as they
        // were.
        type(a, R.id.editTextTotal, "0");
        assertEquals("87.2", text(a, R.id.editTextPercent));
        assertEquals("87.2 % of 625 is 545", text(a, R.id.textViewResult));
        // "5+" is an unfinished expression and does not evaluate, so again nothing changes.
        type(a, R.id.editTextTotal, "5+");
        assertEquals("87.2", text(a, R.id.editTextPercent));
        assertEquals("87.2 % of 625 is 545", text(a, R.id.textViewResult));
    }

    @Test
    public void percentageValueGivesXPercentOfY() {
        Activity a = start(Percentage_value.class);
        // 25 % of 2400 = 600; the sentence uses grouped digits ("2,400") and the bar shows 25.
        type(a, R.id.inputPerc, "25");
        type(a, R.id.inputOf, "2400");
        assertEquals("600", text(a, R.id.result));
        assertEquals("600 is 25% of 2,400", text(a, R.id.outText));
        assertEquals(25, ((ProgressBar) a.findViewById(R.id.pbr_progress_bar)).getProgress());
    }

    @Test
    public void incPercentageIncreasesByPercent() {
        Activity a = start(inc_percentage.class);
        // 24 % of 1300 is 312, and 1300 + 312 = 1612 is shown grouped as "1,612"; the explanation
        // gives the increase itself.
        type(a, R.id.net_edit, "1300");
        type(a, R.id.p2a_edit, "24");
        assertEquals("1,612", text(a, R.id.result_percent));
        assertEquals("24% of 1,300 is 312", text(a, R.id.p_explanation));
    }

    @Test
    public void decPercentageDecreasesByPercent() {
        Activity a = start(dec_percentage.class);
        // 15 % of 18999 is 2849.85, and 18999 − 2849.85 = 16149.15, shown grouped with two
        // decimals.
        type(a, R.id.edtNet, "18999");
        type(a, R.id.edtP2S, "15");
        assertEquals("16,149.15", text(a, R.id.txtResult));
        assertEquals("15% of 18,999 is 2,849.85", text(a, R.id.txtSumm));
    }

    @Test
    public void fractionToPercentAndZeroDenominator() {
        Activity a = start(Fraction2percent.class);
        // 1 / 8 = 0.125, which is shown as "12.5 %"; a zero denominator blanks the result and the
        // activity keeps running.
        type(a, R.id.fraction_numerator, "1");
        type(a, R.id.fraction_denominator, "8");
        assertEquals("12.5 %", text(a, R.id.fraction_result));
        type(a, R.id.fraction_denominator, "0");
        assertEquals("", text(a, R.id.fraction_result));
        assertFalse(a.isFinishing());
    }

    @Test
    public void inputsTakeExpressionsAndShowGroupedWhenLeft() {
        // "150+50" evaluates to 200 with a percent of 10, so percentage nets 20, Percentage_value
        // gives 10 % of 200 = 20, the increase gives 220 and the decrease gives 180.
        String[] results = {"20", "20", "220", "180"};
        int[] resultIds = {R.id.editTextNet, R.id.result, R.id.result_percent, R.id.txtResult};
        for (int i = 0; i < SCREENS.length; i++) {
            Screen s = SCREENS[i];
            Activity a = start(s.type);
            type(a, s.base, "150+50");
            type(a, s.percent, "10");
            assertEquals(s.type.getSimpleName(), results[i], text(a, resultIds[i]));
            type(a, s.base, "1234567");
            // Moving focus away from base shows 1234567 grouped; focusing it again removes the
            // separators so that it can be edited.
            field(a, s.percent).requestFocus();
            assertEquals(s.type.getSimpleName(), "1,234,567", text(a, s.base));
            field(a, s.base).requestFocus();
            assertEquals(s.type.getSimpleName(), "1234567", text(a, s.base));
        }
    }

    @Test
    public void memoryKeysChangeTheSharedMemoryAndPasteIt() {
        // Memory holds plain numbers without separators, so "1612" is stored while the recall
        // label shows "1,612".
        String[] values = {"25", "600", "1612", "16149.15"};
        // Memory persists from one screen to the next within this test, so each screen starts with
        // the value and label left by the screen before it, and the first starts at "0".
        String last = "0", lastLabel = "0";
        for (int i = 0; i < SCREENS.length; i++) {
            Screen s = SCREENS[i];
            Activity a = start(s.type);
            String name = s.type.getSimpleName();
            assertEquals(name, lastLabel, text(a, s.memRecall));
            ShadowToast.reset();
            // M+ before any result shows a toast and leaves the stored memory unchanged.
            click(a, s.memAdd);
            assertEquals(name, "Please complete the calculation!", ShadowToast.getTextOfLatestToast());
            assertEquals(last, memory());

            click(a, s.memClear);
            // Clearing asks for confirmation in a dialog; only its positive button resets memory
            // to "0".
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(name, "0", memory());
            assertEquals(name, "0", text(a, s.memRecall));

            typeExample(a, s);
            assertEquals(name, s.valueText, text(a, s.value));
            click(a, s.memAdd);
            // After the clear, 0 + v + v − v leaves exactly one copy of the screen's value.
            click(a, s.memAdd);
            click(a, s.memSub);
            assertEquals(name, values[i], memory());
            assertEquals(name, s.valueText, text(a, s.memRecall));

            type(a, s.base, "12");
            // With the cursor after the "1" of "12", recall inserts memory at the cursor: for
            // percentage "1" + "25" + "2" gives "1252".
            field(a, s.base).setSelection(1);
            click(a, s.memRecall);
            assertEquals(name, "1" + values[i] + "2", text(a, s.base));
            last = values[i];
            lastLabel = s.valueText;
        }
    }

    @Test
    public void percentagePastesMemoryIntoNetOrTotalOnly() {
        // commit() writes synchronously, so the screen reads "7" as soon as it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("s_memory", 0).edit().putString("memory", "7").commit();
        Activity a = start(percentage.class);
        type(a, R.id.editTextPercent, "3");
        // The percent field has focus, and percentage pastes only into net or total, so percent
        // keeps "3".
        click(a, R.id.textViewMemoryResult);
        assertEquals("3", text(a, R.id.editTextPercent));
        // Typing into net, even with empty text, gives it focus, so the next recall pastes "7"
        // there.
        type(a, R.id.editTextNet, "");
        click(a, R.id.textViewMemoryResult);
        assertEquals("7", text(a, R.id.editTextNet));
    }

    @Test
    public void copyPutsTheFieldOnTheClipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        Activity p = start(percentage.class);
        typeExample(p, SCREENS[0]);
        // Percentage has one copy button per field, and each pair maps a button to the field whose
        // text must reach the clipboard.
        int[][] copies = {{R.id.imageButtonCopyNet, R.id.editTextNet}, {R.id.imageButtonCopyTotal, R.id.editTextTotal},
                {R.id.imageButtonCopyPercent, R.id.editTextPercent}};
        for (int[] c : copies) {
            click(p, c[0]);
            assertEquals(text(p, c[1]), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
        // Starts at 1 because percentage was checked above; the other screens each have one copy
        // button for their result, and it also raises a toast.
        for (int i = 1; i < SCREENS.length; i++) {
            Screen s = SCREENS[i];
            Activity a = start(s.type);
            typeExample(a, s);
            click(a, s.copy);
            assertEquals(s.valueText, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(s.valueText + " copied to clipboard", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void shareSendsTheScreensLineOrAsksToComplete() {
        for (Screen s : SCREENS) {
            Activity a = start(s.type);
            ShadowToast.reset();
            // Sharing with no result shows a toast and starts no activity.
            click(a, s.share);
            assertEquals("Please complete calculation :)", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
            typeExample(a, s);
            click(a, s.share);
            // After the inputs, sharing starts a chooser that wraps an ACTION_SEND intent whose
            // text begins with the screen's line, then a blank line, the app line and a store
            // link.
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            String shared = send.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(shared, shared.startsWith(s.shareLine + "\n\nCalculated using Quick Percentage\nhttps://play.google.com/"));
        }
    }

    @Test
    public void helpPanelOpensAndCloses() {
        for (Screen s : SCREENS) {
            Activity a = start(s.type);
            LinearLayout box = a.findViewById(s.helpBox);
            View helpButton = a.findViewById(s.help);
            click(a, s.help);
            // The box holds one child whether help is open or closed, because help content and the
            // help button replace each other; hiding puts the same button view back.
            assertEquals(1, box.getChildCount());
            assertEquals(a.getString(s.helpRes), text(a, s.helpText));
            click(a, s.hide);
            assertEquals(1, box.getChildCount());
            assertEquals(helpButton, box.getChildAt(0));
        }
    }

    @Test
    public void resetMenuClearsTheFields() {
        for (Screen s : SCREENS) {
            Activity a = start(s.type);
            typeExample(a, s);
            // clickMenuItem returns false when the id matches no menu item, which fails the test.
            assertTrue(shadowOf(a).clickMenuItem(s.reset));
            ShadowLooper.idleMainLooper();
            assertEquals("", text(a, s.base));
            assertEquals("", text(a, s.percent));
            // On percentage the value field is the percent field, so it is not checked a second
            // time.
            if (s.value != s.percent) {
                assertEquals("", text(a, s.value));
            }
        }
    }

    @Test
    public void addShortcutMenuRequestsAPinnedShortcut() {
        ShortcutManager manager = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        for (Screen s : SCREENS) {
            Activity a = start(s.type);
            assertTrue(shadowOf(a).clickMenuItem(s.shortcut));
            ShadowLooper.idleMainLooper();
            ShortcutInfo pinned = null;
            for (ShortcutInfo info : manager.getPinnedShortcuts()) {
                // Shortcuts are matched by an id equal to their label string; if none matches,
                // pinned stays null and the next line throws.
                if (info.getId().equals(a.getString(s.label))) {
                    pinned = info;
                }
            }
            assertEquals(a.getString(s.label), pinned.getShortLabel().toString());
            assertEquals(s.icon, pinned.getIcon().getResId());
            assertEquals(s.type.getName(), pinned.getIntent().getComponent().getClassName());
        }
    }

    @Test
    public void createShortcutActionReturnsTheShortcutAndFinishes() {
        for (Screen s : SCREENS) {
            // When started with ACTION_CREATE_SHORTCUT, each screen returns a shortcut result and
            // finishes without showing its calculator.
            Activity a = Robolectric.buildActivity(s.type, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            Intent result = shadowOf(a).getResultIntent();
            assertEquals(a.getString(s.label), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            assertEquals(s.type.getName(), target.getComponent().getClassName());
            Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            // The icon is compared by full resource name, because the legacy shortcut result
            // carries the icon as a resource name, not an id.
            assertEquals(a.getResources().getResourceName(s.icon), icon.resourceName);
        }
    }

    @Test
    public void inputsComeBackAfterPauseAndRestart() {
        for (Screen s : SCREENS) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(s.type).setup();
            Activity a = controller.get();
            typeExample(a, s);
            String[] shown = {text(a, s.base), text(a, s.percent), text(a, s.value)};
            // Pause and resume on the same instance must keep what was typed.
            controller.pause().resume();
            assertEquals(shown[0], text(a, s.base));
            // The new activity is built without a saved bundle, so the inputs must come back from
            // storage that outlives the instance, not from instance state.
            controller.pause().stop().destroy();
            Activity b = start(s.type);
            assertEquals(s.type.getSimpleName(), shown[0], text(b, s.base));
            assertEquals(shown[1], text(b, s.percent));
            assertEquals(shown[2], text(b, s.value));
        }
        // Percentage also restores which field was computed: net returns as "50" and is still
        // bold.
        Activity p = start(percentage.class);
        assertEquals("50", text(p, R.id.editTextNet));
        assertEquals(Typeface.BOLD, field(p, R.id.editTextNet).getTypeface().getStyle());
    }
}
