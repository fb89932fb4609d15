/*
 * Computes a percentage decrease: two input fields are evaluated, the amount
 * MoneyMath.percentOfValue derives from them is subtracted from the base, and the result plus a
 * one-line summary are shown. Every text change in either input runs recalculate, which also
 * stores baseValue, percentValue, percentOfBase and differenceValue in fields that the share
 * button reads later. Memory buttons add the shown result to, subtract it from, clear or recall a
 * value kept in the "s_memory" preferences through AdsShortcutHelper. Inputs are saved to and
 * reloaded from "qp_parameter_prefs" across the lifecycle callbacks. Ads start once, after consent
 * allows it.
 */
package quick.nnkhire.quickpercentage;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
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

public class dec_percentage extends AppCompatActivity {
    /**
     * Tag passed to every Log call in this class.
     */
    private static final String logTag = dec_percentage.class.getSimpleName() + ": Ads: ";
    EditText netInput;                      // Total net amount
    EditText percentInput;                  // Multiplicand
    EditText resultField;                   // Answers
    TextView summaryText;                   // Answers Summary
    FloatingActionButton shareButton;       // Share Button;
    Button helpShowButton;                  // Help Show Button
    Button helpHideButton;                  // Help Hide Button
    Button memoryAddButton;                 // Add current value to Memory
    Button memorySubtractButton;            // Subtract current value from Memory
    Button memoryClearButton;               // Clear Memory
    Button memoryRecallButton;              // Recall current Memory Value
    LinearLayout helpContainer;             // Layout for Help Text
    SharedPreferences memoryPrefs;          // Memory Shared Preferences
    SharedPreferences.Editor memoryEditor;  // Editor for Memory Shared Preferences
    SharedPreferences paramPrefs;           // Shared Preferences for parameters
    SharedPreferences.Editor paramEditor;   // Editor for the parameters Shared Preferences
    SharedPreferences adPrefs;              // Shared Preferences for Ad Data
    SharedPreferences.Editor adEditor;      // Editor for the Ad Data Shared Preferences
    SimpleDateFormat dateFormat;
    ImageButton copyButton;
    ClipboardManager clipboardManager;
    ClipData clipData;
    /**
     * Built with this activity at field initialisation, before onCreate runs; onCreate and
     * onResume then call setUp and resetAds on it.
     */
    AdsShortcutHelper helper = new AdsShortcutHelper(this);
    /**
     * The four BigDecimal fields are written by recalculate and by the share handler;
     * differenceValue is only written by recalculate and is null until a calculation succeeds or
     * after one fails.
     */
    BigDecimal baseValue;
    BigDecimal differenceValue;
    BigDecimal percentValue;
    BigDecimal percentOfBase;
    private ConsentHelper consentInfo;
    /**
     * Ad id returned by helper.loadAd in showTutorialTip and passed back to helper.removeAd.
     */
    int tipId = -1;
    /**
     * Guard that lets initializeAds run its body at most once per activity instance.
     */
    private final AtomicBoolean adsInitStarted = new AtomicBoolean(false);


    /**
     * Reached from both onCreate and the consent callback, so either path may come first; the flag
     * keeps the helper's ad setup and the tutorial tip from running twice.
     */
    private void initializeAds() {

        // getAndSet returns the old value and sets true atomically, so only the first caller sees
        // false and goes on.
        if (adsInitStarted.getAndSet(true)) {
            Log.i(logTag, "initializeMobileAdsSdk: isMobileAdsInitializeCalled");
            return;
        }

        helper.initializeAds();
        showTutorialTip();
    }

    /**
     * A non-null formResult signals a consent error; it is only logged, and ads still start if the
     * consent state permits requests.
     */
    private void onConsentGathered(final FormResult formResult) {
        if(formResult != null) Log.w(logTag, String.format("UMP Consent Gathering failed with Error %s: %s", formResult.getCode(), formResult.getMessage()));
        Log.i(logTag, "onCreate: UMP Consent gathered");
        if(consentInfo.canRequestAds()) initializeAds();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dec_percentage);

        final Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // setUp and resetAds run here and again in onResume on every resume.
        helper.setUp();
        helper.resetAds();

        //  Set up shared preferences
        memoryPrefs = getSharedPreferences("s_memory", MODE_PRIVATE);
        // Editors are created once and reused by saveInputs and the lifecycle callbacks.
        memoryEditor = memoryPrefs.edit();
        paramPrefs = getSharedPreferences("qp_parameter_prefs", MODE_PRIVATE);
        paramEditor = paramPrefs.edit();
        adPrefs = getSharedPreferences("qp_ad_data", MODE_PRIVATE);
        adEditor = adPrefs.edit();
        dateFormat = new SimpleDateFormat(getString(R.string.date_pattern));

