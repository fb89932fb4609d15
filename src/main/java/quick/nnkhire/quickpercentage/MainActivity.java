/*
 * Builds the home screen: a full list of calculator and link entries, a user-chosen pinned list, a
 * banner ad and the options menu. Taps on either list reach openMenuItem through
 * RecyclerClickListener, which starts a calculator activity, launches a companion package or opens
 * its store page, or shows a dialog or web page. Long presses pin or unpin entries by rewriting
 * the 15-character "pinnedMenuBits" string in the "sData" preferences, after which
 * refreshPinnedItems rebuilds the pinned list. Ads start only after the consent flow reports that
 * ads may be requested, and at most once per activity instance. The menuItems array is shared
 * state: its indices match the pin bits, and two of its slots are replaced when companion packages
 * are installed.
 */
package quick.nnkhire.quickpercentage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import app.finance.EulaDialog;
import app.finance.ItemAdapter;
import common.MenuEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends AppCompatActivity {

    /*Variables*/
    //Ids of the menu entries; 9x for developer messages
    public static final int MENU_ID_PERCENTAGE = 1;
    public static final int MENU_ID_PERCENTAGE_OF = 2;
    public static final int MENU_ID_MARGIN = 5;
    public static final int MENU_ID_INC_PERCENTAGE = 3;
    public static final int MENU_ID_DEC_PERCENTAGE = 4;
    public static final int MENU_ID_COMPOUND_INTEREST = 6;
    public static final int MENU_ID_GST_CALCULATOR = 7;
    public static final int MENU_ID_PERCENT_CHANGE = 8;
    public static final int MENU_ID_FRACTION_PERCENT = 9;
    public static final int MENU_ID_PRICE_COMPARISON = 11;
    public static final int MENU_ID_TIP_AND_SPLIT = 12;
    public static final int MENU_ID_Developer = 96;
    public static final int MENU_ID_Facebook = 98;
    public static final int MENU_ID_USEFUL = 99;
    public static final int MENU_ID_CALCULATORE = 0;
    public static final int MENU_ID_BMI_COUNTER = 10;
    /**
     * Prefix for every ad and consent warning logged by this activity.
     */
    private static final String LOG_TAG = MainActivity.class.getSimpleName() + ": Ads: ";
    /**
     * sDataPrefs ("sData") holds the run counter and the pin bit string; adPrefs ("qp_ad_data") is
     * handed to isAdFreeExpired when deciding whether to load a banner.
     */
    SharedPreferences sDataPrefs, adPrefs;
    /**
     * One editor shared by onCreate, both pin handlers, onRestart and onDestroy, so a value put in
     * one place is written out by whichever of them applies or commits next.
     */
    SharedPreferences.Editor prefsEditor;
    SimpleDateFormat dateFormat;
    ProgressDialog loadingDialog;
    /**
     * Set by the first back press and cleared by a delayed Runnable 2000 ms later; a second press
     * while it is true exits.
     */
    boolean backPressedOnce = false;
    /**
     * Order matters: for indices 0 to 12 each entry's id equals its index, and that index is also
     * the entry's character in "pinnedMenuBits". Slots 0 and 10 are replaced with an "Open ..."
     * subtitle once their companion package is found, and entries 13 to 15 are links that cannot
     * be pinned.
     */
    MenuEntry[] menuItems = {
            new MenuEntry(MENU_ID_CALCULATORE, R.mipmap.icon_calculatore, "Calculator E Plus", "Install Calculator E Plus app from Google Play", "#Everyday"),
            new MenuEntry(MENU_ID_PERCENTAGE, R.mipmap.icon_percent, "Find Percent (%)", "How many percent is 545 out of 625", "#Everyday"),
            new MenuEntry(MENU_ID_PERCENTAGE_OF, R.mipmap.icon_percentageof, "Find Percentage Value", "What is 25% of 2400", "#Everyday"),
            new MenuEntry(MENU_ID_INC_PERCENTAGE, R.mipmap.icon_inc_percent, "Increase value by percent", "Increase 1300 by 24%", "#Everyday"),
            new MenuEntry(MENU_ID_DEC_PERCENTAGE, R.mipmap.icon_dec_percent, "Decrease value by percent | Discount calculator", "Decrease 18999 by 15%", "#Everyday"),
            new MenuEntry(MENU_ID_MARGIN, R.mipmap.icon_margin, "Margin", "Find selling price and profit", "#Business"),
            new MenuEntry(MENU_ID_COMPOUND_INTEREST, R.mipmap.icon_compound_interest, "Compound interest", "Find compound interest", "#Business"),
            new MenuEntry(MENU_ID_GST_CALCULATOR, R.mipmap.icon_gst_calculator, "GST Calculator", "Add or Subtract Goods and Services Tax", "#Business"),
            new MenuEntry(MENU_ID_PERCENT_CHANGE, R.mipmap.icon_percent_change, "Percent change", "Find percent change from 1800 to 2400", "#Everyday"),
            new MenuEntry(MENU_ID_FRACTION_PERCENT, R.mipmap.icon_fraction2percent, "Fraction to percent", "Find percent equivalent of fraction 1/8", "#Everyday"),
            new MenuEntry(MENU_ID_BMI_COUNTER, R.mipmap.icon_bmicounter, "Quick BMI Counter", "Install Quick BMI Counter app from Google Play", "#Everyday"),
            new MenuEntry(MENU_ID_PRICE_COMPARISON, R.mipmap.icon_price_boy, "Price comparison", "Compare prices of small and big packages", "#Everyday"),
            new MenuEntry(MENU_ID_TIP_AND_SPLIT, R.mipmap.icon_tip, "Tip and Split", "Quickly calculate tip and per head contribution", "#Everyday"),
            new MenuEntry(MENU_ID_Developer, R.mipmap.icon_dev, "Get Quick Percentage Pro", "Free from ads, Full on features", "#QuickPercentage"),
            new MenuEntry(MENU_ID_USEFUL, R.mipmap.icon_rate, "Is this app useful?", "Please take a moment to give us a rating...", "#QuickPercentage"),
            new MenuEntry(MENU_ID_Facebook, R.mipmap.icon_facebook, "Like Quick Percentage", "Like Quick Percentage on Facebook", "#QuickPercentage")
    };
    /// UMP
    private ConsentInformation consentInfo;
    /**
     * Both the consent callback and onCreate may call initAds; getAndSet lets only the first
     * caller initialize the ads SDK and load a banner.
     */
    private final AtomicBoolean adsStarted = new AtomicBoolean(false);
    private AdsShortcutHelper helper = new AdsShortcutHelper(this);
    private FrameLayout adContainer;
    private AdView adView;
    private AdSize adSize;
    private RecyclerView allRecycler;
    private ItemAdapter allAdapter;
    /**
     * Filled from menuItems by refreshAllItems; its positions equal menuItems indices, which the
     * pin handler relies on.
     */
    private List allItems = new ArrayList<>();
    private TextView pinnedHint;
    private TextView titleText;
    private RecyclerView pinnedRecycler;
    private ItemAdapter pinnedAdapter;
    /**
     * Replaced with a new list on each refreshPinnedItems call; the pinned click listener reads
     * this field at click time, so it always sees the current list.
     */
    private List pinnedItems = new ArrayList<>();
    private NestedScrollView scrollView;

    /*Methods Area*/
    private AdSize computeAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        // Fills outMetrics with the default display's pixel width and density.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent width, e.g. 1080 px at density 2.75 gives 392.7,
        // truncated to 392.
        int adWidth = (int) (widthPixels / density);

        // Asks the ads SDK for an anchored adaptive banner height that fits this width in the
        // current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Starts the ads SDK and requests the first banner; safe to call from several paths because
     * only the first call proceeds.
     */
    private void initAds() {
        if (adsStarted.getAndSet(true))
            return;
        MobileAds.initialize(this);
        loadAd();
    }

    /**
     * Runs when the consent form closes, or at once if no form was needed; a form error is only
     * logged, and ads still start if the stored consent already permits them.
     */
    private void onConsentGathered(@Nullable FormError formError) {
        if (formError != null)
            Log.w(LOG_TAG, String.format("UMP Consent Gathering failed with Error %s: %s",
                    formError.getErrorCode(), formError.getMessage()));
        if (consentInfo.canRequestAds())
            initAds();
        // Re-creates the options menu so onCreateOptionsMenu can show the privacy options item now
        // that the requirement status is known.
        if (isConsentRequired()) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Called after the consent info update succeeds; the form is shown only if the platform
     * decides it is needed, and onConsentGathered runs either way.
     */
    private void requestConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                this, formError -> onConsentGathered(formError));
    }

    /**
     * Failure callback of requestConsentInfoUpdate; it only logs, so onCreate's own canRequestAds
     * check decides whether ads start.
     */
    private static void logConsentError(FormError consentError) {
        Log.w(LOG_TAG, String.format("UMP Consent Gathering failed with Error %s: %s",
                consentError.getErrorCode(), consentError.getMessage()));
    }

    /**
     * Completion callback of the privacy options form; a null error means the form closed normally
     * and nothing is shown.
     */
    private void showPrivacyOptionsError(@Nullable FormError formError) {
        if (formError != null) {
            Log.w(LOG_TAG, "UMP showPrivacyOptionsForm formError: " + formError.getErrorCode() + ": " + formError.getMessage());
            Toast.makeText(this, "This feature might not be available in your region yet.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps a menu entry id to its action; branches that handle the action themselves leave i null,
     * so the final startActivity is skipped, and an unknown id does nothing.
     */
    private void openMenuItem(int id) {
        Intent i = null;
        switch (id) {
            case MENU_ID_PERCENTAGE: {
                i = new Intent(this, percentage.class);
                break;
            }
            case MENU_ID_PERCENTAGE_OF: {
                i = new Intent(this, Percentage_value.class);
                break;
            }
            case MENU_ID_MARGIN: {
                i = new Intent(this, Margin.class);
                break;
            }
            case MENU_ID_INC_PERCENTAGE: {
                i = new Intent(this, inc_percentage.class);
                break;
            }
            case MENU_ID_DEC_PERCENTAGE: {
                i = new Intent(this, dec_percentage.class);
                break;
            }
            case MENU_ID_COMPOUND_INTEREST: {
                i = new Intent(this, Compound_Interest.class);
                break;
            }
            case MENU_ID_GST_CALCULATOR: {
                i = new Intent(this, GSTCalculator.class);
                break;
            }
            case MENU_ID_PERCENT_CHANGE: {
                i = new Intent(this, Percentage_change.class);
                break;
            }
            case MENU_ID_FRACTION_PERCENT: {
                i = new Intent(this, Fraction2percent.class);
                break;
            }
            case MENU_ID_PRICE_COMPARISON: {
                i = new Intent(this, Price_comparison.class);
                break;
            }
            case MENU_ID_TIP_AND_SPLIT: {
                i = new Intent(this, Tip_calculator.class);
                break;
            }
            // For both companion-app entries, a launch intent exists only when the package is
            // installed; otherwise the store page is opened instead.
            case MENU_ID_CALCULATORE: {
                i = getPackageManager().getLaunchIntentForPackage("com.exampledev.calculatoreplus");
                if (i != null) {
                    // Besides launching, relabels slot 0 to "Open ..." and refreshes the full list
                    // so the subtitle matches the installed state.
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // Launches the Calculator E Plus directly
                    menuItems[0] = new MenuEntry(MENU_ID_CALCULATORE, R.mipmap.icon_calculatore, "Calculator E Plus", "Open Calculator E Plus app", "#Everyday");
                    refreshAllItems();
                } else {
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.exampledev.calculatoreplus"));
                    // NEW_TASK lets the store page open in its own task rather than on top of this
                    // activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Toast.makeText(this, "Once you have downloaded the app, from the next time the Calculator E Plus will be opened directly. Thanks!", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case MENU_ID_BMI_COUNTER: {
                i = getPackageManager().getLaunchIntentForPackage("quick.exdev.quickbmicounter");
                if (i != null) {
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // Launches the BMI counter
                    menuItems[10] = new MenuEntry(MENU_ID_BMI_COUNTER, R.mipmap.icon_bmicounter, "Quick BMI Counter", "Open Quick BMI Counter app", "#Everyday");
                    refreshAllItems();
                } else {
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=quick.exdev.quickbmicounter"));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Toast.makeText(this, "Once you have downloaded the app, from the next time the Quick BMI Counter will be opened directly. Thanks!", Toast.LENGTH_LONG).show();
                }
                break;
            }
            // The pro dialog does its own launching, so i stays null here.
            case MENU_ID_Developer: {
                showProDialog();
                break;
            }
            case MENU_ID_Facebook: {
                // Started inside try so a device with no handler for the web link does not crash;
                // the failure is ignored.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/SampleCalcPage/")));
                } catch (Exception e) {
                }
                break;
            }
            case MENU_ID_USEFUL: {
                try {
                    // If no app can open the rating link, the catch shows "No app found!" instead
                    // of the thank-you toast.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.playstore_rating_link))));
                    Toast.makeText(MainActivity.this, "Thank you for giving a 5-star review!\nAlso don't forget to check out our other apps...", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "No app found!", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }
        // Only the calculator and companion-app branches set i.
        if (i != null) {
            startActivity(i);
        }
    }

    /**
     * Rebuilds allItems from menuItems, first swapping in "Open ..." subtitles for installed
     * companion packages; needs allAdapter to exist, so onCreate calls it only after creating the
     * adapter.
     */
    private void refreshAllItems() {
        allItems.clear();

        Intent iCE = getPackageManager().getLaunchIntentForPackage("com.exampledev.calculatoreplus");
        Intent iBMI = getPackageManager().getLaunchIntentForPackage("quick.exdev.quickbmicounter");

        if (iCE != null) {
            menuItems[0] = new MenuEntry(MENU_ID_CALCULATORE, R.mipmap.icon_calculatore, "Calculator E Plus", "Open Calculator E Plus app", "#Everyday");
        }
        if (iBMI != null) {
            menuItems[10] = new MenuEntry(MENU_ID_BMI_COUNTER, R.mipmap.icon_bmicounter, "Quick BMI Counter", "Open Quick BMI Counter app", "#Everyday");
        }

        // Copies all 16 entries in array order, keeping list positions equal to menuItems indices.
        for (int i = 0; i < menuItems.length; i++) {
            allItems.add(menuItems[i]);
        }
        // The adapter holds the same allItems list object, so refreshing in place and notifying is
        // enough.
        allAdapter.notifyDataSetChanged();
    }

    /**
     * Turns the stored bit string into the pinned list: each '1' at index i adds menuItems[i], in
     * index order. With the default, indices 5 and 6 are set, so Margin and Compound interest are
     * pinned.
     */
    private void refreshPinnedItems() {
        // At most 13 entries can be pinned, one per function entry.
        MenuEntry[] pinnedMenuItems = new MenuEntry[13];
        String s = sDataPrefs.getString("pinnedMenuBits", "000001100000000");
        int j = 0;
        // Reads only the first 13 characters, so characters 13 and 14 never add an entry.
        for (int i = 0; i < 13; i++) {
            if (s.charAt(i) == '1') {
                pinnedMenuItems[j] = menuItems[i];
                j++;
            }
        }
        // A fresh list and adapter are installed each time instead of notifying the old adapter.
        pinnedItems = new ArrayList<>();
        pinnedItems.clear();
        for (int i = 0; i < j; i++) {
            pinnedItems.add(pinnedMenuItems[i]);
        }
        pinnedAdapter = new ItemAdapter(this, pinnedItems);
        pinnedRecycler.removeAllViews();
        pinnedRecycler.setAdapter(pinnedAdapter);
        // The hint tells the user whether anything is pinned.
        if (pinnedItems.isEmpty()) {
            pinnedHint.setText("Nothing pinned");
        } else {
            pinnedHint.setText("pinned");
        }
    }

    /**
     * Offers the separate pro package: if no launch intent exists, the dialog opens its store
     * page; otherwise it launches the installed app.
     */
    private void showProDialog() {
        Intent pro = getPackageManager().getLaunchIntentForPackage("quick.exdev.quickpercentage.pro");
        if (pro == null) {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle("Get Quick Percentage Pro")
                    .setMessage("Get the premium and advertisement free version of the Quick Percentage Calculator from Google Play store")
                    .setPositiveButton("Get it", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=quick.exdev.quickpercentage.pro")));
                        }
                    }).show();
        } else {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle("Open Quick Percentage Pro")
                    .setMessage("Quick Percentage Pro is installed as a separate app.\nPlease open \"Quick Percentage Pro\" app from the app menu of your phone.\nOr click on the \"CONTINUE\" button below.")
                    .setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(pro);
                        }
                    }).show();
        }
    }

    /**
     * True when the consent platform reports that a privacy options entry point must be offered;
     * drives the visibility of the consent menu item.
     */
    public boolean isConsentRequired() {
        return consentInfo.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Loads a banner only when isAdFreeExpired returns true; otherwise the ad view is hidden. The
     * adaptive size is computed and set once, on the first load.
     */
    void loadAd() {
        if (new AdsShortcutHelper(this).isAdFreeExpired(adPrefs, getString(R.string.adFree_dateFormat))) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // The size is set only while adSize is still null, before the first loadAd call.
            if (adSize == null) {
                adSize = computeAdSize();
                adView.setAdSize(adSize);
            }
            adView.loadAd(adRequest);
        } else if(adView!=null){
            // INVISIBLE hides the banner but keeps its space in the layout.
            adView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() { //Listener for Back Button press
        // Exits on a second press while the flag is still set; the first press only warns.
        if (backPressedOnce == true) {
            super.onBackPressed();
            finish();
        } else {
            Toast.makeText(MainActivity.this, "Quickly press 'BACK' again to exit", Toast.LENGTH_SHORT).show();
            backPressedOnce = true;
        }
        // Posted on every press, so the flag clears 2000 ms after a press and a slower second
        // press warns again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) { //onCreate method
        // Order matters below: the ad view and preferences must exist before consent may call
        // initAds, and each recycler and adapter must exist before its refresh method runs.
        super.onCreate(savedInstanceState);
        // Repeated in onResume on newer API levels; see the comment there.
        helper.setUp();

        //Setting main layout
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Fills in defaults from root_preferences only on the first run; false leaves values
        // already stored untouched.
        PreferenceManager.setDefaultValues(this, R.xml.root_preferences, false); // This will set the preferences in their default initial values if preforming it for the first time
        new EulaDialog(this, getString(R.string.privacy_policy_link))
                .showEula();

        adContainer = findViewById(R.id.banner_ad);
        // The banner is created in code and added to the layout container; its size is set later
        // in loadAd, before its first request.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ad_unit_id));
        adContainer.addView(adView);

        adPrefs = getSharedPreferences("qp_ad_data", MODE_PRIVATE);
        dateFormat = new SimpleDateFormat(getString(R.string.adFree_dateFormat));

        //Initializing permanent variables
        sDataPrefs = getSharedPreferences("sData", MODE_PRIVATE);
        // The incremented run count is only put into the shared editor here; it is written out by
        // the next apply or commit. With no stored value the default 1 becomes 2 on the first
        // launch.
        prefsEditor = sDataPrefs.edit();
        int runs = sDataPrefs.getInt("runs", 1);
        runs++;
        prefsEditor.putInt("runs", runs);

        ///UMP
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        // Holds consent state cached from earlier sessions, so canRequestAds below can be true
        // before the update finishes.
        consentInfo = UserMessagingPlatform.getConsentInformation(this);

        // On success the form is offered if needed; on failure the error is only logged.
        consentInfo.requestConsentInfoUpdate(this, params,
                () -> requestConsentForm(),
                MainActivity::logConsentError);

        // Starts ads at once when earlier consent already allows it; if the consent callback later
        // also calls initAds, adsStarted turns that second call into a no-op.
        if (consentInfo.canRequestAds()) {
            initAds();
        }

        pinnedHint = findViewById(R.id.pinnedHint);
        titleText = findViewById(R.id.text_Title);

        //Recyclerviews for Function List
        allRecycler = findViewById(R.id.recycler_view0);
        // The adapter wraps the allItems list object itself, which refreshAllItems later fills in
        // place.
        allAdapter = new ItemAdapter(this, allItems);
        LinearLayoutManager horizontalLayoutManager0 = new LinearLayoutManager(getApplicationContext());
        allRecycler.setLayoutManager(horizontalLayoutManager0);
        allRecycler.setItemAnimator(new DefaultItemAnimator());
        allRecycler.setAdapter(allAdapter);
        refreshAllItems();

        pinnedRecycler = findViewById(R.id.recycler_view1);
        pinnedAdapter = new ItemAdapter(this, pinnedItems);
        LinearLayoutManager horizontalLayoutManager1 = new LinearLayoutManager(getApplicationContext());
        pinnedRecycler.setLayoutManager(horizontalLayoutManager1);
        pinnedRecycler.setItemAnimator(new DefaultItemAnimator());
        pinnedRecycler.setAdapter(pinnedAdapter);
        // Builds the pinned list from stored bits; this replaces the adapter just set on the line
        // above.
        refreshPinnedItems();

        scrollView = findViewById(R.id.mainScrollView);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading, please wait...");
        loadingDialog.setIndeterminate(true);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Consumes long clicks on the list view so that the performLongClick calls in the pin and
        // unpin handlers have a listener that returns true.
        allRecycler.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        allRecycler.addOnItemTouchListener(new RecyclerClickListener(getApplicationContext(), allRecycler, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap opens the entry at that list position.
                MenuEntry entry = (MenuEntry) allItems.get(position);
                openMenuItem(entry.getId());
            }

            @Override
            public void onItemLongClick(View view, final int position) {
                final MenuEntry entry = (MenuEntry) allItems.get(position);
                // Positions 13 and above are the link entries at the end of menuItems, which have
                // no pin bit.
                if (position >= 13) { //only the function entries can be pinned
                    return;
                }
                // Called on each pin or unpin long press before the dialog appears.
                helper.resetAds();
                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this)
                        .setIcon(entry.getIconRes())
                        .setTitle("Pin?")
                        .setMessage("Pin " + entry.getTitle() + "?")
                        .setPositiveButton("Pin", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The stored string must be at least 15 characters long, since
                                // charAt reads indices 0 to 14; the default and both handlers
                                // write exactly 15.
                                String s = sDataPrefs.getString("pinnedMenuBits", "000001100000000");
                                char[] tempOut = new char[15];
                                for (int i = 0; i < 15; i++) {
                                    // List position equals menuItems index, so pinning position 2
                                    // on the default "000001100000000" gives "001001100000000".
                                    if (i == position) {
                                        tempOut[i] = '1';
                                    } else {
                                        tempOut[i] = s.charAt(i);
                                    }
                                }
                                s = "";
                                for (int i = 0; i < 15; i++) {
                                    s = s + tempOut[i];
                                }
                                // apply writes the new bits and also the run count put earlier
                                // into the same editor.
                                prefsEditor.putString("pinnedMenuBits", s);
                                prefsEditor.apply();
                                refreshPinnedItems();
                                Toast.makeText(MainActivity.this, entry.getTitle() + " Pinned!", Toast.LENGTH_SHORT).show();
                                // Scrolls the page to the top after pinning.
                                allRecycler.performLongClick();
                                scrollView.fullScroll(View.FOCUS_UP);
                            }
                        })
                        .setNegativeButton("Cancel", null);
                alertDialog.show();
            }
        }));

        pinnedRecycler.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        // Same tap and long-press wiring as the full list, but positions index pinnedItems.
        pinnedRecycler.addOnItemTouchListener(new RecyclerClickListener(getApplicationContext(), pinnedRecycler, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the field at tap time, so it uses the list installed by the latest
                // refreshPinnedItems.
                MenuEntry entry = (MenuEntry) pinnedItems.get(position);
                openMenuItem(entry.getId());
            }

            @Override
            public void onItemLongClick(View view, final int position) {
                final MenuEntry entry = (MenuEntry) pinnedItems.get(position);
                // The bit to clear comes from the entry's id, not its pinned position; for the 13
                // function entries the id equals the menuItems index, so it selects the right bit.
                final int id = entry.getId();
                // Pinned positions run from 0 to 12, since at most 13 entries are pinned.
                if (position >= 13) { //only the function entries can be unpinned
                    return;
                }
                helper.resetAds();
                pinnedRecycler.performLongClick();
                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this)
                        .setIcon(entry.getIconRes())
                        .setTitle("Unpin?")
                        .setMessage("Unpin " + entry.getTitle() + " from the Pinned List?")
                        .setPositiveButton("Unpin", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String s = sDataPrefs.getString("pinnedMenuBits", "000001100000000");
                                char[] tempOut = new char[15];
                                for (int i = 0; i < 15; i++) {
                                    // Clears only this entry's bit; every other character is
                                    // copied unchanged from the stored string.
                                    if (i == id) {
                                        tempOut[i] = '0';
                                    } else {
                                        tempOut[i] = s.charAt(i);
                                    }
                                }
                                s = "";
                                for (int i = 0; i < 15; i++) {
                                    s = s + tempOut[i];
                                }
                                prefsEditor.putString("pinnedMenuBits", s);
                                prefsEditor.apply();
                                refreshPinnedItems();
                                Toast.makeText(MainActivity.this, entry.getTitle() + " Unpinned!", Toast.LENGTH_SHORT).show();
                                pinnedRecycler.performLongClick();
                            }
                        })
                        .setNegativeButton("Cancel", null);
                alertDialog.show();
            }
        }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Shown only when consent requires a privacy options entry point; onConsentGathered
        // re-runs this method via invalidateOptionsMenu once the status is known.
        final MenuItem menuItem = menu.findItem(R.id.action_changeGDPRconsent);
        menuItem.setVisible(isConsentRequired());
        return true;
    }

    @Override
    protected void onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
        // commit writes synchronously any values still pending in the shared editor, including the
        // run count.
        prefsEditor.commit();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Reopens the consent platform's privacy options form; errors are reported by
            // showPrivacyOptionsError.
            case R.id.action_changeGDPRconsent: {
                UserMessagingPlatform.showPrivacyOptionsForm(
                        this,
                        this::showPrivacyOptionsError);
                break;
            }
            case R.id.action_remove_ads: {
                showProDialog();
                break;
            }
            case R.id.action_share: {
                String message = "Check out the ";
                message += getString(R.string.app_name);
                message += " Calculator\n";
                message += getString(R.string.playstore_rating_link);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(sendIntent, "Share via..."));
                break;
            }
            case R.id.action_settings: {
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            }
            case R.id.action_about: {
                // Reads the stored run count, which reflects this launch only once the shared
                // editor has been applied or committed.
                int runs = sDataPrefs.getInt("runs", 1);
                new androidx.appcompat.app.AlertDialog.Builder(this)
                        .setIcon(R.mipmap.icon)
                        .setCancelable(true)
                        .setTitle("About")
                        .setMessage("Thank you for installing\n" + getString(R.string.app_name) + " v4.4 (39) " + "\nApp by Jordan Blake" + "\nYou have used this app for " + runs + " times.")
                        .setPositiveButton("More apps", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                                startActivity(i);
                            }
                        })
                        .setNegativeButton("Okay", null)
                        .setNeutralButton("Rate App", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.playstore_rating_link)));
                                startActivity(intent);
                                Toast.makeText(MainActivity.this, "Thank you for giving us a 5-Star rating...", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .show();
                break;
            }
        }
        // Every handled item still falls through to the superclass, which returns its default
        // result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // Rebuilds the pinned list from the stored bits, as do onRestart and onResume.
        refreshPinnedItems();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Writes out pending editor changes, including the run count from onCreate, when the
        // activity comes back from being stopped.
        prefsEditor.commit();
        refreshPinnedItems();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // onCreate already calls setUp on every API level; here it is repeated on resume only
        // above API 23.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            helper.setUp();
        }
        if (adView != null) {
            adView.resume();
        }
        refreshPinnedItems();
        super.onResume();
    }

    /**
     * Click handler bound to a view; shows a plain dialog explaining how to pin and unpin.
     */
    public void showHowToPinUnpin(View view) {
        new AlertDialog.Builder(this)
                .setTitle("Pin Menu Functions")
                .setMessage("Now you can pin your favorite Function in the Menu.\n\n1. To pin a function, press and hold the function you want to pin from the 'ALL' list.\n\n2. To unpin a function press and hold the function you want to unpin from the 'PINNED' list.")
                .setPositiveButton("Okay", null)
                .show();
    }

    /**
     * Callbacks that RecyclerClickListener delivers with the adapter position of the touched row.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Turns raw touches on a RecyclerView into tap and long-press callbacks through a
     * GestureDetector, without consuming the touches.
     */
    public static class RecyclerClickListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ItemClickListener itemListener;

        public RecyclerClickListener(final Context context, final RecyclerView recyclerView, final ItemClickListener listener) {
            this.itemListener = listener;
            // The detector is fed every intercepted event; its callbacks decide whether a tap or a
            // long press happened.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes onTouchEvent report true on the lift that ends a single
                    // tap, which onInterceptTouchEvent turns into a click.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The long press is resolved here because it fires while the finger is still
                    // down, not on an event that reaches onInterceptTouchEvent's check.
                    View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (view != null && listener != null) {
                        // Passes the adapter position of the child view under the press.
                        listener.onItemLongClick(view, recyclerView.getChildAdapterPosition(view));
                    }
                }
            });
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Finds the row under the touch point; touches between rows find no view and are not
            // passed to the detector.
            View view = rv.findChildViewUnder(e.getX(), e.getY());
            // gestureDetector.onTouchEvent returns true only for the lift that ends a single tap,
            // so each tap fires one click.
            if (view != null && itemListener != null && gestureDetector.onTouchEvent(e)) {
                itemListener.onItemClick(view, rv.getChildAdapterPosition(view));
            }
            // Never intercepts, so the RecyclerView keeps scrolling and its children still receive
            // their own touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }
    }
}
