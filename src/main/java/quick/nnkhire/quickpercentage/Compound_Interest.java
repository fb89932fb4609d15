/*
 * Compound-interest calculator screen. Principal and rate are run through ExpressionEvaluator, and
 * years, months and days are parsed as plain numbers; recalculate combines them with the chosen
 * compounding frequency and fills the interest and final-balance fields, rerunning on every edit
 * and every frequency selection. Field text and the spinner position go to the
 * "qp_parameter_prefs" store on pause, stop and destroy, and are written back on start, restart
 * and resume. A single memory value in the "s_memory" store can be set, added to, cleared or
 * inserted at the cursor. Ads start only once consent allows, guarded by an atomic flag, and a
 * shortcut-creation launch just returns a shortcut intent and finishes.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One activity instance owns every view, preference store and helper below, and the anonymous
 * listeners built in onCreate read and write these fields directly.
 */
public class Compound_Interest extends AppCompatActivity {
    EditText
            principalInput,
            rateInput,
            interestOutput,
            finalOutput,
            yearsInput,
            monthsInput,
            daysInput;
    Spinner frequencySpinner;
    Button interestDialogButton, finalDialogButton, resetButton, insertButton;
    ImageButton copyInterestButton, copyFinalButton;
    FloatingActionButton shareButton;
    ClipboardManager clipboard;
    ClipData clip;
    SimpleDateFormat dateFormat;
    /**
     * periodsPerYear is set only by the spinner listener, so until a selection arrives it is null
     * and recalculate fails at its double conversion, leaving both outputs blank.
     */
    BigDecimal principal, rate, time, periodsPerYear;
    /**
     * Double copies of the BigDecimal inputs; they are what is actually passed to
     * MoneyMath.compoundGrowth.
     */
    double principalValue, rateValue, timeValue, periodsValue;
    /**
     * Set together by a successful recalculate and reset to null together when it fails; the share
     * button reads both and relies on that null to refuse sharing.
     */
    BigDecimal finalBalance, totalInterest;
    /**
     * Three separate stores: ad data read by setupAds, the memory register, and the saved field
     * contents used by saveInputs and restoreInputs.
     */
    SharedPreferences adDataPrefs, memoryPrefs, parameterPrefs;
    SharedPreferences.Editor memoryEditor, parameterEditor;
    int adId = -1;
    List frequencyLabels;
    /**
     * Built at field initialisation, before onCreate runs, and shared by every listener for number
     * formatting, memory access, shortcuts and ad setup.
     */
    AdsShortcutHelper adsHelper = new AdsShortcutHelper(this);
    private static final String LOG_TAG = Compound_Interest.class.getSimpleName() + ": Ads: ";
    /**
     * Both the consent callback and the direct check in onCreate can try to start ads; this flag
     * lets only the first of them through.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    private ConsentHelper consentHelper;

    /**
     * getAndSet returns the previous value, so the first caller sees false, flips the flag and
     * continues, while every later call only logs and returns, keeping initializeAds and setupAds
     * to one run per activity instance.
     */
    private void initializeMobileAdsSdk() {
        if (adsInitialized.getAndSet(true)) {
            Log.i(LOG_TAG, "initializeMobileAdsSdk: isMobileAdsInitializeCalled");
            return;
        }

        adsHelper.initializeAds();
        setupAds();
    }