        // Gather consent, then initialize the Mobile Ads SDK
        consentInfo = ConsentHelper.getInstance(this.getApplicationContext());
        // The callback may arrive later; the direct check below starts ads at once when consent is
        // already sufficient.
        consentInfo.requestConsent(this, this::onConsentGathered);
        if (consentInfo.canRequestAds()) initializeAds();

        netInput = findViewById(R.id.edtNet);
        percentInput = findViewById(R.id.edtP2S);
        resultField = findViewById(R.id.txtResult);
        summaryText= findViewById(R.id.txtSumm);
        copyButton = findViewById(R.id.btnCopy);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        memoryAddButton = findViewById(R.id.btnMemAdd);
        memorySubtractButton = findViewById(R.id.btnMemSub);
        memoryClearButton = findViewById(R.id.btnMemClear);
        memoryRecallButton = findViewById(R.id.btnMemRecall);

        // The text watcher is not attached yet, so these restored values do not trigger
        // recalculate here; the later loads in onStart and onResume do.
        loadSavedInputs();

        // Set up the user interaction for help
        helpContainer = findViewById(R.id.layHelpContainer);
        LayoutInflater inflaterHide = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        LayoutInflater inflaterShow = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        // Both help views are inflated once and swapped in and out of helpContainer by the two
        // buttons below; the hidden variant is shown first.
        final View helpHidden = inflaterHide.inflate(R.layout.help_hide, null);
        final View helpShown = inflaterShow.inflate(R.layout.help_show, null);
        helpContainer.addView(helpHidden);
        helpShowButton = helpHidden.findViewById(R.id.btnHelpShow);
        helpHideButton = helpShown.findViewById(R.id.btnHelpHide);

        // When launched to create a launcher shortcut, the activity only returns the shortcut
        // intent and closes; the views read by saveInputs in onDestroy are already assigned by
        // this point.
        if(Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
            setShortcutResult();
            finish();
            return;
        }

