/*
 * Puts AdMob banners into a layout and removes them again, checks a stored ad-free expiry date
 * against the clock, and creates home-screen shortcuts to the calculator screens. loadAd returns
 * the generated view id of the banner it adds, and removeAd needs that id back to destroy the same
 * banner; -1 means there is no banner to destroy. buildShortcutIntent and addShortcut map the same
 * indexes, 0 to 10, to a label, an icon and an activity class, so a new calculator has to be added
 * to both switches. this.activity is inherited from ActivityAdsBase, and the constructor passes
 * its argument to that class.
 */
package quick.nnkhire.quickpercentage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.Calendar;

public class AdsShortcutHelper extends ActivityAdsBase {
    private static final String TAG = "AdsShortcutHelper";

    public AdsShortcutHelper(Activity activity) {
        super(activity);
    }

    /**
     * Callback for MobileAds.initialize; it only logs and does not inspect the status.
     */
    private static void onAdsInitialized(InitializationStatus status) {
        Log.i(TAG, "Ads: initializeMobileAdsSdk: MobileAds initialized.");
    }

    /**
     * Builds the result intent of the legacy create-shortcut flow: its extras carry the intent
     * that launches the calculator, the label and the icon resource, and no action is set. An
     * index outside 0 to 10 matches no case and keeps the defaults, so it yields the app name, the
     * launcher icon and the percentage screen.
     */
    Intent buildShortcutIntent(int whichShortcut) {
        String shortcutName = this.activity.getString(R.string.app_name);
        // icon used when no case matches
        int shortcutIconResId = R.mipmap.ic_launcher;

        Class<?> calculatorActivity = percentage.class;
        switch (whichShortcut) {
            case 0:
                shortcutName = this.activity.getString(R.string.label_shortcut_percentage);
                calculatorActivity = percentage.class;
                shortcutIconResId = R.drawable.ic_percentage;
                break;

            case 1:
                shortcutName = this.activity.getString(R.string.label_shortcut_what_percentage);
                calculatorActivity = Percentage_value.class;
                shortcutIconResId = R.drawable.ic_percentage_value;
                break;

            case 2:
                shortcutName = this.activity.getString(R.string.label_shortcut_percent_increase);
                calculatorActivity = inc_percentage.class;
                shortcutIconResId = R.drawable.ic_percent_increase;
                break;

            case 3:
                shortcutName = this.activity.getString(R.string.label_shortcut_percent_decrease);
                calculatorActivity = dec_percentage.class;
                shortcutIconResId = R.drawable.ic_percent_decrease;
                break;

            case 4:
                shortcutName = this.activity.getString(R.string.label_shortcut_margin);
                calculatorActivity = Margin.class;
                shortcutIconResId = R.drawable.ic_margin;
                break;

            case 5:
                shortcutName = this.activity.getString(R.string.label_shortcut_compound_interest);
                calculatorActivity = Compound_Interest.class;
                shortcutIconResId = R.drawable.ic_compound_interest;
                break;

            case 6:
                shortcutName = this.activity.getString(R.string.label_shortcut_gst_percentage);
                calculatorActivity = GSTCalculator.class;
                shortcutIconResId = R.drawable.ic_gst_percentage;
                break;

            case 7:
                shortcutName = this.activity.getString(R.string.label_shortcut_percent_change);
                calculatorActivity = Percentage_change.class;
                shortcutIconResId = R.drawable.ic_percent_change;
                break;

            case 8:
                shortcutName = this.activity.getString(R.string.label_shortcut_fraction_percentage);
                calculatorActivity = Fraction2percent.class;
                shortcutIconResId = R.drawable.ic_fraction_to_percent;
                break;

            case 9:
                shortcutName = this.activity.getString(R.string.label_shortcut_price_comparison);
                calculatorActivity = Price_comparison.class;
                shortcutIconResId = R.drawable.ic_price_comparison;
                break;

            case 10:
                shortcutName = this.activity.getString(R.string.label_shortcut_tip);
                calculatorActivity = Tip_calculator.class;
                shortcutIconResId = R.drawable.ic_tip_percent;
                break;
        }


        // The launch intent is explicit because it names the calculator class; unlike in
        // addShortcut, it gets no ACTION_MAIN.
        Intent shortcutIntent = new Intent(this.activity, calculatorActivity);
        Intent.ShortcutIconResource shortcutIconResource =
                Intent.ShortcutIconResource.fromContext(this.activity, shortcutIconResId);

        Intent introIntent = new Intent();
        introIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        introIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        introIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIconResource);

