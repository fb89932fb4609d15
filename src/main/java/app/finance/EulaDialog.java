/*
 * Shows a license dialog once per installed version code, followed by a welcome or update notice.
 * showEula looks up the package version and builds a preference key from a fixed prefix plus the
 * version code. It shows a non-cancelable dialog only when that key is unset. Accepting stores the
 * key and opens the notice from showWelcomeOrUpdate, which picks its wording from a boolean flag
 * in the same default SharedPreferences. Declining finishes the activity. Portrait orientation is
 * requested while the license dialog is up and again after either button.
 */
package app.finance;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class EulaDialog {

    private Activity activity;
    /**
     * Combined with the version code, so version code 12 gives the key appeula12 and each new
     * version shows the license again.
     */
    private String eulaPrefix = "appeula";
    private String newFeatures;

    // Constructor

    public EulaDialog(Activity activity, String newFeatures)
    {
        this.activity = activity;
        this.newFeatures = newFeatures;
    }

    // Return version information

    private PackageInfo getPackageInfo()
    {
        // Stays null when the lookup throws NameNotFoundException.
        PackageInfo pi = null;
        try
        {
            pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException ignored)
        {
        }
        return pi;
    }

    // Show welcome or update

    private void showWelcomeOrUpdate(SharedPreferences prefs, SharedPreferences.Editor editor, String firstRun)
    {
        // Package info is read again here for the version name and code shown in both texts.
        PackageInfo pi = getPackageInfo();

        // The flag at key firstRun picks the text: unset gives the first-install welcome with app
        // name and version, set gives the shorter update notice. Both buttons set the flag, so
        // later calls take the update branch.
        if (!prefs.getBoolean(firstRun, false)) {

            AlertDialog.Builder ad = new AlertDialog.Builder(activity);

            ad.setIcon(R.drawable.icon_default)
                    .setTitle("Welcome to " + activity.getString(R.string.app_name))
                    .setCancelable(false)
                    .setMessage("Thank you for installing The "
                            + activity.getString(R.string.app_name) + " v" + pi.versionName + " ("
                            + pi.versionCode + ")\n\nNew features in this version:\n" + newFeatures)

                    .setPositiveButton("Next", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            editor.putBoolean(firstRun, true);
                            // commit writes synchronously, so the flag is stored before the dialog
                            // closes.
                            editor.commit();
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            AlertDialog.Builder ad = new AlertDialog.Builder(activity);

            ad.setIcon(R.drawable.icon_default)
                    .setTitle("Updated to v" + pi.versionName + " (" + pi.versionCode + ") ")
                    .setCancelable(false)
                    .setMessage("New features in this version:\n" + newFeatures)
                    .setPositiveButton("Next", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog, int which) {
                            editor.putBoolean(firstRun, true);
                            editor.commit();
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    public void showEula() {

        // Get current version code

        PackageInfo pi = getPackageInfo();

        final String prefsEulaKey = eulaPrefix + pi.versionCode;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        final SharedPreferences.Editor editor = prefs.edit();

        // Show EULA if we haven't already

        boolean hasBeenShown = prefs.getBoolean(prefsEulaKey, false);

        // Check if welcome message has been shown for an update

        String firstRun = "U";
        prefs.getBoolean(firstRun, false);

        // When the key is already true, nothing is shown, and the welcome or update notice is
        // skipped too, because that notice is only opened from the accept button.
        if (!hasBeenShown) {
            String title = activity.getString(R.string.app_name) + " v "
                    + pi.versionName;

            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflated with a null parent because the AlertDialog hosts it through setView.
            View layout = inflater.inflate(R.layout.eula, null);

            TextView tv = layout.findViewById(R.id.tv_eula);
            // LinkMovementMethod makes links in the license text clickable.
            tv.setMovementMethod(LinkMovementMethod.getInstance());

            // Lock the orientation to portrait while the dialog is shown

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            AlertDialog.Builder ad = new AlertDialog.Builder(activity);

            ad.setTitle(title)
                    .setView(layout)
                    .setCancelable(false)
                    .setPositiveButton(
                            R.string.accept,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    editor.putBoolean(prefsEulaKey, true);
                                    // apply saves the acceptance asynchronously, while the
                                    // in-memory preferences see it at once.
                                    editor.apply();
                                    dialog.dismiss();

                                    // Show the Welcome or Updated message

                                    showWelcomeOrUpdate(prefs, editor, "U");

                                    String firstRun = "U";
                                    editor.putBoolean(firstRun, true);

                                    // Stay in portrait orientation

                                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                                }
                            }
                    )
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Close the activity as they have declined
                                    // the EULA

                                    activity.finish();

                                    // Stay in portrait orientation

                                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                                }

                            }
                    ).create().show();
        }

        String option = "howtopin_v3";
        boolean orientOption = prefs.getBoolean(option, true);

    }

}
