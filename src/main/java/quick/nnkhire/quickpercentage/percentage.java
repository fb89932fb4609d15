/*
 * Runs a calculator screen with net, total and percent fields, where the user fills any two and
 * the third is computed and written back. The ids of the two most recently focused fields sit in a
 * two-slot queue. The field outside it is shown bold, and calculatePercentage fills it whenever
 * any field's text changes. Field text and queue membership go to a preference file on pause, stop
 * and destroy, and are read back on start, restart and resume. A memory register kept by the
 * helper can be added to, subtracted from, cleared or pasted into a field. Consent gathering gates
 * a one-time ads setup that loads or removes a banner.
 */
package quick.nnkhire.quickpercentage;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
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

public class percentage extends AppCompatActivity {
    private static final String LOG_TAG = percentage.class.getSimpleName() + "***";
    private static final String ADS_LOG_TAG = percentage.class.getSimpleName() + ": Ads: ";
    /**
     * The three preference files are opened in onCreate: field text and queue flags, the memory
     * register, and ad data. Each editor is created there once and reused afterwards.
     */
    SharedPreferences parameterPrefs, memoryPrefs , adDataPrefs;
    SharedPreferences.Editor parameterPrefsEditor, memoryPrefsEditor , adDataPrefsEditor;
    SimpleDateFormat dateFormat;
    ClipboardManager clipboardManager;
    ClipData clipData;
    EditText netInput, totalInput, percentInput;
    ProgressBar progressBar;
    TextView resultText;
    FloatingActionButton shareButton;
    Button helpButton, hideHelpButton;
    LinearLayout helpContainer;
    ImageButton copyNetButton, copyTotalButton, copyPercentButton;
    Button addMemoryButton, subtractMemoryButton, clearMemoryButton, memoryValueView;
    /**
     * Built during field initialization with this activity. onCreate calls its setUp and resetAds
     * before anything else uses it, and onResume calls them again.
     */
    AdsShortcutHelper calculatorHelper = new AdsShortcutHelper(this);
    /**
     * Holds the slot id returned by the last banner load and is passed back to removeAd when no
     * load is due.
     */
    int adSlotId = -1;


    private ConsentHelper consentInformation;


    /**
     * Flipped on the first initializeMobileAdsSdk call, so the ads setup runs once even though
     * onCreate and the consent callback can both reach it.
     */
    private final AtomicBoolean mobileAdsInitCalled = new AtomicBoolean(false);

    /**
     * Holds the ids of the two most recently focused input fields, with the oldest at index 0. The
     * field whose id is absent is the one computed. Both slots hold 0 until the first add.
     */
    private final int[] inputQueue = new int[2];
    /**
     * Counts the filled slots. It grows to 2 and then stays there, after which adds shift the
     * queue instead of appending.
     */
    private int inputQueueSize = 0;


