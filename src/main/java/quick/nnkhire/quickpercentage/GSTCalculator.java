/*
 * Runs a GST calculator screen. The user enters an amount and a rate, each evaluated as an
 * expression by ExpressionEvaluator. The add and subtract buttons turn them into net, GST and
 * total amounts plus an even CGST/SGST split, and store these in BigDecimal fields that the share
 * handler reads later. The two inputs are written to the qp_parameter_prefs preferences on pause,
 * stop and destroy, and reloaded on create, start, restart and resume. A memory value kept in
 * separate preferences can be set from any result, added to with any result, cleared, or spliced
 * into the focused input. Ads start only once consent allows them, and at most once per activity
 * instance.
 */
package quick.nnkhire.quickpercentage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

public class GSTCalculator extends AppCompatActivity {

    /**
     * Log prefix shared by the consent and ad-initialisation messages, so their lines can be
     * filtered together.
     */
    private static final String logTag = GSTCalculator.class.getSimpleName() + ": Ads: ";
    /**
     * Built at field initialisation so setUp and resetAds in onCreate have an instance to call;
     * onCreate later replaces it with a fresh one before any listener uses it.
     */
    AdsShortcutHelper helper = new AdsShortcutHelper(this);
    /**
     * Backing store for the calculator memory value; every memory button reads or writes it
     * through the helper.
     */
    SharedPreferences memoryPrefs;
    SharedPreferences.Editor memoryEditor;
    /**
     * Holds the last entered amount and rate between sessions; saveInputs writes these keys and
     * restoreInputs reads them.
     */
    SharedPreferences parameterPrefs;
    SharedPreferences.Editor parameterEditor;
    /**
     * Read only by updateAdPrompt, to decide whether the ad-free period has run out.
     */
    SharedPreferences adDataPrefs;
    SimpleDateFormat dateFormat;
    /**
     * Results of the last successful calculation, shared by both calculation methods and the share
     * handler; they stay null until the first calculation runs.
     */
    BigDecimal baseAmount, rateValue, netAmount, gstAmount, totalAmount, cgstAmount, sgstAmount, halfRate;
    /**
     * Records which calculation ran last; the share text uses it to add a mode line, and with
     * neither flag set no mode line is added.
     */
    boolean addingGst = false, subtractingGst = false;
    /* UI */
    EditText initialAmountField, rateField, netAmountField, gstAmountField, totalAmountField;
    Button rate5Button, rate12Button, rate18Button, rate28Button, addGstButton, subtractGstButton, storeMemoryButton, addMemoryButton, clearMemoryButton, memoryValueButton;
    TextView modeLabel, taxBreakdownText;
    FloatingActionButton shareButton;
    ImageButton copyNetAmountButton, copyGstAmountButton, copyTotalAmountButton;
    /**
     * Id returned by loadAd and later passed to removeAd; it stays -1 until an ad has been loaded.
     */
    int snackbarId = -1;
    private ConsentHelper consentInformation;
    /**
     * Guards initializeMobileAds, which can be reached both from onCreate and from the consent
     * callback.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);

    /**
     * Starts the ads once and refreshes the ad prompt. getAndSet returns the previous value, so
     * only the first caller sees false and continues; every later call just logs and returns.
     */
    private void initializeMobileAds() {
        if (adsInitialized.getAndSet(true)) {
            Log.i(logTag, "initializeMobileAdsSdk: isMobileAdsInitializeCalled");
            return;
        }
        helper.initializeAds();
        updateAdPrompt();
    }

