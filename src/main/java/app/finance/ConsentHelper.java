package app.finance;

import J1.c_2;
import J1.d_2;
import J1.e_2;
import J1.f_2;

import android.app.Activity;
import android.content.Context;

import app.consent.ConsentFormCallback;
import app.consent.FormResult;

import java.util.Objects;

/**
 * One shared instance holds the consent information for the whole process.
 */
public class ConsentHelper {
    private static ConsentHelper instance;
    private final c_2 consentInformation;

    private ConsentHelper(Context context) {
        this.consentInformation = f_2.a(context);
    }

    /**
     * A null error maps to a null result, so success reaches the callback as null.
     */
    private FormResult toFormResult(e_2 formError) {
        if (Objects.isNull(formError)) {
            return null;
        } else {
            return new FormResult(formError.a(), formError.b());
        }
    }

    /**
     * Created lazily on the first call. Later calls ignore their context argument.
     */
    public static ConsentHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentHelper(context);
        }
        return instance;
    }

    private void deliverFormResult(ConsentFormCallback consentFormCallback, e_2 formError) {
        consentFormCallback.onResult(toFormResult(formError));
    }

    private void showConsentForm(Activity activity, ConsentFormCallback consentFormCallback) {
        f_2.b(activity, formError -> deliverFormResult(consentFormCallback, formError));
    }

    private void deliverRequestError(ConsentFormCallback consentFormCallback, e_2 formError) {
        consentFormCallback.onResult(toFormResult(formError));
    }

    public boolean canRequestAds() {
        return this.consentInformation.c();
    }

    public void requestConsent(Activity activity, ConsentFormCallback consentFormCallback) {
        d_2 requestParameters = new d_2.a_2().a();
        // Both the form path and a failed request report through the same callback.
        this.consentInformation.a(activity, requestParameters, () -> showConsentForm(activity, consentFormCallback), formError -> deliverRequestError(consentFormCallback, formError));
    }
}
