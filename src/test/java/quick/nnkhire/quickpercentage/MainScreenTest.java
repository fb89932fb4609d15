/*
 * Drives the main screen as a user would, by tapping, long-pressing, clicking menus and dialog
 * buttons, and then checks the intents it starts, the dialogs and toasts it shows and the
 * preferences it writes. Before each test the EULA and welcome flags are set in the default
 * preferences so that startup shows no dialog; tests about first start clear or change them first.
 * Pins are stored in the sData preferences as a bit string and the ad-free date in qp_ad_data,
 * both read again when the screen starts. Every controller from open is kept in opened and closed
 * after the test, and the process-wide night mode is reset, because both would otherwise carry
 * over into the next test.
 */
package quick.nnkhire.quickpercentage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The main screen, the EULA, the menus and the theme setting, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Prefix of the store page link the screen opens for an app that is not installed; the package
     * name is appended.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private static final String CALC_E = "com.exampledev.calculatoreplus";
    private static final String PRO = "quick.exdev.quickpercentage.pro";

    private SharedPreferences prefs;
    private ActivityController<MainActivity> controller;
    /**
     * Every controller the test created, so that teardown can close them all, including screens
     * left resumed or paused.
     */
    private final ArrayList<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void acceptedBefore() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Pre-accepts the current EULA key and sets the "U" flag that the welcome dialog's
        // positive button writes, so a plain start shows neither dialog.
        prefs.edit().putBoolean("appeula39", true).putBoolean("U", true).commit();
    }

    /** Closes every screen the test opened, so a later night-mode change cannot recreate them. */
    @After
    public void closeAndResetNightMode() {
        for (ActivityController<?> c : opened) {
            c.close();
        }
        // Night mode is static state in AppCompatDelegate; resetting it makes the next test start
        // in light mode whatever this test chose.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    private MainActivity start() {
        controller = open(MainActivity.class);
        // Runs work posted during setup, such as the EULA dialog or the banner load, before the
        // test looks at the screen.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type) {
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        opened.add(c);
        return c;
    }

    private static SharedPreferences sData() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sData", Activity.MODE_PRIVATE);
    }

    /**
     * Most dialogs here are AppCompat AlertDialogs, so the latest shown dialog is cast; the help
     * dialog is the exception and is read through ShadowAlertDialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Button handlers may post further work, such as opening the next dialog, so the looper is
        // drained after each click.
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void touch(RecyclerView rv, int position, long holdMs) {
        View row = rv.getLayoutManager().findViewByPosition(position);
        // Touches the middle of the row in RecyclerView coordinates, which lands on the row
        // whatever its size.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the clock while the finger is down decides between a tap and a long press: 50
        // ms stays under the platform long-press timeout, 1000 ms goes past it and fires the
        // long-click before ACTION_UP arrives.
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        // The UP event reuses the DOWN time so both events form one gesture.
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void tap(RecyclerView rv, int position) {
        touch(rv, position, 50);
    }

    private static void longPress(RecyclerView rv, int position) {
        touch(rv, position, 1000);
    }

    private static Intent next(Activity a) {
        // Removes and returns the oldest intent the screen started, or null when none is left, so
        // each call checks one launch.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Registers the package with a launcher activity so that a launch intent for it can resolve;
     * without the filter the screen would still treat the app as missing.
     */
    private static void install(String pkg) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void firstStartAsksEulaThenWelcomesAndLaterStartsDoNot() {
        // Clearing all preferences turns this into a first start, so the EULA appears before
        // anything else.
        prefs.edit().clear().commit();
        MainActivity a = start();
        AlertDialog eula = dialog();
        assertTrue(eula.isShowing());
        assertEquals("Quick Percentage v 4.4", text(eula, androidx.appcompat.R.id.alertTitle));
        assertNotNull(eula.findViewById(R.id.tv_eula));
        click(eula, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("appeula39", false));
        AlertDialog welcome = dialog();
        assertEquals("Welcome to Quick Percentage", text(welcome, androidx.appcompat.R.id.alertTitle));
        // The welcome text names version 4.4 and build 39; the build number is also the suffix of
        // the EULA key appeula39.
        assertTrue(text(welcome, android.R.id.message).startsWith("Thank you for installing The Quick Percentage v4.4 (39)"));
        click(welcome, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("U", false));
        assertFalse(a.isFinishing());
        // A second start with both flags now saved must show no new dialog, which is checked by
        // comparing the count of shown dialogs.
        controller.pause().stop().destroy();

        int shown = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void eulaKeyIsPerVersionAndCancelClosesTheApp() {
        // Only the previous version's key is present, so accepting the EULA leads to the update
        // dialog instead of the welcome.
        prefs.edit().remove("appeula39").putBoolean("appeula38", true).commit();
        MainActivity a = start();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Updated to v4.4 (39) ", text(dialog(), androidx.appcompat.R.id.alertTitle));

        prefs.edit().remove("appeula39").commit();
        a = start();
        // Declining the EULA finishes the screen and leaves the current version's key unset, so
        // the EULA is asked again on the next start.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertFalse(prefs.getBoolean("appeula39", false));
    }

    @Test
    public void allListShowsSixteenEntriesWithIconTitleSubtitleTag() {
        MainActivity a = start();
        RecyclerView all = list(a, R.id.recycler_view0);
        assertEquals(16, all.getAdapter().getItemCount());
        String[] titles = {"Calculator E Plus", "Find Percent (%)", "Find Percentage Value", "Increase value by percent",
                "Decrease value by percent | Discount calculator", "Margin", "Compound interest", "GST Calculator",
                "Percent change", "Fraction to percent", "Quick BMI Counter", "Price comparison", "Tip and Split",
                "Get Quick Percentage Pro", "Is this app useful?", "Like Quick Percentage"};
        int[] icons = {R.mipmap.icon_calculatore, R.mipmap.icon_percent, R.mipmap.icon_percentageof, R.mipmap.icon_inc_percent,
                R.mipmap.icon_dec_percent, R.mipmap.icon_margin, R.mipmap.icon_compound_interest, R.mipmap.icon_gst_calculator,
                R.mipmap.icon_percent_change, R.mipmap.icon_fraction2percent, R.mipmap.icon_bmicounter, R.mipmap.icon_price_boy,
                R.mipmap.icon_tip, R.mipmap.icon_dev, R.mipmap.icon_rate, R.mipmap.icon_facebook};
        for (int i = 0; i < 16; i++) {
            View row = all.getLayoutManager().findViewByPosition(i);
            TextView name = row.findViewById(R.id.name);
            assertEquals(titles[i], name.getText().toString());
            String tag = ((TextView) row.findViewById(R.id.sale_price)).getText().toString();
            // Rows 0 to 12 are functions, tagged #Everyday except rows 5 to 7, which are
            // #Business; rows 13 to 15 are app entries tagged #QuickPercentage. For example row 6,
            // Compound interest, gets #Business and the sub color.
            assertEquals(i < 13 ? (i == 5 || i == 6 || i == 7 ? "#Business" : "#Everyday") : "#QuickPercentage", tag);
            assertEquals(ContextCompat.getColor(a, i < 13 ? R.color.button_color_sub : R.color.sale_price_color),
                    name.getCurrentTextColor());
            // Compares the resource the icon drawable was created from, which is more exact than
            // comparing drawables.
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        }
        assertEquals("How many percent is 545 out of 625",
                ((TextView) all.getLayoutManager().findViewByPosition(1).findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void tappingAnEntryOpensItsScreenOrLink() {
        MainActivity a = start();
        RecyclerView all = list(a, R.id.recycler_view0);
        // Null marks rows that open another app or its store page instead of a screen in this app;
        // the loop skips them and they are checked one by one below.
        Class<?>[] screens = {null, percentage.class, Percentage_value.class, inc_percentage.class, dec_percentage.class,
                Margin.class, Compound_Interest.class, GSTCalculator.class, Percentage_change.class,
                Fraction2percent.class, null, Price_comparison.class, Tip_calculator.class};
        for (int i = 1; i < 13; i++) {
            if (screens[i] == null) continue;
            tap(all, i);
            assertEquals(screens[i].getName(), next(a).getComponent().getClassName());
        }
        tap(all, 0);
        Intent store = next(a);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + CALC_E, store.getDataString());
        // With the companion app absent, tapping row 0 opens its store page and shows a toast
        // telling the user to come back after installing it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Once you have downloaded the app"));
        tap(all, 10);
        assertEquals(STORE + "quick.exdev.quickbmicounter", next(a).getDataString());

        tap(all, 13);
        AlertDialog pro = dialog();
        assertEquals("Get Quick Percentage Pro", text(pro, androidx.appcompat.R.id.alertTitle));
        assertEquals("Get it", pro.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(pro, DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE + PRO, next(a).getDataString());

        tap(all, 14);
        Intent rate = next(a);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(a.getString(R.string.playstore_rating_link), rate.getDataString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you for giving a 5-star review!"));
        tap(all, 15);
        Intent fb = next(a);
        assertEquals(Intent.ACTION_VIEW, fb.getAction());
        assertEquals("https://www.facebook.com/SampleCalcPage/", fb.getDataString());
        // Null here proves that each tap above started exactly one intent and nothing else was
        // queued.
        assertNull(next(a));
    }

    @Test
    public void installedCompanionAndProAppsAreOpenedDirectly() throws Exception {
        MainActivity a = start();
        install(CALC_E);
        install("quick.exdev.quickbmicounter");
        install(PRO);
        RecyclerView all = list(a, R.id.recycler_view0);
        tap(all, 0);
        Intent launch = next(a);
        assertEquals(CALC_E, launch.getComponent().getPackageName());
        // Once the app is installed, the screen launches it directly and brings an existing task
        // to the front instead of opening the store.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        tap(all, 10);
        assertEquals("quick.exdev.quickbmicounter", next(a).getComponent().getPackageName());
        for (int i : new int[] {0, 10}) {
            TextView sub = all.getLayoutManager().findViewByPosition(i).findViewById(R.id.price);
            // The subtitles of rows 0 and 10 switch to an "Open ... app" text when their apps are
            // present.
            assertEquals("Open " + (i == 0 ? "Calculator E Plus" : "Quick BMI Counter") + " app", sub.getText().toString());
        }

        tap(all, 13);
        AlertDialog pro = dialog();
        // With the pro app installed, the dialog's title and positive button change to opening the
        // app, and the click launches its package.
        assertEquals("Open Quick Percentage Pro", text(pro, androidx.appcompat.R.id.alertTitle));
        assertEquals("CONTINUE", pro.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(pro, DialogInterface.BUTTON_POSITIVE);
        assertEquals(PRO, next(a).getComponent().getPackageName());
    }

    private static String pinnedTitles(Activity a) {
        RecyclerView pinned = list(a, R.id.recycler_view1);
        // Starts from the hint above the pinned list and appends each pinned title after a pipe,
        // so the result looks like "pinned|Margin|Compound interest", or just the hint when the
        // list is empty.
        StringBuilder out = new StringBuilder(((TextView) a.findViewById(R.id.pinnedHint)).getText());
        for (int i = 0; i < pinned.getAdapter().getItemCount(); i++) {
            out.append('|').append(((TextView) pinned.getLayoutManager().findViewByPosition(i).findViewById(R.id.name)).getText());
        }
        return out.toString();
    }

    @Test
    public void longPressPinsAndUnpinsAndPinsSurviveARestart() {
        MainActivity a = start();
        // With no saved bits, Margin and Compound interest, rows 5 and 6, are pinned by default.
        assertEquals("pinned|Margin|Compound interest", pinnedTitles(a));
        longPress(list(a, R.id.recycler_view0), 1);
        AlertDialog ask = dialog();
        assertEquals("Pin?", text(ask, androidx.appcompat.R.id.alertTitle));
        assertEquals("Pin Find Percent (%)?", text(ask, android.R.id.message));
        click(ask, DialogInterface.BUTTON_POSITIVE);
        // Character i of the saved string tells whether row i is pinned: pinning row 1 on top of
        // the defaults sets positions 1, 5 and 6, giving "010001100000000".
        assertEquals("010001100000000", sData().getString("pinnedMenuBits", null));
        assertEquals("Find Percent (%) Pinned!", ShadowToast.getTextOfLatestToast());
        assertEquals("pinned|Find Percent (%)|Margin|Compound interest", pinnedTitles(a));

        tap(list(a, R.id.recycler_view1), 0);
        // Rows in the pinned list open the same screens as in the full list; row 0 here is Find
        // Percent (%).
        assertEquals(percentage.class.getName(), next(a).getComponent().getClassName());
        longPress(list(a, R.id.recycler_view1), 1);
        AlertDialog unpin = dialog();
        assertEquals("Unpin?", text(unpin, androidx.appcompat.R.id.alertTitle));
        assertEquals("Unpin Margin from the Pinned List?", text(unpin, android.R.id.message));
        click(unpin, DialogInterface.BUTTON_POSITIVE);
        // Unpinning Margin, row 5, clears position 5 and leaves "010000100000000".
        assertEquals("010000100000000", sData().getString("pinnedMenuBits", null));
        assertEquals("Margin Unpinned!", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();

        a = start();
        // The restarted screen rebuilds the pinned list from the saved string.
        assertEquals("pinned|Find Percent (%)|Compound interest", pinnedTitles(a));
    }

    @Test
    public void onlyTheFirstThirteenEntriesCanBePinnedAndAnEmptyListSaysSo() {
        // Only positions 13 and 14 are set, and those rows cannot be pinned, so the screen ignores
        // them and the pinned list starts empty.
        sData().edit().putString("pinnedMenuBits", "000000000000011").commit();
        MainActivity a = start();
        assertEquals("Nothing pinned", pinnedTitles(a));
        int shown = ShadowDialog.getShownDialogs().size();
        for (int position = 13; position < 16; position++) {
            longPress(list(a, R.id.recycler_view0), position);
        }
        // Long presses on rows 13 to 15 open no dialog at all.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        longPress(list(a, R.id.recycler_view0), 12);
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the pin dialog leaves the saved string exactly as it was.
        assertEquals("000000000000011", sData().getString("pinnedMenuBits", null));
        longPress(list(a, R.id.recycler_view0), 12);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("pinned|Tip and Split", pinnedTitles(a));
    }

    @Test
    public void optionsMenuSharesOpensSettingsAboutProAndPrivacyOptions() {
        MainActivity a = start();
        androidx.appcompat.widget.Toolbar bar = a.findViewById(R.id.toolbar);
        // The privacy options item is visible, since the consent state in this setup reports that
        // privacy options are required.
        assertTrue(bar.getMenu().findItem(R.id.action_changeGDPRconsent).isVisible());
        shadowOf(a).clickMenuItem(R.id.action_share);
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share text is a fixed sentence, a newline and the store rating link from resources,
        // wrapped in a chooser.
        assertEquals("Check out the Quick Percentage Calculator\n" + a.getString(R.string.playstore_rating_link),
                send.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(a).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), next(a).getComponent().getClassName());
        // The remove-ads item opens the same pro dialog as list row 13.
        shadowOf(a).clickMenuItem(R.id.action_remove_ads);
        assertEquals("Get Quick Percentage Pro", text(dialog(), androidx.appcompat.R.id.alertTitle));

        shadowOf(a).clickMenuItem(R.id.action_about);
        AlertDialog about = dialog();
        assertEquals("About", text(about, androidx.appcompat.R.id.alertTitle));
        assertEquals("More apps", about.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Okay", about.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The neutral button of the About dialog is the rating action; it opens the rating link
        // and thanks the user with a toast.
        click(about, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(a.getString(R.string.playstore_rating_link), next(a).getDataString());
        assertEquals("Thank you for giving us a 5-Star rating...", ShadowToast.getTextOfLatestToast());
        shadowOf(a).clickMenuItem(R.id.action_about);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", next(a).getDataString());

        int toasts = ShadowToast.shownToastCount();
        shadowOf(a).clickMenuItem(R.id.action_changeGDPRconsent);
        ShadowLooper.idleMainLooper();
        // Opening the privacy options shows no toast and keeps the screen open.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
    }

    @Test
    public void howToPinButtonShowsTheHelpDialog() {
        MainActivity a = start();
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, "How to pin?", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
        // The help dialog is a platform AlertDialog rather than an AppCompat one, so it is read
        // through ShadowAlertDialog.
        android.app.AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        assertEquals("Pin Menu Functions", shadowOf(help).getTitle().toString());
        assertTrue(shadowOf(help).getMessage().toString().startsWith("Now you can pin your favorite Function"));
        assertEquals("Okay", help.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity a = start();
        a.onBackPressed();
        assertEquals("Quickly press 'BACK' again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // 2100 ms is past the two-second window, so the next press only shows the toast again and
        // does not exit.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // This press falls 1900 ms after the previous one, inside the window, so the screen
        // finishes.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    private static String aboutMessage(Activity a) {
        shadowOf(a).clickMenuItem(R.id.action_about);
        return text(dialog(), android.R.id.message);
    }

    @Test
    public void eachStartAddsOneRunShownByAbout() {
        MainActivity a = start();
        // The About message ends with the count of runs; the first start counts as 1.
        assertTrue(aboutMessage(a).endsWith("You have used this app for 1 times."));
        assertTrue(aboutMessage(a).startsWith("Thank you for installing\nQuick Percentage v4.4 (39) \nApp by"));
        controller.pause().stop().destroy();
        a = start();
        assertTrue(aboutMessage(a).endsWith("for 2 times."));
        // Stopping and restarting the same screen also adds a run, so the count rises without a
        // new create.
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(aboutMessage(a).endsWith("for 3 times."));
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones, so these names must belong to the AdView class itself.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void bannerLoadsAtAdaptiveWidthUnlessAdFree() throws Exception {
        MainActivity a = start();
        AdView ad = (AdView) ((ViewGroup) a.findViewById(R.id.banner_ad)).getChildAt(0);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue((Boolean) field(ad, "loaded"));
        DisplayMetrics m = a.getResources().getDisplayMetrics();
        // The banner is sized to the screen width in dp, the pixel width divided by density; for
        // example 1080 pixels at density 3 gives 360.
        assertEquals((int) (m.widthPixels / m.density), ((AdSize) field(ad, "adSize")).getWidth());
        controller.pause().stop().destroy();

        // A far-future stamp hides the banner, and so does a text that cannot be parsed; in both
        // cases the AdView is made invisible and never loaded.
        for (String date : new String[] {"01-01-2999_12:00:00", "soon"}) {
            a.getSharedPreferences("qp_ad_data", Activity.MODE_PRIVATE).edit().putString("adfree_expires_date", date).commit();
            a = start();
            ad = (AdView) ((ViewGroup) a.findViewById(R.id.banner_ad)).getChildAt(0);
            assertEquals(View.INVISIBLE, ad.getVisibility());
            assertFalse((Boolean) field(ad, "loaded"));
        }
        // The unparseable stamp, the last one written, produces the error toast.
        assertEquals("Error somewhere. :-(", ShadowToast.getTextOfLatestToast());
    }

    private static boolean night(Activity a) {
        return (a.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    @Test
    public void settingsThemeSummaryFollowsTheChoiceAndScreensApplyIt() {
        MainActivity a = start();
        assertFalse(night(a));
        shadowOf(a).clickMenuItem(R.id.action_settings);
        // Pausing the main screen mimics it being covered by Settings, so the later resume runs
        // the path that applies the chosen theme.
        controller.pause();
        assertEquals(SettingsActivity.class.getName(), next(a).getComponent().getClassName());
        ActivityController<SettingsActivity> settings = open(SettingsActivity.class);
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) settings.get().getSupportFragmentManager()
                .findFragmentById(R.id.settings);
        ListPreference theme = f.findPreference("key_theme");
        assertEquals(3, theme.getEntries().length);
        assertEquals("Light", theme.getSummary().toString());
        theme.setValue("1");
        assertEquals("Dark", theme.getSummary().toString());
        theme.setValue("2");
        assertEquals("System default", theme.getSummary().toString());
        theme.setValue("5");
        // A value outside the entry list leaves the summary empty.
        assertEquals("", theme.getSummary().toString());
        // Dark is chosen last, so it is the value the main screen applies on resume.
        theme.setValue("1");
        settings.pause().stop().destroy();
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The resumed main screen is recreated in night mode, and a calculator screen opened
        // afterwards starts in night mode as well.
        assertTrue(night(controller.get()));
        ActivityController<percentage> calc = open(percentage.class);
        ShadowLooper.idleMainLooper();
        assertTrue(night(calc.get()));
    }

    @Test
    public void themeValuesMapToNightModesAndAnUnknownValueCountsAsLight() {
        String[] values = {"0", "2", "9", "1"};
        int[] modes = {AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
                AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES};
        for (int i = 0; i < values.length; i++) {
            prefs.edit().putString("key_theme", values[i]).commit();
            start();
            // The value is used as the assertion message, so a failure names the setting that
            // mapped wrongly; "9" is not a known value and maps to light like "0".
            assertEquals(values[i], modes[i], AppCompatDelegate.getDefaultNightMode());
            // Only "1", the last value, yields a night configuration; "2" follows the system,
            // which is light under this test setup.
            assertEquals(values[i], i == 3, night(controller.get()));
            controller.pause().stop().destroy();
        }
    }
}