    /**
     * Callback for the consent request. A form error is only logged; ads may still start, because
     * the decision rests solely on canRequestAds.
     */
    private void onConsentGathered(FormResult formError) {
        if (formError != null) {
            Log.w(logTag, String.format("UMP Consent Gathering failed with Error %s: %s",
                    formError.getCode(), formError.getMessage()));
        }
        Log.i(logTag, "onCreate: UMP Consent gathered");
        if (consentInformation.canRequestAds()) {
            initializeMobileAds();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gstcalculator);
        Toolbar toolbar = findViewById(R.id.toolbar11);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Helper setup and ad reset run before the preference fields are assigned.
        helper.setUp();
        helper.resetAds();
        memoryPrefs = getSharedPreferences("s_memory", MODE_PRIVATE);
        memoryEditor = memoryPrefs.edit();
        parameterPrefs = getSharedPreferences("qp_parameter_prefs", MODE_PRIVATE);
        parameterEditor = parameterPrefs.edit();
        adDataPrefs = getSharedPreferences("qp_ad_data", MODE_PRIVATE);
        dateFormat = new SimpleDateFormat(getString(R.string.datepattern_default));
        // Consent is requested asynchronously, and canRequestAds is also checked right away so
        // that consent from an earlier session starts ads without waiting; the atomic guard keeps
        // the two paths from initialising twice.
        consentInformation = ConsentHelper.getInstance(getApplicationContext());
        consentInformation.requestConsent(this, formError -> {
            onConsentGathered(formError);
        });
        if (consentInformation.canRequestAds()) {
            initializeMobileAds();
        }
        initialAmountField = findViewById(R.id.gstcalculator__initialamount);
        rateField = findViewById(R.id.gstcalculator__rateofgst);
        netAmountField = findViewById(R.id.gstcalculator__netamount);
        gstAmountField = findViewById(R.id.gstcalculator__gstamount);
        totalAmountField = findViewById(R.id.gstcalculator__totalamount);
        rate5Button = findViewById(R.id.gstcalculator__rate5);
        rate12Button = findViewById(R.id.gstcalculator__rate12);
        rate18Button = findViewById(R.id.gstcalculator__rate18);
        rate28Button = findViewById(R.id.gstcalculator__rate28);
        addGstButton = findViewById(R.id.gstcalculator__addgst);
        subtractGstButton = findViewById(R.id.gstcalculator__subtractgst);
        storeMemoryButton = findViewById(R.id.memory__store);
        addMemoryButton = findViewById(R.id.memory__add);
        clearMemoryButton = findViewById(R.id.memory__clear);
        memoryValueButton = findViewById(R.id.memory__value);
        modeLabel = findViewById(R.id.gstcalculator__modelabel);
        taxBreakdownText = findViewById(R.id.gstcalculator__taxbreakdown);
        copyNetAmountButton = findViewById(R.id.gstcalculator__copynetamount);
        copyGstAmountButton = findViewById(R.id.gstcalculator__copygstamount);
        copyTotalAmountButton = findViewById(R.id.gstcalculator__copytotalamount);
        // Replaces the helper built at field initialisation, so every listener below captures this
        // newer instance.
        helper = new AdsShortcutHelper(this);
        // Loads the saved inputs before the shortcut check, so the fields are filled even on the
        // path that finishes early.
        restoreInputs();
        // When launched to create a launcher shortcut, the activity only returns the shortcut
        // intent and closes, before any listener is attached.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
            setShortcutResult();
            finish();
            return;
        }
        // Focusing the amount field swaps its text for the helper's normalized form and selects it
        // all, so typing replaces it; losing focus shows the formatted form. Any exception is
        // swallowed, leaving the text as it was.
        initialAmountField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if (hasFocus) {
                        initialAmountField.setText(helper.normalizeInput(initialAmountField.getText().toString()));
                        initialAmountField.selectAll();
                    } else {
                        initialAmountField.setText(helper.formatInput(initialAmountField.getText().toString()));
                    }
                } catch (Exception ignored) {
                }
            }
        });
        // Same focus handling as the amount field, except that on blur the text goes through
        // toPlainNumber before formatInput.
        rateField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if (hasFocus) {
                        rateField.setText(helper.normalizeInput(rateField.getText().toString()));
                        rateField.selectAll();
                    } else {
                        rateField.setText(helper.formatInput(helper.toPlainNumber(rateField.getText().toString())));
                    }
                } catch (Exception ignored) {
                }
            }
        });
        // Copies the net amount in plain-number form rather than the formatted text shown in the
        // field.
        copyNetAmountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v1) {
                helper.copyToClipboard(helper.toPlainNumber(netAmountField.getText().toString()));
            }
        });
        // A long press only shows the copied toast; it does not copy anything.
        copyNetAmountButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v1) {
                Toast.makeText(GSTCalculator.this, getString(R.string.copied_toast), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        copyGstAmountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v1) {
                helper.copyToClipboard(helper.toPlainNumber(gstAmountField.getText().toString()));
            }
        });
        copyGstAmountButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v1) {
                Toast.makeText(GSTCalculator.this, getString(R.string.copied_toast), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        copyTotalAmountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v1) {
                helper.copyToClipboard(helper.toPlainNumber(totalAmountField.getText().toString()));
            }
        });
        copyTotalAmountButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v1) {
                Toast.makeText(GSTCalculator.this, getString(R.string.copied_toast), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        shareButton = findViewById(R.id.gstcalculator__share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception here, such as an unparsable input or the results still being null
                // before any calculation, is caught and turns into the toast below.
                try {
                    ExpressionEvaluator expressionEvaluator1 = new ExpressionEvaluator();
                    // The amount and rate lines are re-evaluated from the current fields, while
                    // the net, GST and total lines come from the fields set by the last
                    // calculation.
                    String initialAmount = expressionEvaluator1.evaluate(helper.normalizeInput(initialAmountField.getText().toString()));
                    String rateOfGst = expressionEvaluator1.evaluate(helper.normalizeInput(rateField.getText().toString()));
                    baseAmount = new BigDecimal(helper.toPlainNumber(initialAmount));
                    rateValue = new BigDecimal(helper.toPlainNumber(rateOfGst));
                    // The add flag wins if both flags are set; with neither set, no mode line is
                    // added.
                    String gstModeNote = addingGst ? "\nAfter adding GST" : subtractingGst ? "\nAfter subtracting GST" : "";
                    String shareText = "Initial Amount : " + helper.formatNumber(baseAmount.toString()) + "\n" +
                            "Rate of GST (%) : " + helper.formatNumber(rateValue.toString()) + " %" + gstModeNote + "\n" +
                            "Net Amount : " + helper.formatNumber(netAmount.toString()) + "\n" +
                            "GST Amount : " + helper.formatNumber(gstAmount.toString()) + "\n" +
                            "Total Amount : " + helper.formatNumber(totalAmount.toString()) + "\n\n" +
                            "Calculated using " + getString(R.string.app_name) + "\n" + getString(R.string.updated_on);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(Intent.createChooser(shareIntent, "Share via..."));
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "Please complete calculation :)", Toast.LENGTH_SHORT).show();
                }
            }
        });
        shareButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                Toast.makeText(GSTCalculator.this, "Send Calculations...", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        // Each preset button writes its rate and moves the caret to the end of the plain-number
        // text, e.g. "18" puts the caret at 2.
        rate5Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                rateField.setText("5");
                rateField.setSelection(helper.toPlainNumber(rateField.getText().toString()).length());
            }
        });
        rate12Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                rateField.setText("12");
                rateField.setSelection(helper.toPlainNumber(rateField.getText().toString()).length());
            }
        });
        rate18Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                rateField.setText("18");
                rateField.setSelection(helper.toPlainNumber(rateField.getText().toString()).length());
            }
        });
        rate28Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                rateField.setText("28");
                rateField.setSelection(helper.toPlainNumber(rateField.getText().toString()).length());
            }
        });
        addGstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The mode flags are changed only after the calculation succeeds, so a failed
                    // attempt leaves the previous mode in place for sharing.
                    applyAddGst();
                    addingGst = true;
                    subtractingGst = false;
                } catch (Exception e) {
                    Toast.makeText(GSTCalculator.this, "Please enter valid input :-)", Toast.LENGTH_SHORT).show();
                }
            }
        });
        subtractGstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same ordering as the add button: the flags switch only after
                    // applySubtractGst completes without throwing.
                    applySubtractGst();
                    subtractingGst = true;
                    addingGst = false;
                } catch (Exception e) {
                    Toast.makeText(GSTCalculator.this, "Please enter valid input :-)", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Shows the stored memory value as soon as the screen opens.
        memoryValueButton.setText(helper.formatNumber(helper.getMemory(memoryPrefs)));
        storeMemoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Parsing all three result fields first means an empty or non-numeric result
                    // throws here, so the user gets the toast and no dialog opens.
                    String[] values = {new BigDecimal(helper.toPlainNumber(netAmountField.getText().toString())).toString(), new BigDecimal(helper.toPlainNumber(gstAmountField.getText().toString())).toString(), new BigDecimal(helper.toPlainNumber(totalAmountField.getText().toString())).toString()};
                    for (int i = 0; i < values.length; i++) {
                        values[i] = helper.formatNumber(values[i]);
                    }
                    new AlertDialog.Builder(GSTCalculator.this).setIcon(R.mipmap.quickpercentagelogo_withborder).setTitle(R.string.title_dialog_storememory).setSingleChoiceItems(values, 3, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String newMemoryValue;
                            // The chosen index maps to net (0), GST (1) or total (2). The field is
                            // parsed again at tap time rather than taken from the values array,
                            // because those strings have been formatted for display.
                            switch (which) {
                                case 0:
                                    newMemoryValue = helper.storeInMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(netAmountField.getText().toString())));
                                    memoryValueButton.setText(helper.formatNumber(newMemoryValue));
                                    break;
                                case 1:
                                    newMemoryValue = helper.storeInMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(gstAmountField.getText().toString())));
                                    memoryValueButton.setText(helper.formatNumber(newMemoryValue));
                                    break;
                                case 2:
                                    newMemoryValue = helper.storeInMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(totalAmountField.getText().toString())));
                                    memoryValueButton.setText(helper.formatNumber(newMemoryValue));
                                    break;
                            }
                            dialog.dismiss();
                        }
                    }).show();
                } catch (Exception e) {
                    Toast.makeText(GSTCalculator.this, "Please complete the calculation!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Same dialog as the store button, but the chosen value is added to the memory through
        // addToMemory instead of replacing it.
        addMemoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String[] values = {new BigDecimal(helper.toPlainNumber(netAmountField.getText().toString())).toString(), new BigDecimal(helper.toPlainNumber(gstAmountField.getText().toString())).toString(), new BigDecimal(helper.toPlainNumber(totalAmountField.getText().toString())).toString()};
                    for (int i = 0; i < values.length; i++) {
                        values[i] = helper.formatNumber(values[i]);
                    }
                    new AlertDialog.Builder(GSTCalculator.this).setIcon(R.mipmap.quickpercentagelogo_withborder).setTitle(R.string.title_dialog_addtomemory).setSingleChoiceItems(values, 3, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String newMemoryValue;
                            switch (which) {
                                case 0:
                                    newMemoryValue = helper.addToMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(netAmountField.getText().toString())));
                                    memoryValueButton.setText(helper.formatNumber(newMemoryValue));
                                    break;
                                case 1:
                                    newMemoryValue = helper.addToMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(gstAmountField.getText().toString())));
                                    memoryValueButton.setText(helper.formatNumber(newMemoryValue));
                                    break;
                                case 2:
                                    newMemoryValue = helper.addToMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(totalAmountField.getText().toString())));
                                    memoryValueButton.setText(helper.formatNumber(newMemoryValue));
                                    break;
                            }
                            dialog.dismiss();
                        }
                    }).show();
                } catch (Exception e) {
                    Toast.makeText(GSTCalculator.this, "Please complete the calculation!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Asks for confirmation first; only the positive button clears the memory, and the display
        // shows whatever value clearMemory returns.
        clearMemoryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    new AlertDialog.Builder(GSTCalculator.this).setIcon(R.mipmap.quickpercentagelogo_withborder).setTitle(getString(R.string.title_dialog_delete)).setPositiveButton(getString(R.string.delete_positive), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            String clearedMemoryValue = helper.clearMemory(memoryPrefs);
                            memoryValueButton.setText(helper.formatNumber(clearedMemoryValue));
                        }
                    }).setNegativeButton(getString(R.string.dialog_negative), null).show();
                } catch (Exception e) {
                    Toast.makeText(GSTCalculator.this, "Something went wrong :-(", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Inserts the memory value into whichever input has focus, replacing the current
        // selection. For example, with text "100+" and the caret at 4, a memory of "50" gives
        // "100+50" with the caret at 6. If neither input is focused, nothing happens.
        memoryValueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (initialAmountField.isFocused()) {
                        int selStart = initialAmountField.getSelectionStart();
                        int selEnd = initialAmountField.getSelectionEnd();
                        String expr = helper.toPlainNumber(initialAmountField.getText().toString());
                        String expr1 = expr.substring(0, selStart);
                        String expr2 = expr.substring(selEnd, expr.length());
                        String value = helper.getMemory(memoryPrefs);
                        expr = expr1 + value + expr2;
                        initialAmountField.setText(expr);
                        // The caret goes just after the inserted value, clamped to the new
                        // plain-number length so setSelection never gets an index past the end.
                        if ((selStart + value.length()) <= helper.toPlainNumber(initialAmountField.getText().toString()).length()) {
                            initialAmountField.setSelection(selStart + value.length());
                        } else {
                            initialAmountField.setSelection(helper.toPlainNumber(initialAmountField.getText().toString()).length());
                        }
                    } else if (rateField.isFocused()) {
                        int selStart = rateField.getSelectionStart();
                        int selEnd = rateField.getSelectionEnd();
                        String expr = helper.toPlainNumber(rateField.getText().toString());
                        String expr1 = expr.substring(0, selStart);
                        String expr2 = expr.substring(selEnd, expr.length());
                        String value = helper.getMemory(memoryPrefs);
                        expr = expr1 + value + expr2;
                        rateField.setText(expr);
                        if ((selStart + value.length()) <= helper.toPlainNumber(rateField.getText().toString()).length()) {
                            rateField.setSelection(selStart + value.length());
                        } else {
                            rateField.setSelection(helper.toPlainNumber(rateField.getText().toString()).length());
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
        // Tooltips explain the four memory buttons on long press or hover.
        TooltipCompat.setTooltipText(storeMemoryButton, getString(R.string.tooltip_storememorybutton));
        TooltipCompat.setTooltipText(addMemoryButton, getString(R.string.tooltip_addtomemorybutton));
        TooltipCompat.setTooltipText(clearMemoryButton, getString(R.string.tooltip_cleartomemorybutton));
        TooltipCompat.setTooltipText(memoryValueButton, getString(R.string.tooltip_memoryvaluebutton));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * Saves inputs before the superclass tears down the activity.
     */
    @Override
    protected void onDestroy() {
        saveInputs();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Reset clears only the five text fields and refocuses the amount. The BigDecimal
            // results, the mode flags and the mode and breakdown labels keep their last values.
            case R.id.resetaction:
                initialAmountField.setText("");
                rateField.setText("");
                netAmountField.setText("");
                gstAmountField.setText("");
                totalAmountField.setText("");
                initialAmountField.requestFocus();
                return true;
            case R.id.menu__addshortcut:
                // Shortcut id 6 is the same one setShortcutResult passes to buildShortcutIntent;
                // the two must stay equal.
                helper.addShortcut(getApplicationContext(), 6);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // Saving on pause, stop and destroy means the inputs are persisted however the screen is
        // left.
        saveInputs();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // restoreInputs runs on restart, start and resume as well as in create, so the fields
        // always show the stored values when the screen comes back.
        restoreInputs();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        restoreInputs();
        // On resume, the theme is re-applied only above API 23, while onCreate applies it on every
        // version.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            helper.setUp();
        }
        // Unlike setUp, the ad reset runs on every resume regardless of API level.
        helper.resetAds();
        super.onResume();
    }

    @Override
    protected void onStart() {
        restoreInputs();
        super.onStart();
    }

    @Override
    protected void onStop() {
        saveInputs();
        super.onStop();
    }

    /**
     * Treats the entered amount as the net and adds the GST on top, so the total is the net plus
     * the GST. Parse or evaluation failures propagate to the button handler, which shows a toast.
     */
    void applyAddGst() {
        // Both inputs go through normalizeInput and the evaluator, so each may be an expression;
        // the evaluated strings are then reduced with toPlainNumber before BigDecimal parsing,
        // which throws on anything non-numeric.
        ExpressionEvaluator expressionEvaluator2 = new ExpressionEvaluator();
        String initialAmount = expressionEvaluator2.evaluate(helper.normalizeInput(initialAmountField.getText().toString()));
        String rateOfGst = expressionEvaluator2.evaluate(helper.normalizeInput(rateField.getText().toString()));
        baseAmount = new BigDecimal(helper.toPlainNumber(initialAmount));
        rateValue = new BigDecimal(helper.toPlainNumber(rateOfGst));
        netAmount = baseAmount;
        // The entered amount is the net; the GST is the percentage that MoneyMath.scaledPercentOf
        // computes from the net and the rate, and the total is net plus GST.
        gstAmount = MoneyMath.scaledPercentOf(netAmount, rateValue);
        totalAmount = netAmount.add(gstAmount);
        // CGST and SGST each take half of the rate and half of the GST, rounded HALF_UP to four
        // decimals; a rate of 5 gives 2.5000 for each half.
        halfRate = rateValue.divide(new BigDecimal("2"), 4, RoundingMode.HALF_UP);
        cgstAmount = gstAmount.divide(new BigDecimal("2"), 4, RoundingMode.HALF_UP);
        sgstAmount = cgstAmount;
        netAmountField.setText(helper.formatNumber(netAmount.toString()));
        gstAmountField.setText(helper.formatNumber(gstAmount.toString()));
        totalAmountField.setText(helper.formatNumber(totalAmount.toString()));
        modeLabel.setText("After Adding GST");
        taxBreakdownText.setText("CGST @ " + helper.formatNumber(halfRate.toString()) + "% = " + helper.formatNumber(cgstAmount.toString()) + " SGST @ " + helper.formatNumber(halfRate.toString()) + "% = " + helper.formatNumber(sgstAmount.toString()));
    }

    /**
     * Missing keys default to empty strings, which leaves both fields blank on first use. The
     * whole amount text is selected so the next keystroke replaces it.
     */
    void restoreInputs() {
        initialAmountField.setText(parameterPrefs.getString("gstcalculator_initialamount", ""));
        rateField.setText(parameterPrefs.getString("gstcalculator_rateofgst", ""));
        initialAmountField.setSelection(0, helper.toPlainNumber(initialAmountField.getText().toString()).length());
    }

    /**
     * Stores plain-number text so that restoreInputs, and later evaluation, do not see display
     * formatting; apply writes in the background without blocking the lifecycle callback.
     */
    void saveInputs() {
        parameterEditor.putString("gstcalculator_initialamount", helper.toPlainNumber(initialAmountField.getText().toString()));
        parameterEditor.putString("gstcalculator_rateofgst", helper.toPlainNumber(rateField.getText().toString()));
        parameterEditor.apply();
    }

    /**
     * Hands the launcher the shortcut intent for id 6 as this activity's result; onCreate finishes
     * right after calling it.
     */
    void setShortcutResult() {
        setResult(RESULT_OK, helper.buildShortcutIntent(6));
    }

    /**
     * Shows an ad when the stored ad-free period has expired and removes the tracked one
     * otherwise. The local helper is used only for the expiry check, while loading and removal go
     * through the field instance.
     */
    void updateAdPrompt() {
        AdsShortcutHelper helper = new AdsShortcutHelper(this);
        if (helper.isAdFreeExpired(adDataPrefs, getString(R.string.datepattern_default))) {
            // The returned id is kept so that a later call on the removal path can target the same
            // ad.
            snackbarId = this.helper.loadAd(findViewById(R.id.root), getString(R.string.bannerajd));
        } else {
            this.helper.removeAd(findViewById(R.id.root), snackbarId);
        }
    }

    /**
     * Treats the entered amount as the GST-inclusive total and extracts the net as amount × 100 /
     * (100 + rate), to four decimals HALF_UP. For an amount of 100 at rate 12: 10000 / 112 =
     * 89.2857…, giving a net of 89.2857, GST of 100 − 89.2857 = 10.7143 and a total of 100.
     */
    void applySubtractGst() {
        ExpressionEvaluator expressionEvaluator2 = new ExpressionEvaluator();
        String initialAmount = expressionEvaluator2.evaluate(helper.normalizeInput(initialAmountField.getText().toString()));
        String rateOfGst = expressionEvaluator2.evaluate(helper.normalizeInput(rateField.getText().toString()));
        baseAmount = new BigDecimal(helper.toPlainNumber(initialAmount));
        rateValue = new BigDecimal(helper.toPlainNumber(rateOfGst));
        netAmount = baseAmount.multiply(new BigDecimal("100"));
        // A rate of -100 makes the divisor zero, and the resulting ArithmeticException reaches the
        // button handler's toast.
        netAmount = netAmount.divide(new BigDecimal("100").add(rateValue), 4, RoundingMode.HALF_UP);
        // Subtracting with no rounding keeps the GST exact against the rounded net, so net plus
        // GST equals the entered amount.
        gstAmount = baseAmount.subtract(netAmount, MathContext.UNLIMITED);
        totalAmount = baseAmount;
        // The half-rate and half-GST split is the same as in applyAddGst: 18 gives 9.0000 per
        // half, and a GST of 10.7143 splits into 5.3572 each after HALF_UP rounding.
        halfRate = rateValue.divide(new BigDecimal("2"), 4, RoundingMode.HALF_UP);
        cgstAmount = gstAmount.divide(new BigDecimal("2"), 4, RoundingMode.HALF_UP);
        sgstAmount = cgstAmount;
        netAmountField.setText(helper.formatNumber(netAmount.toString()));
        gstAmountField.setText(helper.formatNumber(gstAmount.toString()));
        totalAmountField.setText(helper.formatNumber(totalAmount.toString()));
        modeLabel.setText("After Subtracting GST");
        taxBreakdownText.setText("CGST @ " + helper.formatNumber(halfRate.toString()) + "% = " + helper.formatNumber(cgstAmount.toString()) + " SGST @ " + helper.formatNumber(halfRate.toString()) + "% = " + helper.formatNumber(sgstAmount.toString()));
    }
}
