/*
 * Checks that consent and the ad-free date decide the banner on the price-comparison and tip
 * screens, and that the consent helper and shortcut builder pass on what they are given. Every
 * screen is built through open, which drains the main looper so that posted consent and ad work
 * has finished before any assertion runs. The ad-free stamp lives in the qp_ad_data preferences
 * and is written before the screen that reads it is opened or refreshed. The failure test builds a
 * private helper instance and swaps its consentInformation by reflection, so the shared instance
 * used by the success test stays untouched.
 */
package quick.nnkhire.quickpercentage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import app.consent.FormResult;
import app.finance.ConsentHelper;
import app.finance.ShortcutBuilders;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Consent and the banner on the calculator screens, through the UMP and ads stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ConsentAdsTest {
    /**
     * setup() drives create, start and resume; idling afterwards runs work the screen posted
     * during those steps, such as the consent callback that adds the banner.
     */
    private static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void adFreeUntil(String stamp) {
        // commit() writes synchronously, so the stamp is already stored when the next screen or
        // updateBanner call reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("qp_ad_data", Context.MODE_PRIVATE).edit()
                .putString("adfree_expires_date", stamp).commit();
    }

    /** The banner container holds exactly one AdView, whose generated id the screen kept. */
    private static void assertOneBanner(Activity a, int container, int keptId) {
        LinearLayout box = a.findViewById(container);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(1, box.getChildCount());
        assertTrue(box.getChildAt(0) instanceof AdView);
        // A positive id shows the screen assigned a generated id to the AdView instead of leaving
        // View.NO_ID, which is -1.
        assertTrue(keptId > 0);
        assertEquals(keptId, box.getChildAt(0).getId());
    }

    @Test
    public void consentedScreenStartsAdsOnceWithOneBanner() {
        // Consent's callback and the immediate canRequestAds check both reach the guard.
        Price_comparison price = open(Price_comparison.class);
        assertOneBanner(price, R.id.adMobView, price.bannerId);
        Tip_calculator tip = open(Tip_calculator.class);
        assertOneBanner(tip, R.id.adView_tip_calculator, tip.adStatus);
        Price_comparison second = open(Price_comparison.class);
        assertOneBanner(second, R.id.adMobView, second.bannerId);
        // Each new screen generates its own id, so two live Price_comparison screens never share a
        // banner id.
        assertNotEquals(price.bannerId, second.bannerId);
    }

    @Test
    public void adFreeDateDecidesTheBanner() {
        Price_comparison price = open(Price_comparison.class);
        // The screen already shows a banner here; a far-future stamp in day-month-year_time form
        // followed by updateBanner must hide the container.
        adFreeUntil("01-01-2099_12:00:00");
        price.updateBanner();
        assertEquals(View.GONE, price.findViewById(R.id.adMobView).getVisibility());

        Tip_calculator tip = open(Tip_calculator.class);
        LinearLayout box = tip.findViewById(R.id.adView_tip_calculator);
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(0, box.getChildCount());
        // A tip screen opened while ad-free never adds an AdView and leaves adStatus at -1.
        assertEquals(-1, tip.adStatus);

        // A date in year-month-day form does not match the expected layout; the screen reports the
        // parse failure with a toast and keeps the banner hidden.
        adFreeUntil("2099-01-01");
        tip = open(Tip_calculator.class);
        assertEquals("Error somewhere. :-(", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, tip.findViewById(R.id.adView_tip_calculator).getVisibility());
    }

    @Test
    public void requestConsentReportsSuccessAsNullAndFailureAsFormResult() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<FormResult> results = new ArrayList<>();
        ConsentHelper.getInstance(activity).requestConsent(activity, results::add);
        // The list already holds one entry without idling the looper, so the success path calls
        // back synchronously, passing null.
        assertEquals(1, results.size());
        assertNull(results.get(0));

        // The private constructor gives an instance separate from the one getInstance returns, so
        // replacing its field cannot leak into other tests.
        Constructor<ConsentHelper> make = ConsentHelper.class.getDeclaredConstructor(Context.class);
        make.setAccessible(true);
        ConsentHelper failing = make.newInstance(activity);
        Field info = ConsentHelper.class.getDeclaredField("consentInformation");
        info.setAccessible(true);
        info.set(failing, new ConsentInformation() {
            @Override
            public void requestConsentInfoUpdate(Activity a, ConsentRequestParameters p,
                    OnConsentInfoUpdateSuccessListener ok, OnConsentInfoUpdateFailureListener fail) {
                // Fails at once; the test then expects the helper to hand this error's code and
                // message on unchanged inside a FormResult.
                fail.onConsentInfoUpdateFailure(new FormError(2, "Network error"));
            }

            @Override
            public boolean canRequestAds() {
                return false;
            }

            @Override
            public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
                return PrivacyOptionsRequirementStatus.UNKNOWN;
            }
        });
        failing.requestConsent(activity, results::add);
        assertEquals(2, results.size());
        assertEquals(Integer.valueOf(2), results.get(1).getCode());
        assertEquals("Network error", results.get(1).getMessage());
    }

    @Test
    public void shortcutBuilderIsKeyedByTheGivenId() {
        Context context = RuntimeEnvironment.getApplication();
        // The built shortcut keeps the id passed to createBuilder, independent of its label or
        // intent.
        assertEquals("tip-split", ShortcutBuilders.createBuilder(context, "tip-split").setShortLabel("Tip")
                .setIntent(new Intent(Intent.ACTION_MAIN)).build().getId());
    }
}
