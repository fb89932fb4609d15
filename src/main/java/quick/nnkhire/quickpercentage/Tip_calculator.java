/*
 * Runs a tip calculator screen. A bill amount and a percentage, each evaluated as an expression,
 * give a tip and a bill-plus-tip total, and a person count splits both into per-head figures
 * across four output fields. One TextWatcher on the three inputs calls updateResults on each edit,
 * and that method also stores the parsed bill and the tip in fields that the share button reads
 * later. A memory value kept in the "s_memory" preferences through AdsShortcutHelper can be added
 * to, subtracted from, cleared, or pasted at the cursor of the focused input. Inputs and outputs
 * are written to "qp_parameter_prefs" on pause, stop and destroy, and read back on start, restart
 * and resume. Ads start once the consent helper allows requests, and a guard makes the SDK start
 * and banner load run once per activity instance.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.consent.FormResult;
import app.finance.ConsentHelper;
import app.finance.MoneyMath;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

public class Tip_calculator extends AppCompatActivity {

    private static final String logTag = Tip_calculator.class.getSimpleName() + ": Ads: ";


    ImageButton copyTotalButton,copyTipButton,copyPerHeadButton,copyPerHeadTipButton;
    FloatingActionButton shareButton;

    Button addToMemoryButton,subtractFromMemoryButton,clearMemoryButton,memoryButton;
    EditText percentageInput,billInput,personsInput;
    EditText totalBillOutput,tipOutput,perHeadTotalOutput,perHeadTipOutput;

    /**
     * updateResults sets billAmount and tipAmount, and the share listener reads them; tipAmount
     * stays null until the first successful calculation, so sharing before then ends in the share
     * catch block.
     */
    BigDecimal billAmount,tipAmount, percentageValue;

    /**
     * Holds the memory value; reads and updates in this class all go through helper methods, whose
     * returned string becomes the memory button label.
     */
    SharedPreferences memoryPrefs;
    SharedPreferences.Editor memoryEditor;

    /**
     * Holds the last inputs and outputs under the tip_calc_* keys that saveInputs writes and
     * restoreInputs reads.
     */
    SharedPreferences paramPrefs;
    SharedPreferences.Editor paramEditor;

    ClipboardManager clipboardManager;
    ClipData clipData;

    SimpleDateFormat dateFormat;

    /**
     * Read by loadBannerAd to decide whether the ad-free period has expired.
     */
    SharedPreferences adPrefs;
    SharedPreferences.Editor adEditor;

    AdsShortcutHelper helper = new AdsShortcutHelper(this);
    /**
     * Result of the last helper.loadAd call, later handed to removeAd; it stays -1 until a banner
     * has been loaded in this instance.
     */
    int adStatus = -1;
    /**
     * Obtained in onCreate and asked by both onCreate and onConsentGathered whether ads may be
     * requested.
     */
    private ConsentHelper consentInfo;
    // Use an atomic boolean to initialize the Google Mobile Ads SDK and load ads once.
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);

    /** Initialize the Google Mobile Ads SDK. */
    private void initializeMobileAds() {
        // getAndSet returns the previous value, so only the first caller sees false and continues;
        // onCreate and the consent callback can both reach here when ads are allowed.
        if (adsInitialized.getAndSet(true)) {
            Log.i(logTag, "initializeMobileAdsSdk: isMobileAdsInitializeCalled");
            return;
        }
        // The SDK is initialised before the banner is requested.
        helper.initializeAds();
        loadBannerAd();
    }

    /**
     * Callback passed to requestConsent. A gathering error is only logged, and the decision still
     * rests on canRequestAds, so ads can start after a failure if the helper reports that requests
     * are allowed.
     */
    private void onConsentGathered(FormResult error) {
        if (error != null)
            Log.w(logTag, String.format("UMP Consent Gathering failed with Error %s: %s", error.getCode(), error.getMessage()));

        Log.i(logTag, "onCreate: UMP Consent gathered");

        if (consentInfo.canRequestAds()) {
            initializeMobileAds();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_calculator);


        Toolbar toolbar = findViewById(R.id.main_toolbar);

        setSupportActionBar(toolbar);
        // The toolbar was just installed as the action bar, so getSupportActionBar has one to
        // return for the up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // onResume calls both of these again, with setUp only above API 23.
        helper.setUp();
        helper.resetAds();

        memoryPrefs = getSharedPreferences("s_memory", MODE_PRIVATE);
        memoryEditor = memoryPrefs.edit();

        paramPrefs = getSharedPreferences("qp_parameter_prefs", MODE_PRIVATE);
        paramEditor = paramPrefs.edit();

        adPrefs = getSharedPreferences("qp_ad_data", MODE_PRIVATE);
        adEditor = adPrefs.edit();

        dateFormat = new SimpleDateFormat(getString(R.string.date_format));

        // requestConsent reports back through onConsentGathered. The direct check that follows
        // lets ads start at once when the helper already allows requests, and the AtomicBoolean
        // keeps the two paths from starting them twice.
        consentInfo = ConsentHelper.getInstance(getApplicationContext());
        consentInfo.requestConsent(this, this::onConsentGathered);

        if (consentInfo.canRequestAds()) {
            initializeMobileAds();
        }

        addToMemoryButton = findViewById(R.id.btn_memory_a);
        subtractFromMemoryButton = findViewById(R.id.btn_memory_s);
        clearMemoryButton = findViewById(R.id.btn_memory_c);

        memoryButton = findViewById(R.id.btn_memory_display);

        percentageInput = findViewById(R.id.percentage_input);
        billInput = findViewById(R.id.bill_input);
        personsInput = findViewById(R.id.persons_input);

        totalBillOutput = findViewById(R.id.total_bill_output);
        tipOutput = findViewById(R.id.tip_output);
        perHeadTotalOutput = findViewById(R.id.per_head_total_output);
        perHeadTipOutput = findViewById(R.id.per_head_tip_output);

        copyTotalButton = findViewById(R.id.copy_total_btn);
        copyTipButton = findViewById(R.id.copy_tip_btn);
        copyPerHeadButton = findViewById(R.id.copy_per_head_total_btn);
        copyPerHeadTipButton = findViewById(R.id.copy_per_head_tip_btn);

        clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

        // No TextWatcher is attached yet, so these setText calls do not run updateResults, and the
        // saved output strings appear exactly as stored.
        restoreInputs();

        // When launched to create a launcher shortcut, the activity only returns the shortcut
        // intent and finishes, so none of the listeners below are attached.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())){
            returnShortcutResult();
            finish();
            return;
        }

        shareButton = findViewById(R.id.send_calculations);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ExpressionEvaluator ee = new ExpressionEvaluator();
                    // The share text parses the bill again from the current input but reuses
                    // tipAmount from the last updateResults run.
                    String bill = ee.evaluate(helper.normalizeInput(billInput.getText().toString()));
                    String percentage = ee.evaluate(helper.normalizeInput(percentageInput.getText().toString()));
                    billAmount = new BigDecimal(helper.toPlainNumber(bill));
                    percentageValue = new BigDecimal                    (helper.toPlainNumber(percentage));
                    // persons is only reformatted for display. The divisions below parse the raw
                    // field again, so an empty or zero count throws and leads to the toast.
                    String persons = helper.formatNumber(helper.toPlainNumber(personsInput.getText().toString()));

                    String billAndTip = helper.formatNumber(billAmount.add(tipAmount).stripTrailingZeros().toString());
                    String tip = helper.formatNumber(tipAmount.toString());
                    // Unlike updateResults, this uses toPlainString, so a stripped value such as
                    // 100.00 prints as 100 rather than the 1E+2 that BigDecimal.toString gives
                    // after stripTrailingZeros.
                    String perHead = billAmount.add(tipAmount).divide(new BigDecimal(helper.toPlainNumber(personsInput.getText().toString())),2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();

                    /** Summary of the calculation to share **/
                    String sendInfo = "For " + persons + " persons, \ntotal bill(bill+tip) is " + billAndTip + "\ntotal tip amount is " + tip + "\nPer head contribution is " + perHead;
                    String sendInfo2= "\n\nCalculated using " + getString(R.string.app_name) + "\n" + getString(R.string.google_play_url);

                    String shareBody = sendInfo + sendInfo2;

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody);

                    // The chooser lets the user pick which app receives the plain-text summary.
                    startActivity(Intent.createChooser(intent, "Share via..."));
                }catch (Exception e){
                    // Any failure in evaluation, parsing or division lands here, and so does a
                    // null tipAmount.
                    Toast.makeText(getBaseContext(), "Please complete calculation :)", Toast.LENGTH_SHORT).show();
                }

            }
        });

        shareButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(Tip_calculator.this, "Send Calculations...", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // One watcher instance serves all three inputs and does not check which field changed.
        TextWatcher textWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The result recomputes on every keystroke in any of the three inputs. Half-typed
                // expressions fail inside updateResults and leave the results empty.
                updateResults();
            }

            public void afterTextChanged(Editable s) {}
        };

        // Attached after the first restoreInputs. Later restores from onStart, onRestart and
        // onResume do fire it.
        percentageInput.addTextChangedListener(textWatcher);
        billInput.addTextChangedListener(textWatcher);
        personsInput.addTextChangedListener(textWatcher);

        // Focus switches the field between its editable form and its display form. Gaining focus
        // normalizes the text and selects all of it so typing replaces the value, and losing focus
        // reformats it. Each setText here fires the watcher and recomputes the results.
        billInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    billInput.setText(helper.normalizeInput(billInput.getText().toString()));
                    billInput.selectAll();
                } else {
                    billInput.setText(helper.formatInput(billInput.getText().toString()));
                }
            }
        });

        // Same focus handling as the bill field.
        percentageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    percentageInput.setText(helper.normalizeInput(percentageInput.getText().toString()));
                    percentageInput.selectAll();
                } else {
                    percentageInput.setText(helper.formatInput(percentageInput.getText().toString()));
                }
            }
        });

        personsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The person count uses toPlainNumber/formatNumber rather than
                    // normalizeInput/formatInput, matching how it is parsed: it is never passed
                    // through ExpressionEvaluator.
                    personsInput.setText(helper.toPlainNumber(personsInput.getText().toString()));
                    personsInput.selectAll();
                } else {
                    personsInput.setText(helper.formatNumber(personsInput.getText().toString()));
                }
            }
        });

        // Copies the output text as displayed, formatting included, and toasts it with the
        // cc_to_clipboard suffix. The tip and per-head buttons below repeat this for their own
        // fields.
        copyTotalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = totalBillOutput.getText().toString();
                clipData = ClipData.newPlainText("Result", result);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(Tip_calculator.this, result + " " +  getString(R.string.cc_to_clipboard), Toast.LENGTH_SHORT).show();
            }
        });

        // A long press shows a hint toast; all four copy buttons use the copy_total string for it.
        copyTotalButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(Tip_calculator.this, getString(R.string.copy_total), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        copyTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = tipOutput.getText().toString();
                clipData = ClipData.newPlainText("Result", result);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(Tip_calculator.this, result + " " +  getString(R.string.cc_to_clipboard), Toast.LENGTH_SHORT).show();
            }
        });

        copyTipButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(Tip_calculator.this, getString(R.string.copy_total), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        copyPerHeadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = perHeadTotalOutput.getText().toString();
                clipData = ClipData.newPlainText("Result", result);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(Tip_calculator.this, result + " " +  getString(R.string.cc_to_clipboard), Toast.LENGTH_SHORT).show();
            }
        });

        copyPerHeadButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(Tip_calculator.this, getString(R.string.copy_total), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        copyPerHeadTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = perHeadTipOutput.getText().toString();
                clipData = ClipData.newPlainText("Result", result);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(Tip_calculator.this, result + " " +  getString(R.string.cc_to_clipboard), Toast.LENGTH_SHORT).show();
            }
        });

        copyPerHeadTipButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(Tip_calculator.this, getString(R.string.copy_total), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // Shows the stored memory at start-up, formatted like the outputs.
        memoryButton.setText(helper.formatNumber(helper.getMemory(memoryPrefs)));

        addToMemoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Each output is parsed back to a plain number before the dialog opens. An
                    // empty output makes the BigDecimal constructor throw, so the catch shows a
                    // toast and no dialog appears. The order is total, tip, per-head tip, per-head
                    // total, and the switch indices below follow it.
                    final String[] memoryOptions = {
                            new BigDecimal(helper.toPlainNumber(totalBillOutput.getText().toString())).toString(),
                            new BigDecimal(helper.toPlainNumber(tipOutput.getText().toString())).toString(),
                            new BigDecimal(helper.toPlainNumber(perHeadTipOutput.getText().toString())).toString(),
                            new BigDecimal(helper.toPlainNumber(perHeadTotalOutput.getText().toString())).toString()
                    };

                    // The list shows the formatted form of each parsed value.
                    for (int i = 0; i < memoryOptions.length; i++) {
                        memoryOptions[i] = helper.formatNumber(memoryOptions[i]);
                    }

                    AlertDialog.Builder addToMemoryDialog = new AlertDialog.Builder(Tip_calculator.this).setIcon(R.drawable.memory_persons_icon).setTitle(R.string.add_to_memory_dialog);
                    addToMemoryDialog.setSingleChoiceItems(memoryOptions, 5, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0:
                                    String updatedMemoryA;
                                    // At click time the chosen value is parsed again from its
                                    // output field rather than taken from memoryOptions, whose
                                    // entries hold formatted text. addToMemory returns the new
                                    // memory value, which becomes the button label.
                                    updatedMemoryA = helper.addToMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(totalBillOutput.getText().toString())));
                                    memoryButton.setText(helper.formatNumber(updatedMemoryA));
                                    break;
                                case 1:
                                    String updatedMemoryA1;
                                    updatedMemoryA1 = helper.addToMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(tipOutput.getText().toString())));
                                    memoryButton.setText(helper.formatNumber(updatedMemoryA1));
                                    break;
                                case 2:
                                    String updatedMemoryA2;
                                    updatedMemoryA2 = helper.addToMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(perHeadTipOutput.getText().toString())));
                                    memoryButton.setText(helper.formatNumber(updatedMemoryA2));
                                    break;
                                case 3:
                                    String updatedMemoryA3;
                                    updatedMemoryA3 = helper.addToMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(perHeadTotalOutput.getText().toString())));
                                    memoryButton.setText(helper.formatNumber(updatedMemoryA3));
                                    break;
                            }
                            // Dismissing after the choice means a single tap both applies the
                            // change and closes the dialog.
                            dialog.dismiss();
                        }
                    }).show();
                }catch (Exception e){
                    Toast.makeText(Tip_calculator.this, "Please complete the calculation!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        subtractFromMemoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Mirrors the add dialog with the same option order and index mapping, but the
                    // switch below calls subtractFromMemory.
                    final String[] memoryOptions = {
                            new BigDecimal(helper.toPlainNumber(totalBillOutput.getText().toString())).toString(),
                            new BigDecimal(helper.toPlainNumber(tipOutput.getText().toString())).toString(),
                            new BigDecimal(helper.toPlainNumber(perHeadTipOutput.getText().toString())).toString(),
                            new BigDecimal(helper.toPlainNumber(perHeadTotalOutput.getText().toString())).toString()
                    };

                    for (int i = 0; i < memoryOptions.length; i++) {
                        memoryOptions[i] = helper.formatNumber(memoryOptions[i]);
                    }

                    AlertDialog.Builder subtractFromMemoryDialog = new AlertDialog.Builder(Tip_calculator.this).setIcon(R.drawable.memory_persons_icon).setTitle(R.string.subtract_from_memory_dialog);
                    subtractFromMemoryDialog.setSingleChoiceItems(memoryOptions, 5, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0:
                                    String updatedMemoryA;
                                    updatedMemoryA = helper.subtractFromMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(totalBillOutput.getText().toString())));
                                    memoryButton.setText(helper.formatNumber(updatedMemoryA));
                                    break;
                                case 1:
                                    String updatedMemoryA1;
                                    updatedMemoryA1 = helper.subtractFromMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(tipOutput.getText().toString())));
                                    memoryButton.setText(helper.formatNumber(updatedMemoryA1));
                                    break;
                                case 2:
                                    String updatedMemoryA2;
                                    updatedMemoryA2 = helper.subtractFromMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(perHeadTipOutput.getText().toString())));
                                    memoryButton.setText(helper.formatNumber(updatedMemoryA2));
                                    break;
                                case 3:
                                    String updatedMemoryA3;
                                    updatedMemoryA3 = helper.subtractFromMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(perHeadTotalOutput.getText().toString())));
                                    memoryButton.setText(helper.formatNumber(updatedMemoryA3));
                                    break;
                            }
                            dialog.dismiss();
                        }
                    }).show();
                }catch (Exception e){
                    Toast.makeText(Tip_calculator.this, "Please complete the calculation!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        clearMemoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clearing needs confirmation; the cancel button has no listener and only
                    // closes the dialog.
                    AlertDialog.Builder clearMemoryDialog = new AlertDialog.Builder(Tip_calculator.this).setIcon(R.drawable.memory_persons_icon).setTitle(getString(R.string.clear_memory_dialog));
                    clearMemoryDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // clearMemory returns the memory value after clearing, and the button
                            // shows it.
                            String clearBasePrefs = helper.clearMemory(memoryPrefs);
                            memoryButton.setText(helper.formatNumber(clearBasePrefs));
                        }
                    }).setNegativeButton(getString(R.string.cancel), null).show();
                }catch (Exception e){
                    Toast.makeText(Tip_calculator.this, "Something went wrong :-(", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Pastes the raw stored memory into whichever input has focus, replacing any selected
        // text; when no input has focus nothing changes.
        memoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Exceptions from the substring and selection calls are swallowed without
                // feedback.
                try {
                    if (billInput.isFocused()) {
                        int start = billInput.getSelectionStart();
                        int end = billInput.getSelectionEnd();
                        String fullText = billInput.getText().toString();
                        // Worked example: with text 12+, the cursor at 3 (start = end = 3) and
                        // memory 5, part1 is 12+ and part2 is empty. The field becomes 12+5 and
                        // the cursor moves to 4.
                        String part1 = fullText.substring(0, start);
                        String part2 = fullText.substring(end, fullText.length());
                        String memory = helper.getMemory(memoryPrefs);
                        String newInputText = part1 + memory + part2;
                        // This setText fires the watcher, so the results recompute with the pasted
                        // value.
                        billInput.setText(newInputText);
                        // The bounds check keeps the cursor inside the new text; otherwise the
                        // cursor goes to the end.
                        if (start + memory.length() <= billInput.getText().toString().length()) {
                            billInput.setSelection(start + memory.length());
                        } else {
                            billInput.setSelection(billInput.getText().toString().

                            length());
                        }

                    } else if (percentageInput.isFocused()) {
                        // Same insertion as for the bill field, applied to the percentage input;
                        // the person-count branch below does the same.
                        int start = percentageInput.getSelectionStart();
                        int end = percentageInput.getSelectionEnd();
                        String fullText = percentageInput.getText().toString();
                        String part1 = fullText.substring(0, start);
                        String part2 = fullText.substring(end, fullText.length());
                        String memory = helper.getMemory(memoryPrefs);
                        String newInputText = part1 + memory + part2;
                        percentageInput.setText(newInputText);
                        if (start + memory.length() <= percentageInput.getText().toString().length()) {
                            percentageInput.setSelection(start + memory.length());
                        } else {
                            percentageInput.setSelection(percentageInput.getText().toString().

                            length());
                        }

                    } else if (personsInput.isFocused()) {
                        int start = personsInput.getSelectionStart();
                        int end = personsInput.getSelectionEnd();
                        String fullText = personsInput.getText().toString();
                        String part1 = fullText.substring(0, start);
                        String part2 = fullText.substring(end, fullText.length());
                        String memory = helper.getMemory(memoryPrefs);
                        String newInputText = part1 + memory + part2;
                        personsInput.setText(newInputText);
                        if (start + memory.length() <= personsInput.getText().toString().length()) {
                            personsInput.setSelection(start + memory.length());
                        } else {
                            personsInput.setSelection(personsInput.getText().toString().

                            length());
                        }
                    }
                }catch (Exception e){}

            }
        });

        TooltipCompat.setTooltipText(addToMemoryButton, getString(R.string.add_to_memory));
        TooltipCompat.setTooltipText(subtractFromMemoryButton, getString(R.string.subtract_from_memory));
        TooltipCompat.setTooltipText(clearMemoryButton, getString(R.string.clear_memory));
        TooltipCompat.setTooltipText(memoryButton, getString(R.string.display_memory));

    }

    /**
     * Returning true makes the inflated menu_main items appear in the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Saves the fields one last time before teardown.
     */
    @Override
    protected void onDestroy() {
        saveInputs();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        switch (item.getItemId()){
            // Shortcut id 10 is the same id that returnShortcutResult passes to
            // buildShortcutIntent.
            case R.id.action_tip_calc_add_shortcut:
                helper.addShortcut(getApplicationContext(), 10);

                return true;

            // Each input setText fires the watcher, and its run starts by clearing the outputs.
            // The output fields are also cleared directly, so the end state does not depend on
            // that run.
            case R.id.action_clear_all:
                percentageInput.setText("");
                billInput.setText("");
                personsInput.setText("");
                totalBillOutput.setText("");
                tipOutput.setText("");
                perHeadTotalOutput.setText("");
                perHeadTipOutput.setText("");
                // Focus returns to the bill field, which triggers its focus listener.
                billInput.requestFocus();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }


    /**
     * Saving on pause as well as on stop and destroy keeps the fields stored even when the later
     * callbacks never arrive.
     */
    @Override
    protected void onPause() {
        saveInputs();
        super.onPause();
    }

    /**
     * Restores run on start, restart and resume. Each input setText fires the watcher, and the
     * saved outputs, which restoreInputs writes last, replace what the watcher computed.
     */
    @Override
    protected void onRestart() {
        restoreInputs();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        restoreInputs();
        // On resume the theme is re-applied only above API 23, while onCreate applies it on
        // every version.
        if (Build.VERSION.SDK_INT> Build.VERSION_CODES.M) {
            helper.setUp();
        }
        // resetAds runs on every resume, whatever the API level.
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
     * Calculates and updates the result fields with proper formatting
     */
    void updateResults(){
        try {
            // Each run starts from empty results, so a failed step shows no earlier numbers.
            totalBillOutput.setText("");
            tipOutput.setText("");
            perHeadTotalOutput.setText("");
            perHeadTipOutput.setText("");
            ExpressionEvaluator ee = new ExpressionEvaluator();

            // Bill and percentage pass through normalizeInput, the evaluator and then
            // toPlainNumber before parsing, so each field may hold an expression; the person count
            // below is parsed directly.
            String bill = ee.evaluate(helper.normalizeInput(billInput.getText().toString()));
            String percentage = ee.evaluate(helper.normalizeInput(percentageInput.getText().toString()));

            billAmount = new BigDecimal(helper.toPlainNumber(bill));
            percentageValue = new BigDecimal(helper.toPlainNumber(percentage));
            // tipAmount stays in the field for the share button to read. MoneyMath.percentOf
            // computes it from the bill and the percentage.
            tipAmount = MoneyMath.percentOf(billAmount, percentageValue);

            // The total is bill plus tip with trailing zeros stripped before formatting.
            totalBillOutput.setText(helper.formatNumber(billAmount.add(tipAmount).stripTrailingZeros().toString()));
            // The tip is shown at the scale percentOf returns, without stripping zeros.
            tipOutput.setText(helper.formatNumber(tipAmount.toString()));

            // Per-head values divide by the person count, half-up to 2 places. For example, tip 15
            // across 3 persons gives 5.00, shown as 5. A zero or empty count throws after the
            // total and tip fields are already set. The per-head fields then stay empty.
            perHeadTotalOutput.setText(helper.formatNumber(billAmount.add(tipAmount).divide(new BigDecimal(helper.toPlainNumber(personsInput.getText().toString())),2, RoundingMode.HALF_UP).stripTrailingZeros().toString()));
            // The per-head tip uses the same divisor and rounding; each per-head field parses the
            // count on its own.
            perHeadTipOutput.setText(helper.formatNumber(tipAmount.divide(new BigDecimal(helper.toPlainNumber(personsInput.getText().toString())),2, RoundingMode.HALF_UP).stripTrailingZeros().toString()));
        }catch (Exception e){}
    }

    /**
     * Each getString defaults to empty, so a first launch shows blank fields. Inputs are set
     * before outputs, so when the watcher is attached, the saved outputs overwrite its
     * recalculation.
     */
    void restoreInputs(){
        percentageInput.setText(paramPrefs.getString("tip_calc_ePercentage", ""));
        billInput.setText(paramPrefs.getString("tip_calc_eOf", ""));
        personsInput.setText(paramPrefs.getString("tip_calc_eNo", ""));
        totalBillOutput.setText(paramPrefs.getString("tip_calc_e1", ""));
        tipOutput.setText(paramPrefs.getString("tip_calc_e2", ""));
        perHeadTotalOutput.setText(paramPrefs.getString("tip_calc_e3", ""));
        perHeadTipOutput.setText(paramPrefs.getString("tip_calc_e4", ""));
        // Selecting the whole bill text lets the next keystroke replace it.
        billInput.setSelection(0,billInput.getText().toString().length());
    }

    /**
     * Stores each field's visible text, formatting included, under the keys restoreInputs reads.
     * apply updates the in-memory preferences at once and writes to disk in the background.
     */
    void saveInputs(){
        paramEditor.putString("tip_calc_ePercentage", percentageInput.getText().toString());
        paramEditor.putString("tip_calc_eOf", billInput.getText().toString());
        paramEditor.putString("tip_calc_eNo", personsInput.getText().toString());
        paramEditor.putString("tip_calc_e1", totalBillOutput.getText().toString());
        paramEditor.putString("tip_calc_e2", tipOutput.getText().toString());
        paramEditor.putString("tip_calc_e3", perHeadTotalOutput.getText().toString());
        paramEditor.putString("tip_calc_e4", perHeadTipOutput.getText().toString());
        paramEditor.apply();
    }

    void returnShortcutResult() {
        // Uses the same id 10 as the menu's add-shortcut action; onCreate finishes the activity
        // right after this returns.
        Intent shortcutIntent = helper.buildShortcutIntent(10);

        // RESULT_OK with the shortcut intent answers the ACTION_CREATE_SHORTCUT request that
        // launched this activity.
        setResult(RESULT_OK, shortcutIntent);
    }

    /**
     * Loads the banner ad when the ad-free period has expired,
     * otherwise removes it
     */
    void loadBannerAd(){
        // The expiry check uses a fresh AdsShortcutHelper and the ad data in adPrefs together with
        // the date_format string. This local boolean shadows the int field, so the lines below
        // write this.adStatus to reach the field.
        boolean adStatus = new AdsShortcutHelper(this).isAdFreeExpired(adPrefs, getString(R.string.date_format));

        if (adStatus) {
            // loadAd's return value is stored so that a later removeAd call receives it.
            this.adStatus = helper.loadAd(findViewById(R.id.adView_tip_calculator), getString(R.string.banner_tip_calculator));

        }
        else {
            // When the ad-free period has not expired, the banner is removed; if no banner was
            // loaded in this instance, the field still holds -1.
            helper.removeAd(findViewById(R.id.adView_tip_calculator), this.adStatus);
        }
    }



}
