/*
 * Wraps the User Messaging Platform consent flow behind one lazily created shared instance.
 * requestConsent first asks the platform to update the consent information. If that succeeds, it
 * asks the platform to load and show the consent form when one is required. The outcome reaches
 * the caller's callback as a FormResult, and so does a failed update. canRequestAds reads its
 * answer from the same ConsentInformation object.
 */
package app.finance;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import android.app.Activity;
import android.content.Context;

import app.consent.ConsentFormCallback;
import app.consent.FormResult;

import java.util.Objects;

public class ConsentHelper {
    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static ConsentHelper instance;
    private final ConsentInformation consentInformation;

    private ConsentHelper(Context context) {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * A null error yields null, so callbacks receive null when the platform reports no error.
     */
    private FormResult toFormResult(FormError formError) {
        if (Objects.isNull(formError)) {
            return null;
        } else {
            return new FormResult(formError.getErrorCode(), formError.getMessage());
        }
    }

    public static ConsentHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentHelper(context);
        }
        return instance;
    }

    private void deliverFormResult(ConsentFormCallback consentFormCallback, FormError formError) {
        consentFormCallback.onResult(toFormResult(formError));
    }

    private void showConsentForm(Activity activity, ConsentFormCallback consentFormCallback) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> deliverFormResult(consentFormCallback, formError));
    }

    private void deliverRequestError(ConsentFormCallback consentFormCallback, FormError formError) {
        consentFormCallback.onResult(toFormResult(formError));
    }

    public boolean canRequestAds() {
        return this.consentInformation.canRequestAds();
    }

    public void requestConsent(Activity activity, ConsentFormCallback consentFormCallback) {
        ConsentRequestParameters requestParameters = new ConsentRequestParameters.Builder().build();
        this.consentInformation.requestConsentInfoUpdate(activity, requestParameters, () -> showConsentForm(activity, consentFormCallback), formError -> deliverRequestError(consentFormCallback, formError));
    }
}