    /**
     * A consent error is only logged; the method then goes on exactly as on success, and ads start
     * only if canRequestAds reports they may.
     */
    private void onConsentGathered(FormResult consentError) {
        if (consentError != null) {
            Log.w(LOG_TAG, String.format(
                    "UMP Consent Gathering failed with Error %s: %s",
                    consentError.getCode(),
                    consentError.getMessage()
            ));
        }
        Log.i(LOG_TAG, "onCreate: UMP Consent gathered");
        if (consentHelper.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compound__interest);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar has just installed the toolbar, so the action bar returned here is
        // the toolbar and the up arrow appears on it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The same setUp and resetAds pair runs again in onResume, with setUp there limited by API
        // level.
        adsHelper.setUp();
        adsHelper.resetAds();

        principalInput = findViewById(R.id.etPrinciple);
        rateInput = findViewById(R.id.etRateOfInterest);
        interestOutput = findViewById(R.id.eInterest);
        finalOutput = findViewById(R.id.eFinal);

        frequencySpinner = findViewById(R.id.frequencyDropdown);

        yearsInput = findViewById(R.id.tYears);
        monthsInput = findViewById(R.id.tMonths);
        daysInput = findViewById(R.id.tDays);

        copyInterestButton = findViewById(R.id.copyInterest_ci);
        copyFinalButton = findViewById(R.id.copyFinal_ci);
        // Shared by both copy buttons; each copy replaces the current primary clip.
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // Every memory operation below (getMemory, storeInMemory, addToMemory, clearMemory) is
        // handed this store rather than keeping its own copy.
        memoryPrefs = getSharedPreferences("s_memory", MODE_PRIVATE);
        memoryEditor = memoryPrefs.edit();

        // Keys written here by saveInputs must match those read back by restoreInputs, or a field
        // comes back empty.
        parameterPrefs = getSharedPreferences("qp_parameter_prefs", MODE_PRIVATE);
        parameterEditor = parameterPrefs.edit();

        interestDialogButton = findViewById(R.id.minterest_ci);
        finalDialogButton = findViewById(R.id.mfinal_ci);
        resetButton = findViewById(R.id.rmemory_ci);
        insertButton = findViewById(R.id.minsert_ci);

        adDataPrefs = getSharedPreferences("qp_ad_data", MODE_PRIVATE);
        dateFormat = new SimpleDateFormat(getString(R.string.date_format));
        consentHelper = ConsentHelper.getInstance(getApplicationContext());
        // The consent result may arrive later through onConsentGathered; canRequestAds is also
        // checked right away below, and the atomic flag keeps the two paths from initializing ads
        // twice.
        consentHelper.requestConsent(
                this,
                this::onConsentGathered
        );
        if (consentHelper.canRequestAds()) {
            initializeMobileAdsSdk();
        }
        // This first restore runs before any text watcher, focus listener or spinner adapter is
        // attached, so these setText calls trigger no recalculate; the restore in onStart, which
        // runs after the listeners exist, does.
        restoreInputs();
        String action = getIntent().getAction();

        // A launcher asking for a shortcut gets the result and the activity finishes; none of the
        // listeners in the else branch are attached in that case.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {

            returnShortcutResult();
            finish();

        } else
        {
            shareButton = findViewById(R.id.fab_ci);

            shareButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                            try {
                                // Principal and rate are evaluated the same way recalculate does,
                                // but years, months and days are shared as their raw text, only
                                // passed through formatNumber.
                                ExpressionEvaluator eval = new ExpressionEvaluator();

                                String principal = eval.evaluate(adsHelper.normalizeInput(principalInput.getText().toString()));
                                String rate = eval.evaluate(adsHelper.normalizeInput(rateInput.getText().toString()));
                                String years = yearsInput.getText().toString();
                                String months = monthsInput.getText().toString();
                                String days = daysInput.getText().toString();

                                String formattedPrincipal = adsHelper.formatNumber(principal);
                                String formattedRate = adsHelper.formatNumber(rate);
                                String formattedYears = adsHelper.formatNumber(years);
                                String formattedMonths = adsHelper.formatNumber(months);
                                String formattedDays = adsHelper.formatNumber(days);

                                // The label text from frequencyLabels, so the shared message names
                                // the frequency exactly as the spinner shows it.
                                String frequency = frequencySpinner.getSelectedItem().toString();

                                // totalInterest and finalBalance are null unless the last
                                // recalculate succeeded. The resulting exception lands in the catch,
                                // which shows the "complete calculation" toast instead of sharing.
                                String formattedInterest = adsHelper.formatNumber(totalInterest.toString());
                                String formattedBalance = adsHelper.formatNumber(finalBalance.toString());

                                // Example: principal 1000, rate 5, 2 years, 0 months, 0 days and
                                // monthly compounding produce lines for each of these values
                                // followed by the computed interest and balance, then the app name
                                // and link.
                                String message =    "Initial principal : " + formattedPrincipal +
                                        "\nInterest rate : " + formattedRate + " %" +
                                        " \nDuration : " + formattedYears + " Years, " + formattedMonths + " Months, " + formattedDays + " Days" +
                                        "\nCompound frequency : " + frequency +
                                        "\nTotal interest : " + formattedInterest +
                                        "\nFinal balance : " + formattedBalance +
                                        "\n\n" + "Calculated using " + getString(R.string.app_name) +
                                        "\n" + getString(R.string.app_link);

                                // ACTION_SEND with text/plain inside a chooser lets the user pick
                                // any app that accepts plain text.
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_TEXT,message);
                                startActivity(Intent.createChooser(i, "Share via..."));
                            } catch (Exception e) {
                                Toast.makeText(getBaseContext(), "Please complete calculation :)", Toast.LENGTH_SHORT).show();
                            }
                }
            });

            shareButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so only this hint toast shows and
                    // the share click does not also fire.
                    Toast.makeText(Compound_Interest.this, "Send Calculations...", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
            frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Positions follow the order in which frequencyLabels is filled below; any
                    // position outside 0 to 5 leaves periodsPerYear unchanged.
                    switch (position) {
                        case 0:
                            periodsPerYear = new BigDecimal("1");
                            break;	// yearly
                        case 1:
                            periodsPerYear = new BigDecimal("2");
                            break;	// half-yearly
                        case 2:
                            periodsPerYear = new BigDecimal("4");
                            break;	// quarterly
                        case 3:
                            periodsPerYear = new BigDecimal("12");
                            break;	// monthly
                        case 4:
                            periodsPerYear = new BigDecimal("52.143");
                            break;	// weekly
                        case 5:
                            periodsPerYear = new BigDecimal("365");
                            break;	// daily
                    }
                    // Runs after every selection, including the one made programmatically by
                    // restoreInputs, so a restored frequency also refreshes the outputs.
                    recalculate();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            frequencyLabels = new ArrayList();
            frequencyLabels.add("yearly");
            frequencyLabels.add("half-yearly");
            frequencyLabels.add("quarterly");
            frequencyLabels.add("monthly");
            frequencyLabels.add("weekly");
            frequencyLabels.add("daily");

            // The list order fixes which position means which frequency; restoreInputs restores
            // only the saved position index, so reordering these labels would change how saved
            // settings are read back.
            ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, frequencyLabels);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            frequencySpinner.setAdapter(dataAdapter);
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // onTextChanged also fires for programmatic setText calls (restore, focus
                    // formatting, the clear menu item, memory insert), so each of those reruns the
                    // calculation too.
                    recalculate();
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void afterTextChanged(Editable editable) {}
            };

            principalInput.addTextChangedListener(textWatcher);
            rateInput.addTextChangedListener(textWatcher);
            yearsInput.addTextChangedListener(textWatcher);
            monthsInput.addTextChangedListener(textWatcher);
            daysInput.addTextChangedListener(textWatcher);
            principalInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
            { @Override
            public void onFocusChange(View view, boolean b) {
                // On focus the shown text is replaced by its normalizeInput form and fully
                // selected so typing overwrites it; on focus loss it is replaced by its
                // formatInput form. Both setText calls pass through the watcher and rerun
                // recalculate.
                if (b) //this means it's in focus
                {
                    principalInput.setText(adsHelper.normalizeInput(principalInput.getText().toString()));
                    principalInput.selectAll();
                } else {
                    principalInput.setText(adsHelper.formatInput(principalInput.getText().toString()));
                }
            }
            });
            rateInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
            { @Override
            public void onFocusChange(View view, boolean b) {
                if (b) //this means it's in focus
                {
                    rateInput.setText(adsHelper.normalizeInput(rateInput.getText().toString()));
                    rateInput.selectAll();
                } else {
                    rateInput.setText(adsHelper.formatInput(rateInput.getText().toString()));
                }
            }
            });
            yearsInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
            { @Override
            public void onFocusChange(View view, boolean b) {
                if (b) //this means it's in focus
                {
                    yearsInput.setText(adsHelper.normalizeInput(yearsInput.getText().toString()));
                    yearsInput.selectAll();
                    // recalculate's parseDouble throws on an empty duration field, so a blank
                    // months or days field is filled with "0" as soon as any duration field gains
                    // focus. Example: typing only "2" years then gives 2 + 0/12 + 0/365 = 2 years
                    // instead of blank outputs.
                    if(monthsInput.getText().toString().equals(""))
                    {
                        monthsInput.setText("0");
                    }
                    if(daysInput.getText().toString().equals(""))
                    {
                        daysInput.setText("0");
                    }
                } else {
                    yearsInput.setText(adsHelper.formatInput(yearsInput.getText().toString()));
                }
            }
            });
            monthsInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
            { @Override
            public void onFocusChange(View view, boolean b) {
                if (b) //this means it's in focus
                {
                    monthsInput.setText(adsHelper.normalizeInput(monthsInput.getText().toString()));
                    monthsInput.selectAll();
                    // Same zero-filling for the two other duration fields when months gains focus.
                    if(yearsInput.getText().toString().equals(""))
                    {
                        yearsInput.setText("0");
                    }
                    if(daysInput.getText().toString().equals(""))
                    {
                        daysInput.setText("0");
                    }
                } else {
                    monthsInput.setText(adsHelper.formatInput(monthsInput.getText().toString()));
                }
            }
            });
            daysInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
            { @Override
            public void onFocusChange(View view, boolean b) {
                if (b) //this means it's in focus
                {
                    daysInput.setText(adsHelper.normalizeInput(daysInput.getText().toString()));
                    daysInput.selectAll();
                    // Same zero-filling for the two other duration fields when days gains focus.
                    if(yearsInput.getText().toString().equals(""))
                    {
                        yearsInput.setText("0");
                    }
                    if(monthsInput.getText().toString().equals(""))
                    {
                        monthsInput.setText("0");
                    }
                } else {
                    daysInput.setText(adsHelper.formatInput(daysInput.getText().toString()));
                }
            }
            });
            copyInterestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the output exactly as displayed, formatting included; an empty output
                    // copies an empty string and still shows the toast.
                    String interest = interestOutput.getText().toString();
                    clip = ClipData.newPlainText("Result", interest);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(Compound_Interest.this, interest + " " + getString(R.string.copy_toast), Toast.LENGTH_SHORT).show();
                }
            });

            copyInterestButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Toast.makeText(Compound_Interest.this, getString(R.string.copy_toast_desc), Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
            copyFinalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String finalValue = finalOutput.getText().toString();
                    clip = ClipData.newPlainText("Result", finalValue);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(Compound_Interest.this, finalValue + " " + getString(R.string.copy_toast), Toast.LENGTH_SHORT).show();
                }
            });

            copyFinalButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Toast.makeText(Compound_Interest.this, getString(R.string.copy_toast_desc), Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
            // The memory button's label always shows the current memory value, formatted; every
            // memory action below refreshes it from the value the helper returns.
            insertButton.setText(adsHelper.formatNumber(adsHelper.getMemory(memoryPrefs)));
            interestDialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // Parsing both outputs through BigDecimal doubles as a completeness check:
                        // an empty or non-numeric output throws, and the catch shows the toast
                        // instead of opening the dialog.
                        String[] items = {
                                new BigDecimal(adsHelper.toPlainNumber(interestOutput.getText().toString())).toString(),
                                new BigDecimal(adsHelper.toPlainNumber(finalOutput.getText().toString())).toString()
                        };

                        for ( int i=0; i<items.length; i++ )
                        {
                            items[i] = adsHelper.formatNumber( items[i] );
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(Compound_Interest.this);

                        builder.setIcon(R.mipmap.app_icon).setTitle(R.string.set_memory)
                                .setSingleChoiceItems(items, 3, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The chosen value is read again from the output field at
                                        // click time, not taken from items. Choice 0 stores the
                                        // interest and choice 1 the final balance, replacing the
                                        // memory value.
                                        switch (which) {
                                            case 0:
                                                insertButton.setText(
                                                        adsHelper.formatNumber( adsHelper.storeInMemory(
                                                                memoryPrefs,
                                                                new BigDecimal(adsHelper.toPlainNumber(interestOutput.getText().toString())))));
                                                break;

                                            case 1:
                                                insertButton.setText(
                                                        adsHelper.formatNumber( adsHelper.storeInMemory(
                                                                memoryPrefs,
                                                                new BigDecimal(adsHelper.toPlainNumber(finalOutput.getText().toString())))));
                                                break;
                                        }
                                        dialog.dismiss();
                                    }
                                }).show();
                    } catch (Exception e) {
                        Toast.makeText(Compound_Interest.this, "Please complete the calculation!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            finalDialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // Same completeness check as the set-memory dialog: either output failing
                        // to parse leads to the toast below.
                        String[] items = {
                                new BigDecimal(adsHelper.toPlainNumber(interestOutput.getText().toString())).toString(),
                                new BigDecimal(adsHelper.toPlainNumber(finalOutput.getText().toString())).toString()
                        };

                        for ( int i=0; i<items.length; i++ )
                        {
                            items[i] = adsHelper.formatNumber( items[i] );
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(Compound_Interest.this);

                        builder.setIcon(R.mipmap.app_icon).setTitle(R.string.add_to_memory)
                                .setSingleChoiceItems(items, 3, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Unlike the set-memory dialog, addToMemory adds the
                                        // chosen output to the stored memory value; the label
                                        // shows the returned total.
                                        switch (which) {
                                            case 0:
                                                insertButton.setText(
                                                        adsHelper.formatNumber( adsHelper.addToMemory(
                                                                memoryPrefs,
                                                                new BigDecimal(adsHelper.toPlainNumber(interestOutput.getText().toString())) )));
                                                break;

                                            case 1:
                                                insertButton.setText(
                                                        adsHelper.formatNumber( adsHelper.addToMemory(
                                                                memoryPrefs,
                                                                new BigDecimal(adsHelper.toPlainNumber(finalOutput.getText().toString())) )));
                                                break;
                                        }
                                        dialog.dismiss();
                                    }
                                }).show();
                    } catch (Exception e) {
                        Toast.makeText(Compound_Interest.this, "Please complete the calculation!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Compound_Interest.this);
                        // Memory is cleared only on the positive answer; the negative button has
                        // no listener and just dismisses the dialog.
                        builder.setIcon(R.mipmap.app_icon).setTitle(getString(R.string.clear_memory_toast))
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        insertButton.setText(
                                                adsHelper.formatNumber( adsHelper.clearMemory(memoryPrefs)));
                                    }
                                }).setNegativeButton(getString(R.string.no), null).show();
                    } catch (Exception e) {
                        Toast.makeText(Compound_Interest.this, "Something went wrong :-(", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            insertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // Only the principal and rate fields accept an insert; when a duration
                        // field or nothing has focus the click does nothing.
                        if (principalInput.isFocused())
                        {
                            int start = principalInput.getSelectionStart();
                            int end = principalInput.getSelectionEnd();
                            String current = principalInput.getText().toString();

                            // The current selection is replaced by the unformatted memory value.
                            // Example: text "100" with the middle "0" selected (start 1, end 2)
                            // and memory "5" gives "1" + "5" + "0" = "150".
                            String left = current.substring(0, start);
                            String right = current.substring(end, current.length());

                            String toInsert = adsHelper.getMemory( memoryPrefs );
                            String newText = left + toInsert + right;
                            // setText fires the text watcher and recalculates, and it also resets
                            // the cursor, which is why the selection is set again afterwards.
                            principalInput.setText(newText);

                            // The cursor goes just after the inserted text (position 2 in the
                            // "150" example), clamped to the text length because setSelection
                            // throws for an index past the end.
                            if (start + toInsert.length() <= principalInput.getText().toString().length()) {
                                principalInput.setSelection(start + toInsert.length());
                            } else {
                                principalInput.setSelection(principalInput.getText().toString().length());
                            }

                        } else if (rateInput.isFocused()) {
                            int start = rateInput.getSelectionStart();
                            int end = rateInput.getSelectionEnd();
                            String current = rateInput.getText().toString();

                            String left = current.substring(0, start);
                            String right = current.substring(end, current.length());

                            String toInsert = adsHelper.getMemory( memoryPrefs );
                            String newText = left + toInsert + right;
                            rateInput.setText(newText);

                            if (start + toInsert.length() <= rateInput.getText().toString().length()) {
                                rateInput.setSelection(start + toInsert.length());
                            } else {
                                rateInput.setSelection(rateInput.getText().toString().length());
                            }
                        }
                    } catch (Exception e) {}
                }
            });
            // Tooltips describe each memory button; interestDialogButton opens the set-memory
            // dialog and finalDialogButton the add-to-memory dialog.
            TooltipCompat.setTooltipText(interestDialogButton, getString(R.string.copy_to_memory));
            TooltipCompat.setTooltipText(finalDialogButton, getString(R.string.add_memory));
            TooltipCompat.setTooltipText(resetButton, getString(R.string.reset_memory));
            TooltipCompat.setTooltipText(insertButton, getString(R.string.insert));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // This save runs even on the shortcut-creation path; finish() in onCreate sends the
        // activity straight to onDestroy, skipping onStart and onResume.
        saveInputs();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // This is the app's own home item from the inflated menu; it adds a launcher shortcut
            // with the same 5 that returnShortcutResult uses.
            case R.id.home:
            adsHelper.addShortcut(getApplicationContext(), 5);
            return true;

            // Clearing leaves the frequency and the memory value untouched. Each setText reruns
            // recalculate, which fails on the empty fields and resets the stored results to null,
            // so sharing is refused until new input arrives.
            case R.id.clear:
                principalInput.setText("");
                rateInput.setText("");
                interestOutput.setText("");
                finalOutput.setText("");
                yearsInput.setText("");
                monthsInput.setText("");
                daysInput.setText("");
                principalInput.requestFocus();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // onPause, onStop and onDestroy all save the same fields, so whichever of them runs last
        // before the process goes away leaves the latest values stored.
        saveInputs();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // On returning to the activity, onRestart, onStart and onResume each restore in turn;
        // repeating the restore rewrites the same stored values, and each rewrite reruns
        // recalculate through the watchers.
        restoreInputs();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        restoreInputs();
        // On resume, the theme is re-applied only above API 23 (M); onCreate does it on
        // every version.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
        {
            adsHelper.setUp();
        }
        // resetAds runs on every resume whatever the API level; only setUp is limited by the
        // version check above.
        adsHelper.resetAds();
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
     * Recomputes both outputs from the current fields on every keystroke through the text watcher
     * and on every frequency change. Any unparsable or incomplete input ends the attempt silently
     * and clears the outputs, which are only filled when every step succeeds.
     */
    void recalculate() {
        try {
            // A new evaluator is made on each call, so no state from an earlier evaluation carries
            // over between keystrokes.
            ExpressionEvaluator eval = new ExpressionEvaluator();

            String strPrincipal = eval.evaluate(adsHelper.normalizeInput(principalInput.getText().toString()));
            String strRate = eval.evaluate(adsHelper.normalizeInput(rateInput.getText().toString()));
            // Duration is in fractional years: months count as twelfths and days as 365ths, so 1
            // year, 6 months and 73 days give 1 + 0.5 + 0.2 = 1.7. Grouping commas are dropped
            // first; an empty field makes parseDouble throw. The catch below swallows that and
            // clears both outputs and the values that sharing reads.
            double dTime =
                    Double.parseDouble( adsHelper.normalizeInput(yearsInput.getText().toString()) )
                    + (Double.parseDouble( adsHelper.normalizeInput(monthsInput.getText().toString()) )/12D )
                    + (Double.parseDouble( adsHelper.normalizeInput(daysInput.getText().toString()) )/365D );

            // toPlainNumber turns the evaluator's string result into text BigDecimal can parse; an
            // evaluation error or non-numeric text throws here and lands in the catch.
            principal = new BigDecimal(adsHelper.toPlainNumber(strPrincipal));
            rate = new BigDecimal(adsHelper.toPlainNumber(strRate));
            // new BigDecimal(double) keeps the exact binary value of dTime rather than its short
            // decimal form, and parseDouble below turns it back into that same double.
            time = new BigDecimal(dTime);

            principalValue = Double.parseDouble(principal.toString());
            rateValue = Double.parseDouble(rate.toString());
            timeValue = Double.parseDouble(time.toString());
            // periodsPerYear is null until the spinner has reported a selection, which makes this
            // line throw and clear the outputs.
            periodsValue = Double.parseDouble(periodsPerYear.toString());

            finalBalance = MoneyMath.compoundGrowth(principalValue, rateValue, timeValue, periodsValue);
            // Interest is the final balance minus the principal, computed to DECIMAL64 precision
            // (16 significant digits, half-even rounding) and then passed through
            // MoneyMath.normalize. Example: a final balance of 1102.5 on a principal of 1000 gives
            // 102.5.
            totalInterest = MoneyMath.normalize(finalBalance.subtract(principal, MathContext.DECIMAL64));
            interestOutput.setText(adsHelper.formatNumber(totalInterest.toString()));
            finalOutput.setText(adsHelper.formatNumber(finalBalance.toString()));
        } catch (Exception e) {
            // Nulling both results is what makes the share button refuse to share stale figures
            // after a failed recalculation.
            totalInterest = null;
            finalBalance = null;
            interestOutput.setText("");
            finalOutput.setText("");
        }
    }

    /**
     * Empty strings and position 0 (yearly) are the defaults for keys never saved. Once watchers
     * are attached, restoring the duration fields and the spinner reruns recalculate, which
     * replaces the restored output text with a fresh result or blanks.
     */
    void restoreInputs() {
        principalInput.setText(parameterPrefs.getString("ci_ePrinciple",""));
        rateInput.setText(parameterPrefs.getString("ci_eRateOfInterest",""));
        interestOutput.setText(parameterPrefs.getString("ci_eInterest",""));
        finalOutput.setText(parameterPrefs.getString("ci_eFinal",""));

        yearsInput.setText(parameterPrefs.getString("ci_etYears",""));
        monthsInput.setText(parameterPrefs.getString("ci_etMonths",""));
        daysInput.setText(parameterPrefs.getString("ci_etDays",""));

        frequencySpinner.setSelection(parameterPrefs.getInt("spinner_compoundFrequency", 0));

        // Selecting all of the principal text lets the next keystroke overwrite it.
        principalInput.setSelection(0,principalInput.getText().toString().length());
    }

    /**
     * The outputs are saved along with the inputs so the shown results come back even when
     * restoreInputs runs before any watcher exists. apply writes asynchronously, so the call
     * returns at once.
     */
    void saveInputs() {
        parameterEditor.putString("ci_ePrinciple",principalInput.getText().toString());
        parameterEditor.putString("ci_eRateOfInterest",rateInput.getText().toString());
        parameterEditor.putString("ci_eInterest",interestOutput.getText().toString());
        parameterEditor.putString("ci_eFinal",finalOutput.getText().toString());
        parameterEditor.putString("ci_etYears",yearsInput.getText().toString());
        parameterEditor.putString("ci_etMonths",monthsInput.getText().toString());
        parameterEditor.putString("ci_etDays",daysInput.getText().toString());
        parameterEditor.putInt("spinner_compoundFrequency", frequencySpinner.getSelectedItemPosition());
        parameterEditor.apply();
    }

    void returnShortcutResult() {
        // Uses the same 5 that the home menu item passes to addShortcut.
        Intent result = adsHelper.buildShortcutIntent(5);
        // This intent goes back to the launcher that started the activity with
        // ACTION_CREATE_SHORTCUT; onCreate finishes the activity right after this.
        setResult(RESULT_OK, result);
    }

    /**
     * Called only from initializeMobileAdsSdk, so it runs at most once per activity instance. It
     * uses a fresh AdsShortcutHelper rather than the shared adsHelper field, and both loading and
     * removing target the linearLayout_ci container.
     */
    void setupAds() {
        AdsShortcutHelper adShelper = new AdsShortcutHelper(this);
        // A banner is loaded only when isAdFreeExpired says so for the stored ad data; otherwise the
        // banner with the last loaded id is removed. adId is -1 until a load has returned one.
        if (adShelper.isAdFreeExpired(adDataPrefs, getString(R.string.date_format))) {

            adId = adShelper.loadAd(findViewById(R.id.linearLayout_ci), getString(R.string.banner_ci));
        }
        else {
            adShelper.removeAd(findViewById(R.id.linearLayout_ci), adId);
        }
    }
}
