/*
 * Computes what a given percentage of a value is, live, as the user types into two fields. Each
 * change in either field runs updateResults, which evaluates both texts as expressions and calls
 * MoneyMath.percentOfValue. It then fills the result field, the summary text, the progress bar and
 * the resultValue field, which the share button reads. The memory buttons keep a running total in
 * the "s_memory" preferences through helper. Field texts are saved to "qp_parameter_prefs" when
 * the activity pauses, stops or is destroyed, and restored when it starts, restarts or resumes.
 * Banner ads are set up at most once per activity instance, and only after the consent check
 * allows ad requests.
 */
package quick.nnkhire.quickpercentage;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.consent.FormResult;
import app.finance.ConsentHelper;
import app.finance.MoneyMath;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

public class Percentage_value extends AppCompatActivity {
    /**
     * Prefix for the consent and ad log lines: the class's simple name followed by ": Ads: ".
     */
    private static final String LOG_TAG = Percentage_value.class.getSimpleName()+": Ads: ";

    //class variables
    EditText percentageInput, ofInput, resultInput;
    /**
     * Shows the full sentence "<result> is <percent>% of <value>", which updateResults rebuilds on
     * every change.
     */
    TextView summaryText;
    FloatingActionButton shareButton;
    /**
     * Set to the integer part of the entered percentage.
     */
    ProgressBar progressBar;

    //help buttons
    Button helpShowButton, helpHideButton;

    //memory buttons
    Button addButton, subtractButton, resetButton, insertMemoryButton;

    //variables
    BigDecimal ofValue, resultValue, percentValue;

    //preference variables
    SharedPreferences parameterPrefs;
    /**
     * The editors are kept as fields so the lifecycle methods and savePreferences can reuse them.
     */
    SharedPreferences.Editor parameterPrefsEditor;
    SharedPreferences memoryPrefs;
    SharedPreferences.Editor memoryPrefsEditor;
    SharedPreferences adDataPrefs;
    SharedPreferences.Editor adDataPrefsEditor;
    SimpleDateFormat dateFormat;

    //helper classes
    AdsShortcutHelper helper = new AdsShortcutHelper(this);

    //help panel and advertisement objects
    LinearLayout helpContainer;
    /**
     * Stays -1 until loadAd returns a state.
     */
    int adViewState = -1;

    //misc object
    ClipboardManager clipboardManager;
    ClipData clipData;
    ImageButton copyButton;
    private ConsentHelper consentInformation;
    /**
     * Guards initializeMobileAds, which onCreate and the consent callback can both reach.
     */
    private final AtomicBoolean mobileAdsInitialized = new AtomicBoolean(false);

    /**
     * Initializes the ads SDK only once and then loads the banner ad.
     */
    private void initializeMobileAds() {
        // getAndSet sets the flag and returns its old value in one atomic step. The first caller
        // sees false and continues, and every later caller returns here.
        if (mobileAdsInitialized.getAndSet(true)) {
            Log.i(LOG_TAG, "initializeMobileAdsSdk: isMobileAdsInitializeCalled");
            return;
        }
        // The SDK is initialized before the banner is requested in loadBannerAd.
        helper.initializeAds();
        //Loading Ad only after consent gathering is done
        loadBannerAd();
    }