        return introIntent;
    }

    /**
     * Nothing in this class waits for the initialization callback before loadAd is called.
     */
    public void initializeAds() {
        MobileAds.initialize(activity, status -> onAdsInitialized(status));
    }

    /**
     * Returns true only when the current time is after the date parsed from the text stored under
     * adfree_expires_date. When no value is stored, a fixed default string is parsed instead.
     * DEF_TIME_STRING is passed to parseDate together with that text. Any exception, for example
     * one from parsing, is logged and shown as a toast, and the method then returns false.
     */
    boolean isAdFreeExpired(SharedPreferences sharedPref, String DEF_TIME_STRING) {
        boolean adFreeExpired = false;

        try {
            adFreeExpired = Calendar.getInstance().getTime().
                    after(parseDate(
                            sharedPref.getString("adfree_expires_date", "01-01-2018_12:00:00"),
                            DEF_TIME_STRING
                    ));
        } catch (Exception e) {
            Log.w(TAG, "isAdFreeExpired: " + e);
            Toast.makeText(activity, "Error somewhere. :-(", Toast.LENGTH_SHORT).show();
        }

        return adFreeExpired;
    }

    /**
     * The view must be a LinearLayout. The method returns the id generated for the new banner so
     * that removeAd can find it. The result stays -1 when an exception is thrown before the id is
     * generated, such as a ClassCastException for some other kind of view. The view is made
     * visible first, so it stays visible even if a later step fails.
     */
    public int loadAd(View view, String AD_UNIT_ID) {
        int uid = -1;

        try {
            view.setVisibility(View.VISIBLE);
            LinearLayout adContainer = (LinearLayout) view;
            adContainer.setGravity(Gravity.CENTER);

            AdView adView = new AdView(this.activity);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AD_UNIT_ID);
            // generateViewId gives an id that does not clash with the build-time R.id values, so
            // findViewById in removeAd finds this banner.
            uid = ViewCompat.generateViewId();
            adView.setId(uid);

            adContainer.addView(adView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            adView.loadAd(new AdRequest.
                    Builder().build());
        } catch (Exception e) {
            Log.w(TAG, "loadAd: " + e);
            Toast.makeText(this.activity, "Error somewhere\n" + e, Toast.LENGTH_LONG).show();
        }

        return uid;
    }

    /**
     * Destroys the banner whose id loadAd returned, then hides the container. A negative uid skips
     * the lookup and only hides the container. An exception anywhere in this block is logged and
     * shown as a toast, and the container's visibility is left unchanged.
     */
    public void removeAd(View view, int uid) {
        try {
            if (uid >= 0) {
                AdView adView = view.findViewById(uid);
                adView.destroy();
            }
            view.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.w(TAG, "removeAd: " + e);
            Toast.makeText(activity, "Error somewhere\n" + e, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Pins a shortcut for calculator index whichShortcut, using the same mapping as
     * buildShortcutIntent. The strings are read through this.activity, while the intent, the icon
     * and the system service use context.
     */
    void addShortcut(Context context, int whichShortcut) {
        String shortcutName = this.activity.getString(R.string.app_name);
        // icon used when no case matches
        int shortcutIconResId = R.mipmap.ic_launcher;

        Class<?> calculatorActivity = percentage.class;
        switch (whichShortcut) {
            case 0:
                shortcutName = this.activity.getString(R.string.label_shortcut_percentage);
                calculatorActivity = percentage.class;
                shortcutIconResId = R.drawable.ic_percentage;
                break;

            case 1:
                shortcutName = this.activity.getString(R.string.label_shortcut_what_percentage);
                calculatorActivity = Percentage_value.class;
                shortcutIconResId = R.drawable.ic_percentage_value;
                break;

            case 2:
                shortcutName = this.activity.getString(R.string.label_shortcut_percent_increase);
                calculatorActivity = inc_percentage.class;
                shortcutIconResId = R.drawable.ic_percent_increase;
                break;

            case 3:
                shortcutName = this.activity.getString(R.string.label_shortcut_percent_decrease);
                calculatorActivity = dec_percentage.class;
                shortcutIconResId = R.drawable.ic_percent_decrease;
                break;

            case 4:
                shortcutName = this.activity.getString(R.string.label_shortcut_margin);
                calculatorActivity = Margin.class;
                shortcutIconResId = R.drawable.ic_margin;
                break;

            case 5:
                shortcutName = this.activity.getString(R.string.label_shortcut_compound_interest);
                calculatorActivity = Compound_Interest.class;
                shortcutIconResId = R.drawable.ic_compound_interest;
                break;

            case 6:
                shortcutName = this.activity.getString(R.string.label_shortcut_gst_percentage);
                calculatorActivity = GSTCalculator.class;
                shortcutIconResId = R.drawable.ic_gst_percentage;
                break;

            case 7:
                shortcutName = this.activity.getString(R.string.label_shortcut_percent_change);
                calculatorActivity = Percentage_change.class;
                shortcutIconResId = R.drawable.ic_percent_change;
                break;

            case 8:
                shortcutName = this.activity.getString(R.string.label_shortcut_fraction_percentage);
                calculatorActivity = Fraction2percent.class;
                shortcutIconResId = R.drawable.ic_fraction_to_percent;
                break;

            case 9:
                shortcutName = this.activity.getString(R.string.label_shortcut_price_comparison);
                calculatorActivity = Price_comparison.class;
                shortcutIconResId = R.drawable.ic_price_comparison;
                break;

            case 10:
                shortcutName = this.activity.getString(R.string.label_shortcut_tip);
                calculatorActivity = Tip_calculator.class;
                shortcutIconResId = R.drawable.ic_tip_percent;
                break;
        }

        // ShortcutManager rejects a shortcut intent that has no action, so ACTION_MAIN is set on
        // this explicit intent.
        Intent intent = new Intent(context, calculatorActivity);
        intent.setAction(Intent.ACTION_MAIN);

        // Below API 26 the launcher's install-shortcut broadcast is used, and the extra
        // duplicate=true asks for a new icon even when one with this name already exists. The
        // toast appears right after the broadcast is sent, with no reply from the launcher.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, shortcutIconResId));
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            addIntent.putExtra("duplicate", true);

            context.sendBroadcast(addIntent);
            android.widget.Toast.makeText(context, "Shortcut added to home screen", android.widget.Toast.LENGTH_SHORT).show();
        } else {
            ShortcutManager shortcutService = context.getSystemService(ShortcutManager.class);

            if (shortcutService.isRequestPinShortcutSupported()) {
                // The label also serves as the shortcut id, so pinning the same calculator again
                // uses the same id.
                ShortcutInfo info = new ShortcutInfo.Builder(context, shortcutName)
                        .setShortLabel(shortcutName)
                        .setLongLabel("Open " + shortcutName)
                        .setIcon(Icon.createWithResource(context, shortcutIconResId))
                        .setIntent(intent)
                        .build();

                // Because the callback is null, nothing reports back whether the user accepted the
                // pin request.
                shortcutService.requestPinShortcut(info, null);
            } else {
                Toast.makeText(context,
                        "It looks like the device launcher does not support adding shortcuts",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    void resetAds() {
    }
}
