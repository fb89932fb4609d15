/*
 * An Android screen that takes a cost and a margin percentage, evaluates each as an expression,
 * and shows the derived revenue and profit in two output fields. Every edit to either input runs
 * recalculate(), which also keeps the BigDecimal results in fields; the share button reads those
 * fields, so it reports the last recalculation rather than fresh arithmetic. Field text is saved
 * to one preferences file and restored from it across lifecycle callbacks. A second file holds a
 * memory value that dialogs can store into, add to, clear, or splice into the focused input. Ads
 * start only when consent allows, at most once per instance, and a shortcut-creation launch
 * returns a shortcut intent and finishes.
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
import androidx.appcompat.widget.TooltipCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.consent.FormResult;
import app.finance.ConsentHelper;
import app.finance.MoneyMath;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

public class Margin extends AppCompatActivity {

    /**
     * Tag for the consent and ad-initialization log lines; it is built from the class's simple
     * name, so renaming the class changes it.
     */
    private static final String LOG_TAG = Margin.class.getSimpleName() + ": Ads: ";

    // EditText for input parameters:
    EditText costField, marginField;

    // EditText for output of calculations
    EditText revenueField, profitField;

    // Buttons
    FloatingActionButton shareButton;
    /**
     * Each of these is bound once in onCreate; the help buttons come from the inflated help
     * layouts, not from the activity layout.
     */
    Button helpButton, helpHideButton, storeMemoryButton, addMemoryButton, insertMemoryButton, clearMemoryButton;
    ImageButton copyRevenueButton, copyProfitButton;
    /**
     * parameterPrefs holds the four field texts under "margin_" keys, memoryPrefs is passed to
     * every memory call on the helper, and adDataPrefs feeds the ad-free expiry check.
     */
    SharedPreferences parameterPrefs, memoryPrefs, adDataPrefs;
    /**
     * Editors are taken once in onCreate and reused; parameterPrefsEditor is applied in
     * saveInputs, and adDataPrefsEditor is committed synchronously in onPause, onStop, onDestroy
     * and onRestart.
     */
    SharedPreferences.Editor parameterPrefsEditor, memoryPrefsEditor, adDataPrefsEditor;
    LinearLayout helpContainer;
    /**
     * Replaced on every copy click with a new plain-text clip of the field's displayed text.
     */
    ClipData clipData;
    ClipboardManager clipboardManager;

    // date format built from the resource pattern
    SimpleDateFormat dateFormat;

    // Objects for floating point or big number
    BigDecimal costValue,  marginValue, revenueValue, profitValue;

    // Calculation helper class
    AdsShortcutHelper calculator = new AdsShortcutHelper(this);

    /**
     * Stays -1 until loadAd returns a value; showBannerAd passes it to removeAd when the ad-free
     * period has not expired.
     */
    int bannerState = -1;

    private ConsentHelper consentInformation;
    /**
     * Lets both the immediate check in onCreate and the consent callback call initializeMobileAds
     * while its body runs only once per activity instance.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);


    /**
     * getAndSet atomically sets the flag and returns its old value, so only the first caller sees
     * false and goes on to initialize ads and show the banner; every later call logs and returns.
     */
    private void initializeMobileAds() {

        if (adsInitialized.getAndSet(true)) {
            Log.i(LOG_TAG, "initializeMobileAdsSdk: isMobileAdsInitializeCalled");
            return;
        }
        calculator.initializeAds();
        showBannerAd();
    }

    /**
     * Callback for requestConsent. An error is logged but does not stop the flow, so ads still
     * start if canRequestAds is true, for example when consent was already stored.
     */
    private void onConsentResult(FormResult formError) {
        if (formError != null)
            Log.w(LOG_TAG, String.format(
                    "UMP Consent Gathering failed with Error %s: %s",
                    formError.getCode(), formError.getMessage()));
        Log.i(LOG_TAG, "onCreate: UMP Consent gathered");
        // Consent has been gathered.
        if (consentInformation.canRequestAds()) {
            initializeMobileAds();
        }
    }

    /**
     * Order matters here: preferences are opened before restoreInputs reads parameterPrefs, and
     * restoreInputs runs before the text watchers are attached, so that first restore does not
     * trigger recalculate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_margin);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // onResume calls setUp again above API 23, and onResume always follows onCreate, so on
        // those versions setUp runs twice on first launch.
        calculator.setUp();
        calculator.resetAds();

        // Get references to SharedPreferences instance:
        memoryPrefs = getSharedPreferences("s_memory", MODE_PRIVATE);
        memoryPrefsEditor = memoryPrefs.edit();

        parameterPrefs = getSharedPreferences("qp_parameter_prefs", MODE_PRIVATE);
        parameterPrefsEditor = parameterPrefs.edit();

        adDataPrefs = getSharedPreferences("qp_ad_data", MODE_PRIVATE);
        adDataPrefsEditor = adDataPrefs.edit();

        dateFormat = new SimpleDateFormat(getString(R.string.pattern_for_date_calc));

        // Consent information instance
        consentInformation = ConsentHelper.getInstance(getApplicationContext());
        // The consent result may arrive later through the callback. The check just below starts
        // ads at once when consent already allows it, and adsInitialized stops a second start if
        // the callback then allows it as well.
        consentInformation.requestConsent(this, (formError)
                -> onConsentResult(formError));
        if (consentInformation.canRequestAds())
            initializeMobileAds();

        // Initialize edit text from layout
        costField = findViewById(R.id.eCost);
        marginField = findViewById(R.id.eMargin);
        revenueField = findViewById(R.id.eRevenue);
        profitField = findViewById(R.id.eProfit);

        copyRevenueButton = findViewById(R.id.bCopyRevenue);
        copyProfitButton = findViewById(R.id.bCopyProfit);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // Initialize button from layout
        storeMemoryButton = findViewById(R.id.bMargin);
        // Field names and layout ids differ: store is bound to bMargin, add to bRevenue, clear to
        // bRecall and insert to bInsert. The listeners below follow the field names.
        addMemoryButton = findViewById(R.id.bRevenue);
        clearMemoryButton = findViewById(R.id.bRecall);
        insertMemoryButton = findViewById(R.id.bInsert);

        // restore edit text if any
        restoreInputs();

        // Add custom helpView in scrollView from another layout file
        helpContainer = findViewById(R.id.helpLayout);

        // Each help layout is inflated with a null parent, so both views stay detached until one
        // is added to helpContainer.
        LayoutInflater layoutInflater1 = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater layoutInflater2 = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View helpCollapsedView = layoutInflater1.inflate(R.layout.margin_collapsed_help,null);
        final View helpExpandedView = layoutInflater2.inflate(R.layout.margin_expanded_help,null);

        // The collapsed help shows first; the two help buttons swap it with the expanded view.
        helpContainer.addView(helpCollapsedView);

        helpButton = helpCollapsedView.findViewById(R.id.bHelpE);
        helpHideButton = helpExpandedView.findViewById(R.id.bHelpNE);

        // If launched to create a shortcut, return the shortcut intent and finish
        if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
            // finishWithShortcut only sets the result to RESULT_OK with an intent built for mode
            // 4, the same mode the menu passes to addShortcut. The return skips all listener
            // setup, since the activity is finishing.
            finishWithShortcut();
            finish();
            return;
        }

        /*This is for displaying help*/
        try {
            // The try catches only failures while registering, such as a help button missing from
            // the inflated layout; exceptions thrown inside the click itself are not caught here.
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // remove all views and add expanded help view
                    helpContainer.removeAllViews();
                    // The container is emptied first, because a view can have only one parent and
                    // the collapsed view must not stay beside the expanded one.
                    helpContainer.addView(helpExpandedView);
                    TextView helpTextView = helpExpandedView.findViewById(R.id.helpLabel);
                    helpTextView.setText(R.string.margin_expanded_help_text);

                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "Cannot add help " + e, Toast.LENGTH_SHORT).show();
        }

        /*This is for removing help */
        try {
            helpHideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While shown, the expanded view's parent is helpContainer, so removing it and
                    // re-adding the collapsed view restores the starting state.
                    LinearLayout linearLayout = (LinearLayout) helpExpandedView.getParent();

                    // Remove expended help layout
                    linearLayout.removeView(helpExpandedView);

                    helpContainer.addView(helpCollapsedView);
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "Cannot remove help " + e, Toast.LENGTH_SHORT).show();
        }

        shareButton = findViewById(R.id.bShare);

        // Cost and margin are re-evaluated from the field text, because the value fields may be
        // stale. normalizeInput, the same call used on focus gain, turns the displayed text back
        // into the unformatted form before evaluation.
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // use this to evaluate expression
                    ExpressionEvaluator evaluator = new ExpressionEvaluator();

                    // evaluate input expression
                    String costResult = evaluator.evaluate(calculator.normalizeInput(costField.getText().toString()));
                    String marginResult = evaluator.evaluate(calculator.normalizeInput(marginField.getText().toString()));

                    //convert to plain number
                    costValue = new BigDecimal(calculator.toPlainNumber(costResult));
                    marginValue = new BigDecimal(calculator.toPlainNumber(marginResult));

                    // format values for display
                    String formattedCost = calculator.formatNumber(costValue.toString());
                    String formattedMargin = calculator.formatNumber(marginValue.toString());
                    // Revenue and profit are not recomputed here. They are the values left by the
                    // last recalculate(). If none has run, or it rejected the margin, they are null,
                    // and the exception falls through to the toast below.
                    String formattedRevenue = calculator.formatNumber(revenueValue.toString());
                    String formattedProfit = calculator.formatNumber(profitValue.toString());

                    // Append with text
                    String mailText = "Cost : " + formattedCost
                            + "\n"
                            + "Margin(%) : " + formattedMargin + " %"
                            + "\n"
                            + "Revenue : " + formattedRevenue
                            + "\n"
                            + "Profit : " + formattedProfit
                            + "\n"
                            + "\n"
                            + "Calculated using " + getString(R.string.app_name)
                            + "\n"
                            + getString(R.string.market_link_placeholder);

                    // Plain-text ACTION_SEND through a chooser, so the user picks the receiving
                    // app.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, mailText);
                    startActivity(Intent.createChooser(sendIntent, "Share via..."));

                } catch (Exception e) {
                    // Any failure above, such as text that does not evaluate, a toPlainNumber
                    // result BigDecimal rejects, or a null revenue or profit, ends in this single
                    // toast.
                    Toast.makeText(getBaseContext(), "Please complete calculation :)", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Add long click listener to share button
        shareButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(Margin.this, "Send Calculations...", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // Add listener to edittext. Listen for changes to update calculations dynamically.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This fires on every change, including setText from the focus listeners,
                // restoreInputs, the clear menu and memory insert, so each of these recomputes the
                // outputs.
                recalculate();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // add listener for input edit text
        costField.addTextChangedListener(textWatcher);
        marginField.addTextChangedListener(textWatcher);

        // On gaining focus the field shows its unformatted text, all selected for overtyping, and
        // on losing focus it shows formatted text. Both setText calls fire the watcher, so
        // recalculate runs on each focus change. Exceptions are ignored, so the field keeps its
        // current text.
        costField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if (hasFocus) {
                        // If there is text, put it into edit text in unformatted format
                        costField.setText(calculator.normalizeInput(costField.getText().toString()));
                        // Ok, ready
                        costField.selectAll();
                    } else {
                        // user finish, replace the formatted
                        costField.setText(calculator.formatInput(costField.getText().toString()));
                    }
                } catch (Exception e) {
                }
            }
        });

        // Same focus behaviour as the cost field, applied to the margin field.
        marginField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if (hasFocus) {
                        marginField.setText(calculator.normalizeInput(marginField.getText().toString()));
                        marginField.selectAll();
                    } else {
                        // user finished, replace by the formatted
                        marginField.setText(calculator.formatInput(marginField.getText().toString()));
                    }
                } catch (Exception e) {
                }
            }
        });

        // Copies the displayed, formatted text, including "Error" if that is what the field shows.
        copyRevenueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String copiedText = revenueField.getText().toString();
                clipData = ClipData.newPlainText("Result",copiedText);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(Margin.this,copiedText +" "+getString(R.string.str_copied_to_clipboard), Toast.LENGTH_SHORT).show();
            }
        });

        // Returning true consumes the long press, so only the hint toast appears and the click
        // action does not run.
        copyRevenueButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(Margin.this, getString(R.string.str_copy_result), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        copyProfitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String copiedText = profitField.getText().toString();
                clipData = ClipData.newPlainText("Result", copiedText);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(Margin.this,copiedText +" "+getString(R.string.str_copied_to_clipboard), Toast.LENGTH_SHORT).show();
            }
        });

        copyProfitButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(Margin.this, getString(R.string.str_copy_result), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // Show what is in memory on screen, but it's just text.
        insertMemoryButton.setText(calculator.formatNumber(calculator.getMemory(memoryPrefs)));

        // Both output fields are parsed back through toPlainNumber into BigDecimal. If either text
        // does not yield a number, for example "Error" or empty text, the constructor throws and
        // the toast replaces the dialog.
        storeMemoryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    String[] singleChoiceItems = {new BigDecimal(calculator.toPlainNumber(revenueField.getText().toString())).toString(),
                            new BigDecimal(calculator.toPlainNumber(profitField.getText().toString())).toString()};
                    for (int i = 0; i < singleChoiceItems.length; i++) singleChoiceItems[i] = calculator.formatNumber(singleChoiceItems[i]);
                    // Index 3 matches neither entry, which are 0 and 1.
                    int itemSelected = 3;
                    // Build list from Strings
                    new AlertDialog.Builder(Margin.this).setIcon(R.drawable.qp_icon).setTitle(R.string.dialogTitleForMargin).setSingleChoiceItems(singleChoiceItems,
                            itemSelected, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int selectedIndex) {
                                    // Index 0 is revenue and 1 is profit. The value is read again
                                    // from the field at click time, not from the dialog's strings.
                                    // The helper's returned memory string is shown formatted on
                                    // the insert button.
                                    switch (selectedIndex) {

                                        // In case of Revenue
                                        case 0:
                                            {
                                                String output = calculator.storeInMemory(memoryPrefs, new BigDecimal(calculator.toPlainNumber(revenueField.getText().toString())));
                                                insertMemoryButton.setText(calculator.formatNumber(output));
                                            }
                                            break;

                                            // In case of Profit
                                        case 1: // profit
                                            String output = calculator.storeInMemory(memoryPrefs, new BigDecimal(calculator.toPlainNumber(profitField.getText().toString())));
                                            insertMemoryButton.setText(calculator.formatNumber(output));
                                            break;

                                        default:
                                            break;
                                    }
                                    // Dismissing after any choice makes one tap complete the
                                    // action.
                                    dialog.dismiss();
                                }
                            }).show();

                } catch (Exception e) {
                    Toast.makeText(Margin.this, "Please complete the calculation!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same dialog flow as store, but the chosen value goes through addToMemory instead of
        // storeInMemory.
        addMemoryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {
                    String[] singleChoiceItems = {new BigDecimal(calculator.toPlainNumber(revenueField.getText().toString())).toString(),
                            new BigDecimal(calculator.toPlainNumber(profitField.getText().toString())).toString()};
                    for (int i = 0; i < singleChoiceItems.length; i++) singleChoiceItems[i] = calculator.formatNumber(singleChoiceItems[i]);
                    int itemSelected = 3;
                    // Build list from Strings
                    new AlertDialog.Builder(Margin.this).setIcon(R.drawable.qp_icon).setTitle(R.string.dialogTitleForRevenue).setSingleChoiceItems(singleChoiceItems,
                            itemSelected, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int selectedIndex) {
                                    switch (selectedIndex) {
                                        // In case of Revenue
                                        case 0:
                                            {
                                                String output = calculator.addToMemory(memoryPrefs, new BigDecimal(calculator.toPlainNumber(revenueField.getText().toString())));
                                                insertMemoryButton.setText(calculator.formatNumber(output));
                                            }
                                            break;

                                            // In case of Profit
                                        case 1: // profit
                                            String output = calculator.addToMemory(memoryPrefs, new BigDecimal(calculator.toPlainNumber(profitField.getText().toString())));
                                            insertMemoryButton.setText(calculator.formatNumber(output));
                                            break;

                                        default:
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            }).show();

                } catch (Exception e) {
                    Toast.makeText(Margin.this, "Please complete the calculation!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The helper's returned memory string is shown formatted on the insert button, keeping the
        // button label in step with the stored memory.
        clearMemoryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    // Ask for confirmation before clearing memory
                    new AlertDialog.Builder(Margin.this).setIcon(R.drawable.qp_icon).setTitle(getString(R.string.recall_memory_msg)).setPositiveButton(getString(R.string.str_yes_button_txt),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Memory is cleared only after Yes. No just closes the
                                    // dialog.
                                    String output = calculator.clearMemory(memoryPrefs);
                                    insertMemoryButton.setText(calculator.formatNumber(output));
                                }
                            }).setNegativeButton(getString(R.string.str_no_button_txt), null).show();

                } catch (Exception e) {
                    Toast.makeText(Margin.this, "Something went wrong :-(", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Only the focused input is edited; if neither cost nor margin has focus, the click does
        // nothing. Any exception is ignored.
        insertMemoryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (costField.isFocused()) {
                        // With no selection, start equals end, so nothing is removed and the raw
                        // memory text is inserted at the cursor: "12|34" with memory "5" becomes
                        // "12534". setText fires the watcher, so results update at once.
                        int posStart = costField.getSelectionStart();
                        int posEnd = costField.getSelectionEnd();
                        String temp = costField.getText().toString();
                        String temp1 = temp.substring(0, posStart);
                        String temp2 = temp.substring(posEnd, temp.length());
                        String temp3 = calculator.getMemory(memoryPrefs);
                        String appendedText = temp1 + temp3 + temp2;

                        costField.setText(appendedText);
                        // The cursor goes right after the inserted text, clamped to the end to keep
                        // setSelection in range. For "1234" with 1..3 selected and memory "9", the
                        // text is "194" and the cursor goes to 2.
                        if (temp3.length() + posStart <= costField.getText().toString().length())
                            costField.setSelection(posStart+temp3.length());
                        else
                            costField.setSelection(costField.getText().toString().length());
                    } else if (marginField.isFocused()) {
                        // Same splice-and-cursor logic as the cost branch, applied to the margin
                        // field.
                        int posStart = marginField.getSelectionStart();
                        int posEnd = marginField.getSelectionEnd();
                        String temp = marginField.getText().toString();
                        String temp1 = temp.substring(0, posStart);
                        String temp2 = temp.substring(posEnd, temp.length());

                        String temp3 = calculator.getMemory(memoryPrefs);
                        String appendedText = temp1 + temp3 + temp2;

                        marginField.setText(appendedText);
                        if (temp3.length() + posStart <= marginField.getText().toString().length())
                            marginField.setSelection(posStart+temp3.length());
                        else
                            marginField.setSelection(marginField.getText().toString().length());
                    }
                } catch (Exception e) {
                }

            }
        });

        // Show tooltip
        TooltipCompat.setTooltipText(storeMemoryButton, getString(R.string.margin_tooltip));
        TooltipCompat.setTooltipText(addMemoryButton, getString(R.string.revenue_tooltip));
        TooltipCompat.setTooltipText(clearMemoryButton, getString(R.string.recall_mem_tooltip));
        TooltipCompat.setTooltipText(insertMemoryButton, getString(R.string.insert_mem_tooltip));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_generic, menu);
        return true;
    }

    /**
     * Inputs are saved through the asynchronous apply, while the ad data editor is committed
     * synchronously before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        saveInputs();
        adDataPrefsEditor.commit();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Mode 4 is the same value used when a shortcut-creation launch builds its result
            // intent.
            case R.id.addShortcutMenu:
                // Get new intent for selected mode
                calculator.addShortcut(getApplicationContext(), 4);
                return true;

            // Clearing cost and margin fires the watcher, whose recalculate may write values into
            // the outputs. The outputs are cleared last so those values are overwritten.
            case R.id.clearButtonMenu:
                costField.setText("");
                marginField.setText("");
                revenueField.setText("");
                profitField.setText("");

                // Focusing the cost field runs its focus listener, which normalizes and selects
                // the now empty text.
                costField.requestFocus();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Saved before super.onPause so field text survives if the process is killed while paused.
     */
    @Override
    protected void onPause() {
        // save edit text
        saveInputs();
        adDataPrefsEditor.commit();

        super.onPause();
    }

    /**
     * onRestart is followed by onStart and onResume, and each calls restoreInputs, so a restart
     * restores the fields three times; every restore fires the watchers.
     */
    @Override
    protected void onRestart() {
        // restore edit text
        restoreInputs();
        adDataPrefsEditor.commit();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        restoreInputs();

        // setUp runs here only above API level 23, while onCreate calls it on every version.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            calculator.setUp();
        calculator.resetAds();
        super.onResume();
    }

    /**
     * Restoring here runs after the watchers are attached, unlike the restore in onCreate.
     */
    @Override
    protected void onStart() {
        // restore edit text
        restoreInputs();

        super.onStart();
    }

    /**
     * Same save as onPause and onDestroy, so the latest text is stored whichever callback runs
     * last.
     */
    @Override
    protected void onStop() {
        saveInputs();
        adDataPrefsEditor.commit();
        super.onStop();
    }

    /**
     * Evaluates both inputs, rejects margins of 100 or more, then gets revenue from
     * MoneyMath.priceFromMargin and profit as revenue minus cost. Results go both to the output
     * fields and to revenueValue and profitValue for sharing. On any exception, such as an input
     * the evaluator or BigDecimal rejects, both become zero.
     */
    void recalculate() {
        try {
            // use this to evaluate expression
            ExpressionEvaluator evaluator = new ExpressionEvaluator();

            // evaluate input expression
            String costResult = evaluator.evaluate(calculator.normalizeInput(costField.getText().toString()));
            String marginResult = evaluator.evaluate(calculator.normalizeInput(marginField.getText().toString()));

            //convert to plain number
            costValue = new BigDecimal(calculator.toPlainNumber(costResult));
            marginValue = new BigDecimal(calculator.toPlainNumber(marginResult));

            // margin shall be less than 100
            boolean isMarginLessThanHundred = (marginValue.compareTo(new BigDecimal("100")) < 0);

            // On this path revenueValue and profitValue are cleared, so sharing asks for a
            // complete calculation instead of pairing these inputs with earlier results.
            if (!isMarginLessThanHundred) {
                // compareTo ignores scale, so "100" and "100.00" both reach this branch, while
                // "99.99" and any negative margin pass the check.
                Toast.makeText(this, "Margin percentage should less than 100." , Toast.LENGTH_SHORT).show();
                revenueField.setText("Error");
                profitField.setText("Error");
                revenueValue = null;
                profitValue = null;
            } else {
                // calculate
                revenueValue = MoneyMath.priceFromMargin(costValue, marginValue);
                // UNLIMITED precision makes the subtraction exact: 12.5 minus 10 gives 2.5 with no
                // rounding.
                profitValue = revenueValue.subtract(costValue, MathContext.UNLIMITED);

                // Cast to text, and manipulation
                revenueField.setText(calculator.formatNumber(revenueValue.toString()));
                profitField.setText(calculator.formatNumber(profitValue.toString()));
            }

        } catch (Exception exc) {
            // This path shows formatted zeros rather than "Error", and the value fields become
            // zero rather than null.
            revenueField.setText(calculator.formatNumber("0"));
            profitField.setText(calculator.formatNumber("0"));

            revenueValue = new BigDecimal("0");
            profitValue = new BigDecimal("0");
        }
    }

    // Restore input values onStart, onResume
    void restoreInputs() {
        // Missing keys default to empty text. Setting cost and then margin fires the watcher when
        // it is attached, but the saved revenue and profit text set afterwards overwrites whatever
        // those recalculations wrote.
        costField.setText(parameterPrefs.getString("margin_eCost", ""));
        marginField.setText(parameterPrefs.getString("margin_eMargin", ""));
        revenueField.setText(parameterPrefs.getString("margin_eRevenue", ""));
        profitField.setText(parameterPrefs.getString("margin_eProfit", ""));

        // select all text
        costField.setSelection(0, costField.getText().toString().length());
    }

    // Save input values onPause, onDestroy and onStop.
    void saveInputs() {
        // Stores the displayed text as is, so formatted numbers and "Error" are saved and later
        // restored verbatim.
        parameterPrefsEditor.putString("margin_eCost", costField.getText().toString());
        parameterPrefsEditor.putString("margin_eMargin", marginField.getText().toString());
        parameterPrefsEditor.putString("margin_eRevenue", revenueField.getText().toString());
        parameterPrefsEditor.putString("margin_eProfit", profitField.getText().toString());

        parameterPrefsEditor.apply();
    }

    /* Internal method to finish after building shortcut */
    void finishWithShortcut() {
        // The activity itself does not finish here; the caller calls finish next.
        setResult(RESULT_OK, calculator.buildShortcutIntent(4));
    }

    // Show banner ad
    void showBannerAd() {
        // A new ad loads only when the stored ad-free period has expired. Otherwise the banner is
        // removed using bannerState, which is still -1 if no ad was loaded in this instance.
        if (calculator.isAdFreeExpired(adDataPrefs, getString(R.string.pattern_for_date_calc)))
            bannerState = calculator.loadAd(findViewById(R.id.bannerAd), getString(R.string.banner_ad_unit_id));
        else
            calculator.removeAd(findViewById(R.id.bannerAd), bannerState);
    }
}