    /**
     * Returns true when the field's id is in neither slot, which makes it a computed field, and as
     * a side effect sets it bold. refreshTypefaces and calculatePercentage both rely on that side
     * effect to keep the bold marker on the computed field.
     */
    private boolean shouldCalculate(EditText editText) {
        boolean shouldCalculate = !(inputQueue[0] == editText.getId() || inputQueue[1] == editText.getId());
        Log.i(LOG_TAG, "shouldCalculate: " + editText.getId() + ": " + shouldCalculate);
        if (shouldCalculate) {
            editText.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return shouldCalculate;
    }

    /**
     * First resets the queued fields to normal weight, then checks all three fields so the one
     * outside the queue turns bold. The reset must come first because a field that just entered
     * the queue may still be bold from before.
     */
    private void refreshTypefaces() {
        for (int q = 0; q < inputQueueSize; q++) {
            EditText et = findViewById(inputQueue[q]);
            et.setTypeface(Typeface.DEFAULT);
        }

        shouldCalculate(netInput);
        shouldCalculate(totalInput);
        shouldCalculate(percentInput);
    }

    /**
     * Records a newly focused field. While slots remain, the id is appended. Once the queue is
     * full, the oldest id is dropped and the new one appended: [net, total] plus percent becomes
     * [total, percent], which leaves net as the computed field. Typefaces are refreshed afterwards
     * to match.
     */
    private void addToInputQueue(EditText editText) {

        int currId = editText.getId();
        if (inputQueueSize < inputQueue.length) {
            Log.i(LOG_TAG, "Adding " + currId + " to inputQ at index " + inputQueueSize);
            inputQueue[inputQueueSize] = currId;
            inputQueueSize++;
        } else {
            // Do dequeueing
            Log.i(LOG_TAG, "addToInputQ: dequeue and enqueue");
            // Shifts left by one, so the former newest becomes the oldest and the new id takes
            // index 1.
            inputQueue[0] = inputQueue[1];
            inputQueue[1] = currId;
        }
        refreshTypefaces();


        Log.i(LOG_TAG, "addToInputQ: inputQ: " + inputQueue[0] + " " + inputQueue[1]);

    }

    /**
     * Returns at once after the first call. Otherwise it has the helper set up ads and then shows
     * or removes the banner.
     */
    private void initializeMobileAdsSdk() {
        if (mobileAdsInitCalled.getAndSet(true)) {
            Log.i(ADS_LOG_TAG, "initializeMobileAdsSdk: isMobileAdsInitializeCalled");
            return;
        }


        // Initialize the Google Mobile Ads SDK.
        calculatorHelper.initializeAds();

        // showAdIfNeeded reads adDataPrefs, so onCreate must open that file before the first call
        // can arrive here.
        showAdIfNeeded();

    }


    /**
     * Uses the same membership test as shouldCalculate but without the bold side effect.
     * saveInputs uses it to persist which fields were queued.
     */
    private boolean isInInputQueue(EditText editText) {
        return inputQueue[0] == editText.getId() || inputQueue[1] == editText.getId();
    }


    /**
     * Called back by requestConsent. A non-null result is only logged, and the canRequestAds check
     * still runs whatever the outcome.
     */
    private void onConsentGathered(@Nullable FormResult consentError) {
        if (consentError != null) {
            Log.w(ADS_LOG_TAG,
                    String.format(
                            "UMP Consent Gathering failed with Error %s: %s",
                            consentError.getCode(), consentError.getMessage()));
        }
        Log.i(ADS_LOG_TAG, "onCreate: UMP Consent gathered");

        // Together with the check in onCreate this can run twice. The guard in
        // initializeMobileAdsSdk turns the second call into a no-op.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }



    }


    /**
     * A new banner is loaded only when the refresh is due, and its slot id is kept. Otherwise the
     * stored slot is removed and its container hidden. That slot is -1 until the first load.
     */
    void showAdIfNeeded() {
        if (calculatorHelper.isAdFreeExpired(adDataPrefs, getString(R.string.format_date_time_2))) {
            adSlotId = calculatorHelper.loadAd(findViewById(R.id.adsFrame), getString(R.string.gmob_banner_percentage));

        } else {
            calculatorHelper.removeAd(findViewById(R.id.adsFrame), adSlotId);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quickpercentage_content);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Helper setup and ad reset run before any preference file is opened, and onResume repeats
        // them.
        calculatorHelper.setUp();
        calculatorHelper.resetAds();


        // All three preference files and editors must exist before the consent check below, since
        // a true canRequestAds leads to showAdIfNeeded reading adDataPrefs. They must also exist
        // before restoreInputs reads parameterPrefs.
        memoryPrefs = getSharedPreferences("s_memory", MODE_PRIVATE);
        memoryPrefsEditor = memoryPrefs.edit();

        parameterPrefs = getSharedPreferences("qp_parameter_prefs", MODE_PRIVATE);
        parameterPrefsEditor = parameterPrefs.edit();

        adDataPrefs = getSharedPreferences("qp_ad_data", MODE_PRIVATE);
        adDataPrefsEditor = adDataPrefs.edit();

        dateFormat = new SimpleDateFormat(getString(R.string.format_date_time_2));



        // Try to get consent info
        consentInformation = ConsentHelper.getInstance(getApplicationContext());

        // Gather UMP consent
        consentInformation
                .requestConsent(
                        this,
                        this::onConsentGathered
                );

        // Checked immediately, so ads start without waiting for the consent callback when
        // canRequestAds is already true.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }


        netInput = findViewById(R.id.editTextNet);
        totalInput = findViewById(R.id.editTextTotal);
        percentInput = findViewById(R.id.editTextPercent);
        progressBar = findViewById(R.id.progressBarPercentage);
        resultText = findViewById(R.id.textViewResult);

        Log.i(LOG_TAG, "onCreate: etids");
        Log.i(LOG_TAG, "onCreate: etNet: " + netInput.getId());
        Log.i(LOG_TAG, "onCreate: etTotal: " + totalInput.getId());
        Log.i(LOG_TAG, "onCreate: etPercent: " + percentInput.getId());


        copyNetButton = findViewById(R.id.imageButtonCopyNet);
        copyTotalButton = findViewById(R.id.imageButtonCopyTotal);
        copyPercentButton = findViewById(R.id.imageButtonCopyPercent);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        addMemoryButton = findViewById(R.id.buttonMplus);
        subtractMemoryButton = findViewById(R.id.buttonMminus);
        clearMemoryButton = findViewById(R.id.buttonMclear);
        memoryValueView = findViewById(R.id.textViewMemoryResult);


        // Must run after every view lookup, because it writes all three fields, the queue and
        // their typefaces. It also runs before the text watcher is attached, so restoring text
        // here does not start a calculation.
        restoreInputs();
        // Inflate help

        helpContainer = findViewById(R.id.helpFrame);
        // Two inflaters are fetched from the same service, one for each of the two help layouts
        // that get swapped.
        LayoutInflater helpInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater hideHelpInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both help views are inflated once with no parent and kept for the life of the activity.
        // The listeners below swap them in and out of helpContainer.
        final View helpView = helpInflater.inflate(R.layout.quickpercentage_help_screen, null);
        final View hideHelpView = hideHelpInflater.inflate(R.layout.hide_help_screen, null);

        // The collapsed view, which holds the help button, is the one shown first.
        helpContainer.addView(helpView);
        helpButton = helpView.findViewById(R.id.buttonHelp);
        hideHelpButton = hideHelpView.findViewById(R.id.buttonHideHelp);


        // Open shortcut
        if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
            // On a launcher create-shortcut request, only a result intent is returned and none of
            // the listeners below are attached. The preference setup, consent request and input
            // restore above have already run by then.
            setShortcutResult();
            finish();
        } else {

            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Empties the container and shows the expanded view. The help text is set
                        // again on every open.
                        helpContainer.removeAllViews();
                        helpContainer.addView(hideHelpView);
                        TextView helpText = hideHelpView.findViewById(R.id.textViewHelpScroll);
                        helpText.setText(R.string.quickpercentage_help_text);
                    } catch (Exception e) {
                        Toast.makeText(percentage.this, "Cannot add help " + e, Toast.LENGTH_SHORT).show();
                    }
                }
            });


            hideHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the expanded view through its actual parent. If it has no parent the
                    // call throws, and a toast is shown instead.
                    try {
                        ((LinearLayout) hideHelpView.getParent()).removeView(hideHelpView);
                        helpContainer.addView(helpView);
                    } catch (Exception e) {
                        Toast.makeText(percentage.this, "Cannot remove help " + e, Toast.LENGTH_SHORT).show();
                    }
                }
            });


            shareButton = findViewById(R.id.buttonShare);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Get numeric strings
                        ExpressionEvaluator eval = new ExpressionEvaluator();
                        // Unlike calculatePercentage, empty fields are not replaced with 0 here.
                        // The share text is built only when all three fields evaluate and parse,
                        // and any failure shows the completion toast.
                        String ansN = eval.evaluate(calculatorHelper.normalizeInput(netInput.getText().toString()));
                        String ansTotal = eval.evaluate(calculatorHelper.normalizeInput(totalInput.getText().toString()));
                        String ansPercent = eval.evaluate(calculatorHelper.normalizeInput(percentInput.getText().toString()));


                        ansN = calculatorHelper.toPlainNumber(ansN);

                        ansTotal = calculatorHelper.toPlainNumber(ansTotal);
                        ansPercent = calculatorHelper.toPlainNumber(ansPercent);

                        BigDecimal net, totalTrade, percentGain;
                        net = new BigDecimal(ansN);
                        totalTrade = new BigDecimal(ansTotal);
                        percentGain = new BigDecimal(ansPercent);


                        // Share text
                        String shareText = calculatorHelper.formatNumber(percentGain.toString())  + " % of " + calculatorHelper.formatNumber(totalTrade.toString()) + " is " + calculatorHelper.formatNumber(net.toString());
                        // The first line reads "<percent> % of <total> is <net>", the same
                        // sentence calculatePercentage puts in resultText. The app name and
                        // referral line follow it.
                        shareText += "\n\n" + "Calculated using " + getString(R.string.app_name_calculator);
                        shareText += "\n" + getString(R.string.referral_link);


                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        startActivity(Intent.createChooser(shareIntent, "Share via..."));

                    } catch (Exception e) {
                        Toast.makeText(percentage.this, "Please complete calculation :)", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Returning true consumes the long press, so no click follows the hint toast.
            shareButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(percentage.this, "Send Calculations...", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });


            TextWatcher valueChangedListener = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // calculatePercentage writes into one of these fields, which would fire this
                    // watcher again and recurse. The watcher is therefore detached from all three
                    // fields for the call and reattached afterwards.
                    netInput.removeTextChangedListener(this);
                    totalInput.removeTextChangedListener(this);
                    percentInput.removeTextChangedListener(this);
                    calculatePercentage();
                    netInput.addTextChangedListener(this);
                    totalInput.addTextChangedListener(this);
                    percentInput.addTextChangedListener(this);
                }


                @Override
                public void afterTextChanged(Editable editable) {

                }
            };

            netInput.addTextChangedListener(valueChangedListener);
            totalInput.addTextChangedListener(valueChangedListener);
            percentInput.addTextChangedListener(valueChangedListener);


            // On gaining focus, the field is normalized, fully selected and then queued. The
            // setText here fires the watcher first, so a calculation runs with the queue as it was
            // before this field joined.
            netInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        netInput.setText(calculatorHelper.normalizeInput(netInput.getText().toString()));
                        netInput.selectAll();

                        addToInputQueue(netInput);
                    } else {
                        // On losing focus, the field is shown in display form. This is undone by
                        // normalizeInput when the field gains focus again.
                        netInput.setText(calculatorHelper.formatInput(netInput.getText().toString()));
                    }
                }
            });
            // Handles focus the same way as the net field.
            totalInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        totalInput.setText(calculatorHelper.normalizeInput(totalInput.getText().toString()));
                        totalInput.selectAll();
                        addToInputQueue(totalInput);
                    } else {
                        totalInput.setText(calculatorHelper.formatInput(totalInput.getText().toString()));
                    }
                }
            });
            // Handles focus the same way as the net field. Focusing percent queues it, which makes
            // net or total the computed field.
            percentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        percentInput.setText(calculatorHelper.normalizeInput(percentInput.getText().toString()));
                        percentInput.selectAll();
                        addToInputQueue(percentInput);
                    } else {
                        percentInput.setText(calculatorHelper.formatInput(percentInput.getText().toString()));
                    }
                }
            });


            // Copies the field's text exactly as shown. After the field loses focus, that text is
            // the formatted display form.
            copyNetButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String toCopyText = netInput.getText().toString();
                    clipData = ClipData.newPlainText("Result", toCopyText);
                    clipboardManager.setPrimaryClip(clipData);
                }
            });

            // The long press only shows the copy hint and returns true, so it is consumed.
            copyNetButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(percentage.this, getString(R.string.copy), Toast.LENGTH_SHORT).show();
                    return true;
                }
            });


            copyTotalButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String toCopyText = totalInput.getText().toString();
                    clipData = ClipData.newPlainText("Result", toCopyText);
                    clipboardManager.setPrimaryClip(clipData);
                }
            });

            copyTotalButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(percentage.this, getString(R.string.copy), Toast.LENGTH_SHORT).show();
                    return true;
                }
            });


            copyPercentButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String toCopyText = percentInput.getText().toString();
                    clipData = ClipData.newPlainText("Result", toCopyText);
                    clipboardManager.setPrimaryClip(clipData);

                }
            });


            copyPercentButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(percentage.this, getString(R.string.copy), Toast.LENGTH_SHORT).show();
                    return true;
                }
            });


            // Shows the stored memory value once at start-up. After that, only the memory buttons
            // update it.
            memoryValueView.setText(calculatorHelper.formatNumber(calculatorHelper.getMemory(memoryPrefs)));

            // Adds the percent field's current value to memory. toPlainNumber turns the shown text
            // into a parseable number, and any failure in conversion or parsing shows a toast and
            // leaves memory untouched.
            addMemoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String updatedMemoryValue;
                        updatedMemoryValue = calculatorHelper.addToMemory(memoryPrefs, new BigDecimal(calculatorHelper.toPlainNumber(percentInput.getText().toString())));
                        memoryValueView.setText(calculatorHelper.formatNumber(updatedMemoryValue));
                    } catch (Exception ex) {
                        Toast.makeText(percentage.this, "Please complete the calculation!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Works like the add button but subtracts the percent field's value.
            subtractMemoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String updatedMemoryValue;
                        updatedMemoryValue = calculatorHelper.subtractFromMemory(memoryPrefs, new BigDecimal(calculatorHelper.toPlainNumber(percentInput.getText().toString())));
                        memoryValueView.setText(calculatorHelper.formatNumber(updatedMemoryValue));
                    } catch (Exception ex) {
                        Toast.makeText(percentage.this, "Please complete the calculation!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Memory is cleared only from the positive dialog button. The negative button has no
            // listener and just closes the dialog.
            clearMemoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        new AlertDialog.Builder(percentage.this)
                                .setIcon(R.drawable.ic_error_outline_black_24dp)
                                .setTitle(getString(R.string.memory_clear_prompt))
                                .setPositiveButton
                                        (getString(R.string.Positive),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        String updatedMemoryValue = calculatorHelper.clearMemory(memoryPrefs);
                                                        memoryValueView.setText(calculatorHelper.formatNumber(updatedMemoryValue));
                                                    }
                                                }
                                        )
                                .setNegativeButton(
                                        getString(R.string.negative),
                                        null
                                )
                                .show();
                    } catch (Exception ex) {
                        Toast.makeText(percentage.this, "Something went wrong :-(", Toast.LENGTH_SHORT).show();
                    }
                }
            });


            // Pastes the memory value into the focused net or total field, replacing any
            // selection. When the percent field or no field has focus, nothing happens. Example:
            // text 12345 with selection 1 to 3 and memory 7 becomes 1745, with the cursor at 2.
            memoryValueView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is for paste instead of clear
                    try {
                        if (netInput.isFocused()) {
                            int cPositionStart = netInput.getSelectionStart();
                            int cPositionEnd = netInput.getSelectionEnd();
                            String textBeforePasting = netInput.getText().toString();
                            String textBeforeCursor = textBeforePasting.substring(0, cPositionStart);
                            String textAfterCursor = textBeforePasting.substring(cPositionEnd, textBeforePasting.length());
                            String memoryText = calculatorHelper.getMemory(memoryPrefs);
                            // setText fires the watcher, which may rewrite this field. For that
                            // reason the cursor target below is clamped to the resulting text
                            // length.
                            netInput.setText(textBeforeCursor + memoryText + textAfterCursor);

                            // Set cursor
                            if (cPositionStart + memoryText.length() <= netInput.getText().toString().length()) {
                                netInput.setSelection(cPositionStart + memoryText.length());
                            } else {
                                netInput.setSelection(netInput.getText().toString().length());
                            }
                        } else if (totalInput.isFocused()) {
                            // Performs the same paste into the total field. Any exception from
                            // either branch, such as one from substring, is ignored.
                            int cPositionStart = totalInput.getSelectionStart();
                            int cPositionEnd = totalInput.getSelectionEnd();
                            String textBeforePasting = totalInput.getText().toString();
                            String textBeforeCursor = textBeforePasting.substring(0, cPositionStart);
                            String textAfterCursor = textBeforePasting.substring(cPositionEnd, textBeforePasting.length());
                            String memoryText = calculatorHelper.getMemory(memoryPrefs);
                            totalInput.setText(textBeforeCursor + memoryText + textAfterCursor);

                            // Set cursor
                            if (cPositionStart + memoryText.length() <= totalInput.getText().toString().length()) {
                                totalInput.setSelection(cPositionStart + memoryText.length());
                            } else {
                                totalInput.setSelection(totalInput.getText().toString().length());
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            });


            // Tooltips describe the memory buttons. Tapping the memory value pastes it, so the
            // value view gets a paste tooltip.
            TooltipCompat.setTooltipText(addMemoryButton, getString(R.string.memory_add));
            TooltipCompat.setTooltipText(subtractMemoryButton, getString(R.string.memory_subtract));
            TooltipCompat.setTooltipText(clearMemoryButton, getString(R.string.memory_clear));
            TooltipCompat.setTooltipText(memoryValueView, getString(R.string.memory_paste));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.percentage_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Persists fields and queue flags. commit writes any pending ad-data edits synchronously
        // before destruction.
        saveInputs();
        adDataPrefsEditor.commit();
        super.onDestroy();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Reset clears all three fields and the result line, and each setText fires the
            // watcher. The two adds then leave the queue as [net, total] from any full state, for
            // example [total, percent] → [percent, net] → [net, total], so percent becomes the
            // computed field.
            case R.id.reset:


                netInput.setText("");
                totalInput.setText("");
                percentInput.setText("");
                resultText.setText("");


                addToInputQueue(netInput);
                addToInputQueue(totalInput);


                return true;


            case R.id.reload_ad:
                calculatorHelper.addShortcut(getApplicationContext(), 0);
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }

    }


    @Override
    protected void onPause() {
        // Saving on each pause, stop and destroy lets the restores in onStart, onRestart and
        // onResume see the latest state.
        saveInputs();
        adDataPrefsEditor.commit();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Restoring also re-queues the saved fields. Re-adding the same two ids to a full queue
        // ends with the same pair, so repeated restores converge: [net, total] → [total, net] →
        // [net, total].
        restoreInputs();
        adDataPrefsEditor.commit();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // By this point the watcher is attached, so each restored setText triggers a
        // recalculation.
        restoreInputs();


        // setUp runs again here only above API 23. resetAds runs on every resume.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            calculatorHelper.setUp();
        }
        calculatorHelper.resetAds();

        super.onResume();
    }

    @Override
    protected void onStart() {
        // Restores text and queue again. This is the first restore after listeners exist on a
        // fresh start.
        restoreInputs();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Persists state on every stop, with the same steps as onPause.
        saveInputs();
        adDataPrefsEditor.commit();
        super.onStop();
    }

    // Calculate methods

    void calculatePercentage() {
        // Recomputes the first field outside the queue from the other two, then updates the result
        // line and the progress bar. It is called from the text watcher with the watcher detached.
        try {
            ExpressionEvaluator eval = new ExpressionEvaluator();


            String netS, totalS, percentS;
            netS = netInput.getText().toString();
            totalS = totalInput.getText().toString();
            percentS = percentInput.getText().toString();

            String ansN, ansTotal, ansPercent;
            // An empty field counts as 0. Any other field is normalized, evaluated as an
            // expression, and then converted to a plain numeric string for BigDecimal.
            if (netS.isEmpty()) {
                ansN = "0";
            } else {
                ansN = eval.evaluate(calculatorHelper.normalizeInput(netS));
            }
            if (totalS.isEmpty()) {
                ansTotal = "0";
            } else {
                ansTotal = eval.evaluate(calculatorHelper.normalizeInput(totalS));
            }
            if (percentS.isEmpty()) {
                ansPercent = "0";
            } else {
                ansPercent = eval.evaluate(calculatorHelper.normalizeInput(percentS));
            }


            ansN = calculatorHelper.toPlainNumber(ansN);
            ansTotal = calculatorHelper.toPlainNumber(ansTotal);
            ansPercent = calculatorHelper.toPlainNumber(ansPercent);


            BigDecimal netValue, totalValue, percentValue;
            netValue = new BigDecimal(ansN);
            // An empty total or percent string coming back from conversion falls back to zero.
            if (!ansTotal.isEmpty()) {
                totalValue = new BigDecimal(ansTotal);
            } else {
                totalValue = BigDecimal.ZERO;
            }
            if (!ansPercent.isEmpty()) {
                percentValue = new BigDecimal(ansPercent);
            } else {
                percentValue = BigDecimal.ZERO;
            }

            Log.i(LOG_TAG, "calculatePercentage: new: " + netValue);
            Log.i(LOG_TAG, "calculatePercentage: total: " + totalValue);
            Log.i(LOG_TAG, "calculatePercentage: percent: " + percentValue);

            // Chooses the target in fixed order: net, then total, then percent. The first field
            // outside the queue is computed and overwritten. With the queue [total, percent], net
            // is derived from total and percent via percentOf.
            if (shouldCalculate(netInput)) {
                Log.i(LOG_TAG, "calculatePercentage: Calculate net");

                netValue = MoneyMath.percentOf(totalValue, percentValue);

                netInput.setText(calculatorHelper.formatNumber(netValue.toString()));


            } else if (shouldCalculate(totalInput)) {
                Log.i(LOG_TAG, "calculatePercentage: Calculate total");

                // Reached when net is queued and total is not, so total is derived from net and
                // percent.
                totalValue = MoneyMath.ratioPercentAlt(netValue, percentValue);

                totalInput.setText(calculatorHelper.formatNumber(totalValue.toString()));

            } else if (shouldCalculate(percentInput)) {
                Log.i(LOG_TAG, "calculatePercentage: Calculate percent");
                // Reached when net and total are both queued, so percent is derived from them.
                percentValue = MoneyMath.ratioPercent(netValue, totalValue);

                percentInput.setText(calculatorHelper.formatNumber(percentValue.toString()));
            } else {
                Log.i(LOG_TAG, "calculatePercentage: Don't calculate");
                return;
            }

            // The sentence always uses all three current values, whichever one was just computed.
            resultText.setText(calculatorHelper.formatNumber(percentValue.toString()) + " % of " + calculatorHelper.formatNumber(totalValue.toString()) + " is " + calculatorHelper.formatNumber(netValue.toString()));

            // Takes the integer part of the percent, truncated toward zero by toBigInteger, so
            // 37.9 gives 37. The progress bar clamps it to its range. A value beyond int range
            // throws and is logged below.
            int percentageValue = Integer.parseInt(percentValue.toBigInteger().toString());
            progressBar.setProgress(percentageValue);


        } catch (Exception ex) {
            // Any failure, including one from evaluation, is only logged. A field already written
            // above keeps its new text, while the result line and bar keep their old values.
            Log.e(LOG_TAG, "calculatePercentage: Exception: " + ex);
        }
    }

    /**
     * Sets field text from parameterPrefs, where the percent text is stored under perc_e1. The
     * flagged fields are then re-queued in net, total, percent order. With no flags, net and total
     * are queued so that percent is computed. Finally, all of the net text is selected.
     */
    void restoreInputs() {
        netInput.setText(parameterPrefs.getString("perc_eNet", ""));
        totalInput.setText(parameterPrefs.getString("perc_eTotal", ""));
        percentInput.setText(parameterPrefs.getString("perc_e1", ""));

        boolean isSomethingFocused = false;
        if (parameterPrefs.getBoolean("perc_is_eNet_in_inputQ", false)) {
            isSomethingFocused = true;

            addToInputQueue(netInput);
        }
        if (parameterPrefs.getBoolean("perc_is_eTotal_in_inputQ", false)) {
            isSomethingFocused = true;

            addToInputQueue(totalInput);
        }
        if (parameterPrefs.getBoolean("perc_is_ePercent_in_inputQ", false)) {
            isSomethingFocused = true;

            addToInputQueue(percentInput);
        }


        if (!isSomethingFocused) {
            addToInputQueue(netInput);
            addToInputQueue(totalInput);
        }
        netInput.setSelection(0, netInput.getText().toString().length());
    }

    /**
     * Stores each field's text as shown, which may be the formatted display form, plus one queue
     * flag per field. apply writes asynchronously.
     */
    void saveInputs() {
        parameterPrefsEditor.putString("perc_eNet", netInput.getText().toString());
        parameterPrefsEditor.putString("perc_eTotal", totalInput.getText().toString());
        parameterPrefsEditor.putString("perc_e1", percentInput.getText().toString());

        parameterPrefsEditor.putBoolean("perc_is_eNet_in_inputQ", isInInputQueue(netInput));
        parameterPrefsEditor.putBoolean("perc_is_eTotal_in_inputQ", isInInputQueue(totalInput));
        parameterPrefsEditor.putBoolean("perc_is_ePercent_in_inputQ", isInInputQueue(percentInput));

        parameterPrefsEditor.apply();
    }

    /**
     * Used only for a create-shortcut launch, just before finish. The launcher receives the
     * helper's shortcut intent with RESULT_OK.
     */
    void setShortcutResult() {
        setResult(RESULT_OK, calculatorHelper.buildShortcutIntent(0));
    }
}
