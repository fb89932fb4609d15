/*
 * Computes a percentage increase: the base and percent fields are each evaluated as arithmetic
 * expressions, the given percentage of the base is added to the base, and the sum and an
 * explanation line are shown. Text watchers on both fields call updateResults on each change,
 * which sets resultValue or nulls it on failure; the share button reads resultValue, while the
 * memory buttons parse the displayed result text. Field texts are saved to one preferences file on
 * pause, stop and destroy, and reloaded on start, restart and resume, while a running memory value
 * is kept in a separate file through the helper's memory calls. Ads are initialized at most once,
 * only after consent allows requests, and the banner is then either loaded or removed depending on
 * stored ad data.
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

public class inc_percentage extends AppCompatActivity {
    /**
     * Prefix for the log messages written by the consent and ad code below.
     */
    private static final String logTag = inc_percentage.class.getSimpleName() + ": Ads: ";
    EditText baseInput;
    EditText percentInput;
    EditText resultField;
    TextView explanationView;
    FloatingActionButton shareButton;
    Button helpButton;
    Button hideHelpButton;
    Button memoryAddButton;
    Button memorySubtractButton;
    Button memoryClearButton;
    Button memoryRecallButton;
    LinearLayout helpContainer;
    ImageButton copyButton;
    /**
     * Numbers from the last evaluation: updateResults writes all four, while the share handler
     * rewrites only baseValue and percentValue. resultValue is null until a calculation succeeds
     * and again after any failed one.
     */
    BigDecimal baseValue;
    BigDecimal resultValue;
    BigDecimal percentValue;
    BigDecimal differenceValue;
    SharedPreferences memoryPrefs;
    SharedPreferences.Editor memoryEditor;
    SharedPreferences parametersPrefs;
    /**
     * Editor reused by every saveInputs call for the lifetime of the activity.
     */
    SharedPreferences.Editor parametersEditor;
    SharedPreferences adDataPrefs;
    /**
     * Committed in onPause, onStop, onRestart and onDestroy so that pending ad-data edits are
     * written synchronously.
     */
    SharedPreferences.Editor adDataEditor;
    SimpleDateFormat dateFormat;
    ClipboardManager clipboardManager;
    ClipData clipData;
    private ConsentHelper consentInformation;
    /**
     * Built when the instance is constructed, before onCreate, so it holds the activity reference
     * before any view exists; setUp and resetAds are called later.
     */
    AdsShortcutHelper helper = new AdsShortcutHelper(this);
    /**
     * Set by showBannerAd from the id that loadAd returns and passed back to removeAd.
     */
    int adViewId = -1;
    /**
     * Guards initializeMobileAds, which can be reached both from onCreate and from the consent
     * callback.
     */
    private final AtomicBoolean mobileAdsInitialized = new AtomicBoolean(false);

    private void initializeMobileAds() {
        // getAndSet returns the previous value, so only the first caller sees false and continues;
        // each later call returns early, which keeps initializeAds and showBannerAd from running
        // twice when the direct check and the consent callback both succeed.
        final boolean mobileAdsInitializeCalled = this.mobileAdsInitialized.getAndSet(true);
        if (mobileAdsInitializeCalled) {
            Log.i(logTag, "initializeMobileAdsSdk: isMobileAdsInitializeCalled");
            return;
        }

        this.helper.initializeAds();

        //Show Banner Ad
        this.showBannerAd();
    }

    /**
     * A null formResult means consent gathering reported no error. A non-null result is only
     * logged, and the flow continues, because canRequestAds alone decides whether ads start.
     */
    private void onConsentGathered(FormResult formResult) {
        if (formResult != null) {
            Log.w(logTag, String.format("UMP Consent Gathering failed with Error %s: %s", formResult.getCode(), formResult.getMessage()));
        }
        Log.i(logTag, "onCreate: UMP Consent gathered");

        if(this.consentInformation.canRequestAds()){
            this.initializeMobileAds();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inc_percentage);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //the above code activates the action bar back button

        helper.setUp();

        helper.resetAds();

        // The memory value lives in its own file, separate from
        // the saved inputs.
        memoryPrefs = getSharedPreferences("s_memory", MODE_PRIVATE);
        memoryEditor = memoryPrefs.edit();

        // Holds the saved field texts under the inc_perc_ keys; loadInputs reads them and
        // saveInputs writes them.
        parametersPrefs = getSharedPreferences("qp_parameter_prefs", MODE_PRIVATE);
        parametersEditor = parametersPrefs.edit();

        // Read by isAdFreeExpired in showBannerAd to choose between loading and removing the
        // banner.
        adDataPrefs = getSharedPreferences("qp_ad_data", MODE_PRIVATE);
        adDataEditor = adDataPrefs.edit();

        dateFormat = new SimpleDateFormat(this.getString(R.string.ad_view_format));

        this.consentInformation = ConsentHelper.getInstance(getApplicationContext());
        // The callback may arrive after onCreate has returned. The immediate canRequestAds check
        // below covers consent already granted earlier, and the guard in initializeMobileAds
        // prevents a second start when both paths succeed.
        consentInformation.requestConsent(this, (formResult) -> {
            onConsentGathered(formResult);
        });

        if(consentInformation.canRequestAds()){
            this.initializeMobileAds();
        }

        // These lookups must come before loadInputs, which writes into baseInput, percentInput and
        // resultField. Because the text watchers are attached later, restoring the text here does
        // not trigger updateResults, unlike the later loadInputs calls in onStart and onResume.
        baseInput = findViewById(R.id.net_edit);
        percentInput = findViewById(R.id.p2a_edit);
        resultField = findViewById(R.id.result_percent);
        explanationView = findViewById(R.id.p_explanation);
        copyButton = findViewById(R.id.result_perc_copy);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        memoryAddButton = findViewById(R.id.mem_add);
        memorySubtractButton = findViewById(R.id.mem_subtract);
        memoryClearButton = findViewById(R.id.mem_clear);
        memoryRecallButton = findViewById(R.id.mem_recall);
        //if there is any previously saved variables, restore here
        loadInputs();

        helpContainer = findViewById(R.id.tool_help_container);
        // Both help views are inflated with no parent so that they can be swapped in and out of
        // helpContainer; helpView is shown first.
        LayoutInflater inflaterHelp = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater inflaterHideHelp = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View helpView = inflaterHideHelp.inflate(R.layout.tool_help, null);
        final View hideHelpView = inflaterHelp.inflate(R.layout.tool_help_hide, null);
        helpContainer.addView(helpView);
        helpButton = helpView.findViewById(R.id.btn_help);
        hideHelpButton = hideHelpView.findViewById(R.id.button_hideHelp);

        //check the intent
        String action = getIntent().getAction();
        //if shortcut creation, handle here
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            //handle the shortcut creation here
            setShortcutResult();
            //close activity
            finish();
            // Returning skips all listener setup, since in this mode the activity only hands back
            // a shortcut result and closes.
            return;
        }

        //navHelp
        try {
            // Replaces the help button with the hide view and sets the help text again on each
            // click.
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpContainer.removeAllViews();
                    helpContainer.addView(hideHelpView);
                    TextView textHelp = hideHelpView.findViewById(R.id.help_text);
                    textHelp.setText(R.string.help_percentage_inc);
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "Cannot add help " + e, Toast.LENGTH_SHORT).show();
        }
        try {
            hideHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // After a help click the hide view's parent is helpContainer; it is removed
                    // and the original help button is put back in its place.
                    LinearLayout parent = (LinearLayout) hideHelpView.getParent();
                    parent.removeView(hideHelpView);
                    helpContainer.addView(helpView);
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "Cannot remove help " + e, Toast.LENGTH_SHORT).show();
        }

        //share result
        shareButton = findViewById(R.id.shareResults);
        // The inputs are evaluated again here so the shared text matches the current fields, but
        // the result comes from resultValue. If percentOfValue returns 20 for base 200 and 10
        // percent, the text reads 10% increase in 200 is 220, with each number passed through
        // formatNumber.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //shareBody will be shown in the "share" dialog
                try {
                    //Evaluate the inputs as expressions
                    ExpressionEvaluator evaluator = new ExpressionEvaluator();
                    String result;
                    //Get the text input
                    String result_base = evaluator.evaluate(helper.normalizeInput(baseInput.getText().toString()));
                    String result_percent = evaluator.evaluate(helper.normalizeInput(percentInput.getText().toString()));
                    //evaluate the expression into BigDecimal
                    baseValue = new BigDecimal(helper.toPlainNumber(result_base));
                    percentValue = new BigDecimal(helper.toPlainNumber(result_percent));
                    //Get the value in String
                    result_percent = helper.formatNumber(percentValue.toString());
                    result_base = helper.formatNumber(baseValue.toString());
                    // resultValue is what the last updateResults produced. If it failed or none
                    // has run, it is null, and the exception is caught below as an incomplete
                    // calculation.
                    result = helper.formatNumber(resultValue.toString());
                    String shareBody = result_percent + "% increase in " + result_base + " is " + result
                            + "\n\nCalculated using " + getString(R.string.app_name) + "\n"
                            + getString(R.string.calcRefer);
                    // A plain-text ACTION_SEND wrapped in a chooser lets the user pick the
                    // receiving app.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share via..."));
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "Please complete calculation :)", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Returning true consumes the long press, so the share click does not also fire.
        shareButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(inc_percentage.this, "Send Calculations...", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        baseInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The result is recomputed on every keystroke. Partial expressions throw inside
                // updateResults and leave the result empty.
                updateResults();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same recomputation as for the base field, so editing either input refreshes the result.
        percentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateResults();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // On gaining focus the text is normalized and fully selected for editing; on losing focus
        // it is formatted for display. Each setText fires the text watcher, so every focus change
        // also reruns updateResults.
        baseInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    baseInput.setText(helper.normalizeInput(baseInput.getText().toString()));
                    baseInput.selectAll();
                } else {
                    baseInput.setText(helper.formatInput(baseInput.getText().toString()));
                }
            }
        });
        percentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    percentInput.setText(helper.normalizeInput(percentInput.getText().toString()));
                    percentInput.selectAll();
                } else {
                    percentInput.setText(helper.formatInput(percentInput.getText().toString()));
                }
            }
        });

        // Copies the displayed, formatted result text; an empty result copies an empty string.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String clipText = resultField.getText().toString();
                clipData = ClipData.newPlainText("Result", clipText);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(inc_percentage.this, clipText + " " + getString(R.string.clip_text), Toast.LENGTH_SHORT).show();
            }
        });

        // The long press shows a description instead and returns true so no copy happens.
        copyButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(inc_percentage.this, getString(R.string.clip_text_desc), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // Memory Buttons

        //Load previous calculators memory value
        memoryRecallButton.setText(helper.formatNumber(helper.getMemory(memoryPrefs)));

        //Add button
        memoryAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The displayed result is turned back into a plain number before parsing. An
                    // empty or unparsable result throws, so nothing is added and the toast
                    // appears; otherwise the new memory total returned by addToMemory is shown on
                    // the recall button.
                    String result_text = helper.addToMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(resultField.getText().toString())));
                    memoryRecallButton.setText(helper.formatNumber(result_text));
                } catch (Exception e) {
                    Toast.makeText(inc_percentage.this, "Please complete the calculation!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Subtract button
        memorySubtractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Same flow as the add button, using subtractFromMemory for the new total.
                    String result_text = helper.subtractFromMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(resultField.getText().toString())));
                    memoryRecallButton.setText(helper.formatNumber(result_text));
                } catch (Exception e) {
                    Toast.makeText(inc_percentage.this, "Please complete the calculation!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //clear memory
        memoryClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Memory is cleared only from the positive button; the negative button has no
                    // listener and just dismisses the dialog.
                    new AlertDialog.Builder(inc_percentage.this)
                            .setIcon(R.mipmap.ic_launcher_round)
                            .setTitle(getString(R.string.dia_clear))
                            .setPositiveButton(getString(R.string.dia_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //clear memory
                                    String result_text = helper.clearMemory(memoryPrefs);
                                    memoryRecallButton.setText(helper.formatNumber(result_text));
                                }
                            })
                            .setNegativeButton(getString(R.string.dia_no), null)
                            .show();

                } catch (Exception e) {
                    Toast.makeText(inc_percentage.this, "Something went wrong :-(", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Recall on click
        memoryRecallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The memory value is inserted only into the input that has focus; if neither
                    // has focus the click does nothing.
                    if (baseInput.isFocused()) {
                        // The recalled memory value replaces the selected range. For example,
                        // "12+3" with the cursor at 3 and memory "5" becomes "12+53".
                        int start = baseInput.getSelectionStart();
                        int end = baseInput.getSelectionEnd();
                        String baseText = baseInput.getText().toString();
                        String beforeCursor = baseText.substring(0, start);
                        String afterCursor = baseText.substring(end, baseText.length());
                        String mText = helper.getMemory(memoryPrefs);
                        baseText = beforeCursor
                                + mText
                                + afterCursor;
                        baseInput.setText(baseText);
                        // The cursor is placed just after the inserted text, capped at the new
                        // length. In "12+53" with start 3 and a one-character memory value, the
                        // cursor goes to 4, between the 5 and the 3. The setText above also fires
                        // the watcher, so the result updates.
                        if ((start + mText.length()) <= baseInput.getText().toString().length())
                            baseInput.setSelection(start + mText.length());
                        else
                            baseInput.setSelection(baseInput.getText().toString().length());

                    } else if (percentInput.isFocused()) {
                        // Same insertion at the selection as for the base field.
                        int start = percentInput.getSelectionStart();
                        int end = percentInput.getSelectionEnd();
                        String percentText = percentInput.getText().toString();
                        String beforeCursor = percentText.substring(0, start);
                        String afterCursor = percentText.substring(end, percentText.length());
                        String mText = helper.getMemory(memoryPrefs);
                        percentText = beforeCursor
                                + mText
                                + afterCursor;
                        percentInput.setText(percentText);
                        if ((start + mText.length()) <= percentInput.getText().toString().length())
                            percentInput.setSelection(start + mText.length());
                        else
                            percentInput.setSelection(percentInput.getText().toString().length());
                    }
                } catch (Exception ignored) {
                }
            }
        });
        // Tooltips give the memory buttons their descriptions on long press or hover.
        TooltipCompat.setTooltipText(memoryAddButton, getString(R.string.help_mem_add));
        TooltipCompat.setTooltipText(memorySubtractButton, getString(R.string.help_mem_sub));
        TooltipCompat.setTooltipText(memoryClearButton, getString(R.string.help_mem_clr));
        TooltipCompat.setTooltipText(memoryRecallButton, getString(R.string.help_mem_rec));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Saves the fields before the activity goes away.
        saveInputs();
        adDataEditor.commit();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Shortcut id 2 must match the one passed to buildShortcutIntent in
            // setShortcutResult.
            case R.id.action_addShortcut:
                helper.addShortcut(getApplicationContext(), 2);
                return true;
            // Clearing the inputs fires their watchers, and the result and explanation are emptied
            // directly. Focus then moves to the base field, whose focus listener normalizes and
            // selects its empty text.
            case R.id.action_reset:
                baseInput.setText("");
                percentInput.setText("");
                resultField.setText("");
                explanationView.setText("");
                baseInput.requestFocus();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // saveInputs uses apply, which writes in the background, while the ad-data editor is
        // committed synchronously.
        saveInputs();
        adDataEditor.commit();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Restores the fields before the restart continues; onStart and onResume restore them
        // again afterwards.
        loadInputs();
        adDataEditor.commit();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // The watchers now exist, so setting the base and percent texts reruns updateResults
        // twice, and then loadInputs overwrites the result field with the saved result text. The
        // shown result is therefore the saved text, while resultValue comes from the restored
        // inputs.
        loadInputs();
        // setUp runs on resume only above API 23. onCreate always calls it.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            helper.setUp();
        }
        helper.resetAds();
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Loads the saved inputs once more as the activity becomes visible.
        loadInputs();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Saves the fields when the activity is no longer visible.
        saveInputs();
        adDataEditor.commit();
        super.onStop();
    }

    /**
     * Evaluates both fields as expressions and adds the percentage of the base to the base. Any
     * parse or evaluation error clears the result, the explanation and resultValue.
     */
    void updateResults() {
        try {
            ExpressionEvaluator expressionEvaluator = new ExpressionEvaluator();
            // Normalizing first lets formatted display text, as set when a field loses focus, be
            // evaluated like plain input.
            String base_result = expressionEvaluator.evaluate(helper.normalizeInput(baseInput.getText().toString()));
            String percent_result = expressionEvaluator.evaluate(helper.normalizeInput(percentInput.getText().toString()));
            baseValue = new BigDecimal(helper.toPlainNumber(base_result));
            percentValue = new BigDecimal(helper.toPlainNumber(percent_result));
            //Calculate the given percentage of the base
            differenceValue = MoneyMath.percentOfValue(baseValue, percentValue);
            //The difference is added with the base
            resultValue = baseValue.add(differenceValue);
            //set TextView
            resultField.setText(helper.formatNumber(resultValue.toString()));
            // For base 200 and 10 percent, if percentOfValue returns 20, the field shows 220 and
            // the explanation reads 10% of 200 is 20, each number formatted by formatNumber.
            explanationView.setText(helper.formatNumber(percentValue.toString()) + "% of "
                    + helper.formatNumber(baseValue.toString()) + " is "
                    + helper.formatNumber(differenceValue.toString()));
        } catch (Exception ignored) {
            // Clearing resultValue makes the share handler fail into its "complete calculation"
            // toast instead of sharing a stale result.
            resultValue = null;
            resultField.setText("");
            explanationView.setText("");
        }
    }

    /**
     * Missing keys restore as empty strings. The base text is fully selected so that typing
     * replaces it; the order of the setText calls matters because the result field is written
     * last.
     */
    void loadInputs() {
        baseInput.setText(parametersPrefs.getString("inc_perc_eNet", ""));
        percentInput.setText(parametersPrefs.getString("inc_perc_eP2A", ""));
        resultField.setText(parametersPrefs.getString("inc_perc_e1", ""));
        baseInput.setSelection(0, baseInput.getText().toString().length());
    }

    /**
     * The same editor is reused on every call, and apply writes the values asynchronously.
     */
    void saveInputs() {
        parametersEditor.putString("inc_perc_eNet", baseInput.getText().toString());
        parametersEditor.putString("inc_perc_eP2A", percentInput.getText().toString());
        parametersEditor.putString("inc_perc_e1", resultField.getText().toString());
        parametersEditor.apply();
    }

    /**
     * The shortcut id 2 matches the one used by addShortcut in onOptionsItemSelected, so both
     * paths build the same shortcut.
     */
    void setShortcutResult() {
        setResult(RESULT_OK, helper.buildShortcutIntent(2));
    }

    void showBannerAd(){
        // isAdFreeExpired decides between a fresh load and a removal. adViewId stays -1 until
        // loadAd has returned an id in this instance.
        if(helper.isAdFreeExpired(adDataPrefs, getString(R.string.ad_view_format))) {
            adViewId = helper.loadAd(findViewById(R.id.r_top_adContainerView), getString(R.string.ad_unit_id_test));
        }
        else {
            // showBannerAd is called only from initializeMobileAds, which runs at most once per
            // instance, so on this branch adViewId is still -1 when it is passed to removeAd.
            helper.removeAd(findViewById(R.id.r_top_adContainerView), adViewId);
        }
    }
}