    /**
     * Callback passed to requestConsent. A non-null result means gathering failed, but that only
     * gets logged. Ads still start if canRequestAds reports that requests are allowed, for example
     * from consent stored earlier.
     */
    private void handleConsentResult(FormResult result) {
        if (result != null) {
            Log.w(LOG_TAG, String.format("UMP Consent Gathering failed with Error %s: %s",
                    result.getCode(), result.getMessage()));
        }
        Log.i(LOG_TAG, "onCreate: UMP Consent gathered");
        // With no permission, nothing ad-related runs and the banner is neither loaded nor
        // removed.
        if (consentInformation.canRequestAds()) {
            initializeMobileAds();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page);

        //Set theme and create variables
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  //shows the back button on the toolbar

        //Set theme based on preference
        helper.setUp();

        // Runs again in onResume.
        helper.resetAds();

        //preference variables
        memoryPrefs = getSharedPreferences("s_memory", MODE_PRIVATE);
        memoryPrefsEditor = memoryPrefs.edit();
        parameterPrefs = getSharedPreferences("qp_parameter_prefs", MODE_PRIVATE);
        parameterPrefsEditor = parameterPrefs.edit();
        adDataPrefs = getSharedPreferences("qp_ad_data", MODE_PRIVATE);
        adDataPrefsEditor = adDataPrefs.edit();
        dateFormat = new SimpleDateFormat(getString(R.string.date_pattern));

        // requestConsent completes through handleConsentResult, possibly after onCreate returns.
        consentInformation = ConsentHelper.getInstance(getApplicationContext());
        consentInformation.requestConsent(this, this::handleConsentResult);

        // This immediate check lets ads start at once when permission already exists. The callback
        // covers consent obtained now, and the AtomicBoolean guard stops the two paths from
        // initializing twice.
        if (consentInformation.canRequestAds()) {
            initializeMobileAds();
        }

        //control variables
        percentageInput = findViewById(R.id.inputPerc);
        ofInput = findViewById(R.id.inputOf);
        resultInput = findViewById(R.id.result);
        progressBar = findViewById(R.id.pbr_progress_bar);
        summaryText = findViewById(R.id.outText);
        copyButton = findViewById(R.id.copy_button);
        // Used by the copy button to place the displayed result on the clipboard.
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        //memory button
        addButton = findViewById(R.id.dialAdd_button);
        subtractButton = findViewById(R.id.dialSub_button);
        resetButton = findViewById(R.id.dialRst_button);
        insertMemoryButton = findViewById(R.id.dialMem_button);

        // Inputs are restored here before the text watcher is attached further down, so this
        // restore does not trigger updateResults. The saved result text is shown as it was stored.
        loadPreferences();

        //help panel
        helpContainer = findViewById(R.id.banner1_container);
        // helpShowView (holding the help-show button) and helpHideView (holding the help-hide button
        // and help text) take turns as the only child of helpContainer. Both are inflated with a
        // null root, so they take no layout params from the container.
        LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View helpShowView = ((LayoutInflater) this.getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.banner_main_page_e, null);
        View helpHideView = inflater.inflate(R.layout.banner_main_page_d, null);
        // The help-show view is the first child, so the panel starts collapsed.
        helpContainer.addView(helpShowView);
        helpShowButton = helpShowView.findViewById(R.id.helpShow_button);
        helpHideButton = helpHideView.findViewById(R.id.helpHide_button);

        // When launched to create a shortcut, the activity returns the shortcut intent as its
        // result and closes before any listener is set up.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
            setShortcutResult();
            finish();

            return;
        }