        // The try only covers registering the listener, so a missing button makes the toast appear
        // instead of a crash during onCreate.
        try {
            helpShowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //  Show help
                    helpContainer.removeAllViews();
                    helpContainer.addView(helpShown);

                    TextView helpText = helpShown.findViewById(R.id.txtHelp);
                    helpText.setText(R.string.info_dec_perc_general);
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "Cannot add help " + e, Toast.LENGTH_SHORT).show();
        }

        try {
            helpHideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //  Hide help
                    ((LinearLayout)helpShown.getParent()).removeView(helpShown);
                    helpContainer.addView(helpHidden);
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "Cannot remove help " + e, Toast.LENGTH_SHORT).show();
        }

        shareButton = findViewById(R.id.btnShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ExpressionEvaluator evaluator = new ExpressionEvaluator();

                    // The inputs are re-read here, but differenceValue is only set by recalculate.
                    // Unless the last one succeeded it is null, and the resulting exception
                    // lands in the catch, which shows the toast.
                    String baseAmountString = evaluator.evaluate(helper.normalizeInput(netInput.getText().toString()));
                    String percentageString = evaluator.evaluate(helper.normalizeInput(percentInput.getText().toString()));
                    baseValue = new BigDecimal(helper.toPlainNumber(baseAmountString));
                    percentValue = new BigDecimal(helper.toPlainNumber(percentageString));
                    String percentPlain = helper.formatNumber(percentValue.toString());
                    String basePlain = helper.formatNumber(baseValue.toString());
                    String differencePlain = helper.formatNumber(differenceValue.toString());
                    // For base 200, percent 15 and a difference of 170 the shared text starts "15%
                    // decrease in 200 is 170", with formatNumber applied to each number.
                    String intent = percentPlain + "% decrease in " + basePlain + " is " + differencePlain
                            + "\n\nCalculated using " + getString(R.string.app_name) + "\n" + getString(R.string.app_link);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, intent);
                    startActivity(Intent.createChooser(sendIntent, "Share via..."));
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "Please complete calculation :)", Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(dec_percentage.this, "Send Calculations...", Toast.LENGTH_SHORT).show();
                return true;
            }
        });


        //  Set up the listener for the edit text
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                recalculate();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        netInput.addTextChangedListener(textWatcher);
        percentInput.addTextChangedListener(textWatcher);

        netInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus replaces the text with helper.normalizeInput's output and selects
                // it all; losing focus replaces it with helper.formatInput's output. Each setText
                // fires the watcher and recalculates.
                if(hasFocus) {
                    netInput.setText(helper.normalizeInput(netInput.getText().toString()));
                    netInput.selectAll();
                } else {
                    netInput.setText(helper.formatInput(netInput.getText().toString()));
                }
            }
        });

        percentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    percentInput.setText(helper.normalizeInput(percentInput.getText().toString()));
                    percentInput.selectAll();
                } else {
                    percentInput.setText(helper.formatInput(percentInput.getText().toString()));
                }
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the result field's text exactly as displayed, formatting included.
                String resultText = resultField.getText().toString();
                clipData = ClipData.newPlainText("Result", resultText);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(dec_percentage.this, resultText + " " + getString(R.string.info_copy),  Toast.LENGTH_SHORT).show();
            }
        });

        copyButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(dec_percentage.this, getString(R.string.info_copy_long),  Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        //  Memory with persistent value;
        String displayValue = helper.getMemory(memoryPrefs);
        displayValue = helper.formatNumber(displayValue);
        memoryRecallButton.setText(displayValue);

        //  Add button
        memoryAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The displayed result is converted back with toPlainNumber before parsing; if
                    // the field is empty or cannot be parsed, the exception lands in the catch and
                    // the toast asks for a finished calculation.
                    String currentValue = resultField.getText().toString();
                    String newMemoryValue = helper.addToMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(currentValue)));
                    memoryRecallButton.setText(helper.formatNumber(newMemoryValue));
                } catch (Exception e) {
                    Toast.makeText(dec_percentage.this, "Please complete the calculation!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //  Subtract button
        memorySubtractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String currentValue = resultField.getText().toString();
                    String newMemoryValue = helper.subtractFromMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(currentValue)));
                    memoryRecallButton.setText(helper.formatNumber(newMemoryValue));
                } catch (Exception e) {
                    Toast.makeText(dec_percentage.this, "Please complete the calculation!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //  Clear button
        memoryClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Memory is cleared only from the positive button; the negative button has no
                    // listener and just dismisses the dialog.
                    new AlertDialog.Builder(dec_percentage.this)
                            .setIcon(R.mipmap.mic_warn)
                            .setTitle(getString(R.string.clear_mem))
                            .setPositiveButton(getString(R.string.proceed), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String newMemoryValue = helper.clearMemory(memoryPrefs);
                                    memoryRecallButton.setText(helper.formatNumber(newMemoryValue));
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), null)
                            .show();
                } catch (Exception e) {
                    Toast.makeText(dec_percentage.this, "Something went wrong :-(", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //  Recall button
        memoryRecallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int cursorPosition1, cursorPosition2;
                    String beforeText, afterText, currentText, newText;
                    String currentValue;

                    // Recall inserts the raw stored memory value into whichever input has focus,
                    // replacing any selected text; with neither focused nothing changes.
                    if (netInput.isFocused()) {
                        cursorPosition1 = netInput.getSelectionStart();
                        cursorPosition2 = netInput.getSelectionEnd();
                        currentText = netInput.getText().toString();
                        // With text "12", cursor at 1 and memory "5", beforeText is "1", afterText
                        // is "2" and the new text is "152".
                        beforeText = currentText.substring(0, cursorPosition1);
                        afterText = currentText.substring(cursorPosition2,currentText.length());
                        currentValue = helper.getMemory(memoryPrefs);
                        newText = beforeText + currentValue + afterText;
                        netInput.setText(newText);

                        // The cursor goes just after the inserted value (2 in the example),
                        // clamped to the text length in case setText changed the text through the
                        // watcher.
                        if((cursorPosition1 + currentValue.length()) <= netInput.getText().toString().length()) {
                            netInput.setSelection(cursorPosition1 + currentValue.length());
                        } else {
                            netInput.setSelection(netInput.getText().toString().length());
                        }
                    } else if(percentInput.isFocused()) {
                        cursorPosition1 = percentInput.getSelectionStart();
                        cursorPosition2 = percentInput.getSelectionEnd();
                        currentText = percentInput.getText().toString();
                        beforeText = currentText.substring(0, cursorPosition1);
                        afterText = currentText.substring(cursorPosition2,currentText.length());
                        currentValue = helper.getMemory(memoryPrefs);
                        newText = beforeText + currentValue + afterText;
                        percentInput.setText(newText);

                        if((cursorPosition1 + currentValue.length()) <= percentInput.getText().toString().length()) {
                            percentInput.setSelection(cursorPosition1 + currentValue.length());
                        } else {
                            percentInput.setSelection(percentInput.getText().toString().length());
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        // Tooltips give the four memory buttons their descriptions on long press or hover.
        TooltipCompat.setTooltipText(memoryAddButton, getString(R.string.hint_mem_add));
        TooltipCompat.setTooltipText(memorySubtractButton, getString(R.string.hint_mem_subtract));
        TooltipCompat.setTooltipText(memoryClearButton, getString(R.string.hint_mem_clear));
        TooltipCompat.setTooltipText(memoryRecallButton, getString(R.string.hint_mem_recall));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dec_percentage, menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        saveInputs();
        adEditor.commit();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Clearing the inputs fires recalculate, which sets differenceValue to null, so sharing
        // reports an incomplete calculation until new values are entered.
        if (id == R.id.action_new) {
            //  Reset the calculator for a new run
            netInput.setText("");
            percentInput.setText("");
            resultField.setText("");
            summaryText.setText("");
            netInput.requestFocus();
            return true;
        } else if (id == R.id.action_share) {
            // Id 3 pairs with the id in setShortcutResult.
            helper.addShortcut(getApplicationContext(), 3);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*  Saves the fields */
    @Override
    protected void onPause() {
        // Same save-and-commit sequence as onStop and onDestroy; saveInputs uses apply, which
        // writes asynchronously, while the ad editor uses commit, which writes before returning.
        saveInputs();
        adEditor.commit();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Restored values pass through the watcher, so the calculation is redone from the saved
        // inputs.
        loadSavedInputs();
        adEditor.commit();
        super.onRestart();
    }

    /*  Loads the saved fields */
    @Override
    protected void onResume() {
        // Runs on every resume; the saved result text is written after both inputs, so it replaces
        // the result that the watcher just recalculated.
        loadSavedInputs();
        // The setUp call is only done on Android versions above M.
        if(Build.VERSION.SDK_INT  > Build.VERSION_CODES.M) {
            helper.setUp();
        }
        helper.resetAds();
        super.onResume();
    }

    @Override
    protected void onStart() {
        loadSavedInputs();
        super.onStart();
    }

    @Override
    protected void onStop() {
        saveInputs();
        adEditor.commit();
        super.onStop();
    }

    /**
     * Calculate the percentage decrease
     */
    void recalculate() {
        try {
            ExpressionEvaluator evaluator = new ExpressionEvaluator();

            //  Calculate the remaining amount
            String baseAmountString = evaluator.evaluate(helper.normalizeInput(netInput.getText().toString()));
            String percentageString = evaluator.evaluate(helper.normalizeInput(percentInput.getText().toString()));
            baseValue = new BigDecimal(helper.toPlainNumber(baseAmountString));
            percentValue = new BigDecimal(helper.toPlainNumber(percentageString));
            // For inputs 200 and 15, if percentOfValue returns 30, differenceValue is 170, the
            // result field shows formatNumber of 170 and the summary reads "15% of 200 is 30".
            percentOfBase = MoneyMath.percentOfValue(baseValue, percentValue);
            differenceValue = baseValue.subtract(percentOfBase);
            // baseAmountString is reused here as a scratch string for the result and then for the
            // summary text.
            baseAmountString = helper.formatNumber(differenceValue.toString());
            resultField.setText(baseAmountString);
            baseAmountString = helper.formatNumber(percentValue.toString()) + "% of " + helper.formatNumber(baseValue.toString()) + " is "
                    + helper.formatNumber(percentOfBase.toString());
            summaryText.setText(baseAmountString);
        } catch (Exception e) {
            // An illegal format clears the result, the summary and differenceValue
            differenceValue = null;
            resultField.setText("");
            summaryText.setText("");
        }
    }

    /* Loads the saved inputs */
    void loadSavedInputs() {
        // The key names must match those written in saveInputs; missing keys restore empty text.
        netInput.setText(paramPrefs.getString("dec_perc_eNet", ""));
        percentInput.setText(paramPrefs.getString("dec_perc_eP2S", ""));
        resultField.setText(paramPrefs.getString("dec_perc_e1", ""));
        // Selects the whole base input so typing replaces the restored value.
        netInput.setSelection(0, netInput.getText().toString().length());
    }

    /* Saves the current inputs */
    void saveInputs() {
        // Stores the displayed, possibly formatted, text of all three fields, not the BigDecimal
        // values; the summary is not saved.
        paramEditor.putString("dec_perc_eNet", netInput.getText().toString());
        paramEditor.putString("dec_perc_eP2S", percentInput.getText().toString());
        paramEditor.putString("dec_perc_e1", resultField.getText().toString());
        paramEditor.apply();
    }

    void setShortcutResult() {
        // Shortcut id 3 must match the id passed to addShortcut in onOptionsItemSelected.
        setResult(RESULT_OK, helper.buildShortcutIntent(3));
    }

    void showTutorialTip() {
        // tipId stays -1 until a tip has been shown. When the tip is not due, removeAd is called
        // with whatever id is current.
        if (helper.isAdFreeExpired(adPrefs, getString(R.string.date_pattern))) {
            // The tip view goes into the lay_buttons layout only once the helper reports the
            // ad-free period expired, based on the stored ad data and the date pattern.
            tipId = helper.loadAd(this.findViewById(R.id.lay_buttons), getString(R.string.tutorial_main));
        } else {
            helper.removeAd(this.findViewById(R.id.lay_buttons), tipId);
        }
    }
}