        try {
            helpShowButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // All views are removed first, so helpHideView never ends up beside helpShowView.
                    helpContainer.removeAllViews();
                    helpContainer.addView(helpHideView);
                    TextView helpText = helpHideView.findViewById(R.id.contentHelpD);
                    // The help text is set again each time the panel is expanded.
                    helpText.setText(R.string.help_index);
                }
            });
        }catch (Exception e) {
            Toast.makeText(this, "Cannot add help "+e, Toast.LENGTH_SHORT).show();
        }

        try {
            helpHideButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    ((LinearLayout)helpHideView.getParent()).removeView(helpHideView);
                    helpContainer.addView(helpShowView);
                }
            });
        }catch (Exception e) {
            Toast.makeText(this, "Cannot remove help "+e, Toast.LENGTH_SHORT).show();
        }

        //implementation for share button
        shareButton = findViewById(R.id.fab_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The inputs are re-evaluated here, but resultValue comes from the last
                    // updateResults. If it failed or none has run, resultValue is null and the
                    // exception falls into the prompt below.
                    ExpressionEvaluator eval = new ExpressionEvaluator();

                    //final value to share
                    String enteredValue0 = eval.evaluate(helper.normalizeInput(ofInput.getText().toString()));
                    String enteredValue1 = eval.evaluate(helper.normalizeInput(percentageInput.getText().toString()));
                    ofValue = new BigDecimal(helper.toPlainNumber(enteredValue0));
                    percentValue = new BigDecimal(helper.toPlainNumber(enteredValue1));

                    // For example, percent 20, value 150 and result 30 give "20% of 150 is 30",
                    // each number passed through helper.formatNumber, followed by the app name and
                    // store link.
                    String displayValue = helper.formatNumber(percentValue.toString()) + "% of " +
                            helper.formatNumber(ofValue.toString()) + " is " + helper.formatNumber(resultValue.toString()) +
                            "\n\n" + "Calculated using " + getString(R.string.app_name) + "\n" + getString(R.string.play_store_uri);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, displayValue);
                    startActivity(Intent.createChooser(shareIntent, "Share via..."));
                }catch (Exception e) {
                    // Any failure, including unparsable input, ends here instead of opening the
                    // chooser.
                    Toast.makeText(getBaseContext(), "Please complete calculation :)", Toast.LENGTH_SHORT).show();
                }

            }
        });

        shareButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the click handler does not also run.
                Toast.makeText(Percentage_value.this, "Send Calculations...", Toast.LENGTH_SHORT).show();
                return  true;
            }
        });

        // EditText listeners for live updates
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // not needed
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every keystroke in either field, so the result tracks partial input.
                // Incomplete expressions just leave the result cleared.
                updateResults();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // not needed
            }
        };
        percentageInput.addTextChangedListener(textWatcher);
        ofInput.addTextChangedListener(textWatcher);

        // On focus the field shows the normalized text with everything selected, ready to
        // overwrite. On leaving, it shows the formatted text. Each setText fires the text watcher,
        // and updateResults normalizes the text again before evaluating.
        ofInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    ofInput.setText(helper.normalizeInput(ofInput.getText().toString()));
                    ofInput.selectAll();
                } else {
                    ofInput.setText(helper.formatInput(ofInput.getText().toString()));
                }
            }
        });

        percentageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    percentageInput.setText(helper.normalizeInput(percentageInput.getText().toString()));
                    percentageInput.selectAll();
                } else {
                    percentageInput.setText(helper.formatInput(percentageInput.getText().toString()));
                }
            }
        });

        //implementation for copy button
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Copies the result as displayed, that is, the formatted text rather than the raw
                // BigDecimal.
                String resultText = resultInput.getText().toString();
                clipData = ClipData.newPlainText("Result",resultText);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(Percentage_value.this, resultText+" "+getString(R.string.result_copied), Toast.LENGTH_SHORT).show();
            }
        });

        copyButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(Percentage_value.this, getString(R.string.copy_text), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        //implementation for memory button
        insertMemoryButton.setText(helper.formatNumber(helper.getMemory(memoryPrefs)));

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The result text is turned back into a plain number before parsing. If the
                    // result is empty or unparsable, the exception falls into the catch and the
                    // memory is left untouched.
                    BigDecimal memValue = new BigDecimal(helper.toPlainNumber(resultInput.getText().toString()));
                    // addToMemory returns the new total as a string, which is formatted onto the
                    // memory button.
                    String memSum = helper.addToMemory(memoryPrefs, memValue);
                    insertMemoryButton.setText(helper.formatNumber(memSum));
                }catch (Exception e) {
                    Toast.makeText(Percentage_value.this, "Please complete the calculation!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        subtractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    BigDecimal memValue = new BigDecimal(helper.toPlainNumber(resultInput.getText().toString()));
                    // Mirrors the add handler, but subtracts the current result from the stored
                    // total.
                    String memSub = helper.subtractFromMemory(memoryPrefs, memValue);
                    insertMemoryButton.setText(helper.formatNumber(memSub));
                }catch (Exception e){
                    Toast.makeText(Percentage_value.this, "Please complete the calculation!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The memory is cleared only from the positive button. The negative button has
                    // no listener, so it just dismisses the dialog.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Percentage_value.this)
                            .setIcon(R.drawable.ic_warning_yellow_24dp)
                            .setTitle(getString(R.string.dialog_title))
                            .setPositiveButton(getString(R.string.dialog_positive),new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    String memReset = helper.clearMemory(memoryPrefs);
                                    insertMemoryButton.setText(helper.formatNumber(memReset));
                                }
                            })

                            .setNegativeButton(getString(R.string.dialog_negative), null);
                    alertDialog.show();
                } catch (Exception e){
                    Toast.makeText(Percentage_value.this, "Something went wrong :-(", Toast.LENGTH_SHORT).show();
                }
            }
        });

        insertMemoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Inserts the stored memory value into whichever input has focus, replacing
                    // the current selection. If neither input is focused, nothing happens.
                    if (ofInput.isFocused()) {
                        int start = ofInput.getSelectionStart();
                        int end = ofInput.getSelectionEnd();
                        String oldText = ofInput.getText().toString();
                        String subText1 = oldText.substring(0,start);
                        String subText2 = oldText.substring(end,oldText.length());
                        String memValue = helper.getMemory(memoryPrefs);
                        // Example: text "100" with characters 1 to 3 selected and memory "25"
                        // gives "1" + "25" + "" = "125". The caret then goes to 1 + 2 = 3.
                        String newText = subText1+memValue+subText2;
                        // setText fires the text watcher, so the result is recomputed with the
                        // inserted value.
                        ofInput.setText(newText);

                        // The caret goes just after the inserted value, clamped to the text length
                        // so setSelection stays in range.
                        if ((start + memValue.length()) <= ofInput.getText().toString().length()) {
                            ofInput.setSelection(start + memValue.length());
                        } else {
                            ofInput.setSelection(ofInput.getText().toString().length());
                        }

                    } else if (percentageInput.isFocused()) {
                        int start = percentageInput.getSelectionStart();
                        int end = percentageInput.getSelectionEnd();
                        String oldText = percentageInput.getText().toString();
                        String subText1 = oldText.substring(0,start);
                        String subText2 = oldText.substring(end,oldText.length());
                        String memValue = helper.getMemory(memoryPrefs);
                        String newText = subText1+memValue+subText2;
                        percentageInput.setText(newText);

                        // Same insertion and caret rule as for ofInput, applied to the percentage
                        // field.
                        if ((start + memValue.length()) <= percentageInput.getText().toString().length()) {
                            percentageInput.setSelection(start + memValue.length());
                        } else {
                            percentageInput.setSelection(percentageInput.getText().toString().length());
                        }
                    }

                } catch (Exception e) {

                }
            }
        });

        // Tooltips describe the memory buttons on long press or hover.
        TooltipCompat.setTooltipText(addButton,getString(R.string.button_add_description));
        TooltipCompat.setTooltipText(subtractButton,getString(R.string.button_subtract_description));
        TooltipCompat.setTooltipText(resetButton,getString(R.string.button_reset_description));
        TooltipCompat.setTooltipText(insertMemoryButton,getString(R.string.button_memory_description));

    }  //onCreate ends

    @Override
    // to add menu
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_calculator, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        savePreferences();
        // commit writes any pending ad-data edits synchronously before the activity is torn down.
        adDataPrefsEditor.commit();
        super.onDestroy();  // Always call the superclass
    }

    @Override
    // to set what should happen when a menu item is selected
    public boolean onOptionsItemSelected (MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            // Clearing the inputs fires the text watcher, and the failed evaluation also leaves
            // the result and summary empty.
            case R.id.action_clear:
                percentageInput.setText("");
                ofInput.setText("");
                resultInput.setText("");
                summaryText.setText("");
                ofInput.requestFocus();
                return (true);

            case R.id.action_settings:
                // Uses shortcut id 1, the same id setShortcutResult passes to buildShortcutIntent.
                helper.addShortcut(getApplicationContext(),1);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onPause() {
        savePreferences();
        adDataPrefsEditor.commit();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        loadPreferences();
        adDataPrefsEditor.commit();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        loadPreferences();
        // The theme is re-applied on resume only above Android M. On M and below, the settings
        // screen warns that a new theme takes effect after a relaunch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            helper.setUp();
        }
        helper.resetAds();
        super.onResume();
    }

    @Override
    protected void onStart() {
        // The text watcher is attached by now, so restoring the inputs here and in onResume
        // triggers updateResults.
        loadPreferences();
        super.onStart();
    }

    @Override
    protected void onStop() {
        savePreferences();
        adDataPrefsEditor.commit();
        super.onStop();
    }

    //controller method
    void updateResults () {
        // The result, summary and resultValue are cleared first, so any failure, such as empty
        // input or an incomplete expression, leaves them empty and the progress unchanged.
        try {
            // resultValue is reset first so the share button cannot reuse a result from earlier
            // input.
            resultValue = null;
            resultInput.setText("");
            summaryText.setText("");
            ExpressionEvaluator eval = new ExpressionEvaluator();

            String enteredValue0 = eval.evaluate(helper.normalizeInput(ofInput.getText().toString()));
            String enteredValue1 = eval.evaluate(helper.normalizeInput(percentageInput.getText().toString()));
            ofValue = new BigDecimal(helper.toPlainNumber(enteredValue0));
            percentValue = new BigDecimal(helper.toPlainNumber(enteredValue1));
            // Both operands are plain BigDecimals parsed from the evaluated expressions.
            resultValue = MoneyMath.percentOfValue(ofValue, percentValue);
            resultInput.setText(helper.formatNumber(resultValue.toString()));
            summaryText.setText(helper.formatNumber(resultValue.toString()) + " is " +
                    helper.formatNumber(percentValue.toString()) + "% of " + helper.formatNumber(ofValue.toString()));
            // toBigInteger drops the fraction toward zero, so 37.9 gives progress 37. A percentage
            // beyond int range makes parseInt throw after the result text is already set, so the
            // result shows but the progress stays unchanged.
            int progress = Integer.parseInt(percentValue.toBigInteger().toString());
            progressBar.setProgress(progress);

        } catch (Exception e) {
        }
    }

    /**
     * Keys must match those written in savePreferences. Missing keys restore empty text.
     */
    void loadPreferences() {

        percentageInput.setText(parameterPrefs.getString("perc_val_ePercentage", ""));
        ofInput.setText(parameterPrefs.getString("perc_val_eOf", ""));
        resultInput.setText(parameterPrefs.getString("perc_val_e1", ""));
        // Selects the whole value field so the next entry replaces it.
        ofInput.setSelection(0, ofInput.getText().toString().length());
    }

    /**
     * apply writes asynchronously. The three keys are read back by loadPreferences.
     */
    void savePreferences() {
        parameterPrefsEditor.putString("perc_val_ePercentage", percentageInput.getText().toString());
        parameterPrefsEditor.putString("perc_val_eOf", ofInput.getText().toString());
        parameterPrefsEditor.putString("perc_val_e1", resultInput.getText().toString());
        parameterPrefsEditor.apply();
    }

    void setShortcutResult() {
        // Returns to the launcher the shortcut intent for id 1, used when the activity is started
        // with ACTION_CREATE_SHORTCUT.
        setResult(RESULT_OK, helper.buildShortcutIntent(1));
    }
    /**
     * adViewState keeps whatever loadAd returned. When no new ad is due, that state (still
     * -1 if none was ever shown) is handed back to removeAd.
     */
    void loadBannerAd() {
        // A new banner is requested only when the ad-free period stored in adDataPrefs has
        // expired. Otherwise the ad view is removed using the last state loadAd returned.
        if (helper.isAdFreeExpired(adDataPrefs, getString(R.string.date_pattern))) {
            adViewState = helper.loadAd(findViewById(R.id.adView), getString(R.string.ad_unit_id));
        } else {
            helper.removeAd(findViewById(R.id.adView), adViewState);
        }
    }
}
