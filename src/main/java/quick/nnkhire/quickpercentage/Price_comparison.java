/*
 * Compares a smaller and a bigger package of the same product by price per item and shows what
 * buying the bigger one saves. One TextWatcher on the four input fields calls recalculate on every
 * change. recalculate evaluates each field as an expression, divides price by quantity and writes
 * five results to output fields. It also keeps those results in BigDecimal fields that the share
 * button reads. The outputs can be stored in, or added to, a persisted memory value, which the
 * recall button inserts into the focused input. All nine fields are saved to preferences on pause,
 * stop and destroy and restored on start, restart and resume, while ads start at most once, after
 * consent allows it.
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

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

public class Price_comparison extends AppCompatActivity {

    /**
     * Prefix for the log lines written by the consent and ad start-up code.
     */
    private static final String logTag = Price_comparison.class.getSimpleName() + ": Ads: ";

    /**
     * helper is built with this activity when the field is initialized, so it exists before
     * onCreate runs. Every normalize, format, memory, shortcut and ad call in this class goes
     * through it.
     */
    AdsShortcutHelper helper = new AdsShortcutHelper(this);; EditText priceSmallInput; EditText priceBigInput; EditText quantitySmallInput; EditText quantityBigInput;
    EditText ppiSmallOutput; EditText ppiBigOutput;

    EditText smallTotalOutput; EditText totalSavingsOutput; EditText savingsPerItemOutput;

    FloatingActionButton shareFab; Button helpShowButton; Button helpHideButton;
    Button memoryStoreButton; Button memoryAddButton; Button clearMemoryButton; Button memoryRecallButton;

     LinearLayout helpContainer;
     ImageButton copyPpiSmallButton; ImageButton copyPpiBigButton; ImageButton copySmallTotalButton;
     ImageButton copyTotalSavingsButton; ImageButton copySavingsPerItemButton;

    /**
     * Operands and results of the most recent recalculate. The share handler reads ppiSmall,
     * ppiBig, smallTotal, savingsPerItem and totalSavings from here rather than from the output
     * text, so they must stay in step with what recalculate last produced. bigTotal is only used
     * inside recalculate.
     */
    BigDecimal priceSmall; BigDecimal priceBig; BigDecimal quantitySmall; BigDecimal quantityBig;
    BigDecimal ppiSmall; BigDecimal ppiBig; BigDecimal smallTotal; BigDecimal bigTotal;
    BigDecimal totalSavings; BigDecimal savingsPerItem;

    /**
     * Three preference files. memoryPrefs backs the recall button's value, parameterPrefs holds
     * the saved text of the nine fields, and adPrefs is read by updateBanner. Each editor is
     * created once in onCreate and reused for the life of the activity.
     */
    SharedPreferences memoryPrefs; SharedPreferences.Editor memoryEditor;
    SharedPreferences parameterPrefs; SharedPreferences.Editor parameterEditor;
    SharedPreferences adPrefs; SharedPreferences.Editor adEditor;

    SimpleDateFormat dateFormat;
    // Copy - get clipboard manager
    ClipboardManager clipboardManager; ClipData clipData;
    /**
     * Shared instance obtained from the application context in onCreate, used both to request
     * consent and to ask whether ads may be requested.
     */
    private ConsentHelper consentInfo;
    /**
     * Holds -1 until helper.loadAd returns an id. updateBanner passes whatever is here to
     * removeAd, so it is still -1 if no banner was loaded in this activity instance.
     */
    int bannerId = -1;
    /**
     * Needed because initializeAds can be reached from two paths: directly in onCreate when
     * consent is already settled, and later from the consent callback.
     */
    private final AtomicBoolean adsInitRequested = new AtomicBoolean(false);

    /**
     * getAndSet flips the flag and returns its old value in one atomic step. Only the first caller
     * gets false and goes on to start the ad code and update the banner; every later call just
     * logs and returns.
     */
    private void initializeAds() {
        if (adsInitRequested.getAndSet(true)) {
            Log.i(logTag, "initializeMobileAdsSdk: isMobileAdsInitializeCalled");
            return;
        }
        helper.initializeAds();
        updateBanner();
    }

    /**
     * Callback passed to requestConsent. A non-null FormResult carries an error code and message,
     * which are only logged as a warning. The method still checks canRequestAds afterwards, so ads
     * can start on consent given earlier even when this round of gathering failed.
     */
    private void onConsentResult(FormResult formResult) {
        if (formResult != null) {
            Log.w(logTag, String.format("UMP Consent Gathering failed with Error %s: %s", formResult.getCode(), formResult.getMessage()));
        }
        Log.i(logTag, "onCreate: UMP Consent gathered");
        if (consentInfo.canRequestAds()) {
            // Attempt to initialize the Mobile Ads SDK.
            initializeAds();
        }
    }

    /**
     * The order of steps matters here. The layout must be set before any findViewById. The
     * preferences must exist before restoreInputs. The nine fields must be found before
     * restoreInputs runs. The listeners are attached only after the restore, so filling the fields
     * at start-up does not run recalculate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.price_comparison_layout);

        Toolbar toolbar = findViewById(R.id.price_comparison_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        helper.setUp();
        helper.resetAds();
        // The preference file names and the keys used in saveInputs and restoreInputs are storage
        // identifiers. Renaming one makes existing saved values unreachable.
        memoryPrefs = getSharedPreferences("s_memory", MODE_PRIVATE); memoryEditor = memoryPrefs.edit();
        parameterPrefs = getSharedPreferences("qp_parameter_prefs", MODE_PRIVATE); parameterEditor = parameterPrefs.edit();
        adPrefs = getSharedPreferences("qp_ad_data", MODE_PRIVATE); adEditor = adPrefs.edit();
        dateFormat = new SimpleDateFormat(getString(R.string.date_format));
        // Consent is requested asynchronously with onConsentResult as the callback. The direct
        // check just below covers consent that was already settled, and adsInitRequested keeps the
        // two paths from starting ads twice.
        consentInfo = ConsentHelper.getInstance(this.getApplicationContext());
        consentInfo.requestConsent(this, this::onConsentResult);

        // Initialize ads right away if consent already allows it
        if (consentInfo.canRequestAds()) {
            initializeAds();
        }

        priceSmallInput = findViewById(R.id.smallPriceInput); priceBigInput = findViewById(R.id.bigPriceInput);
        quantitySmallInput = findViewById(R.id.smallQuantityInput); quantityBigInput = findViewById(R.id.bigQuantityInput);
        ppiSmallOutput = findViewById(R.id.priceSmallInOutput);
        ppiBigOutput = findViewById(R.id.priceBigInOutput);

        smallTotalOutput = findViewById(R.id.totalPriceOutput);
        totalSavingsOutput = findViewById(R.id.totalSavingsOutput);
        savingsPerItemOutput = findViewById(R.id.savingsPerItemOutput);

        copyPpiSmallButton = findViewById(R.id.ppiSmallCopyButton); copyPpiBigButton = findViewById(R.id.ppiBigCopyButton);
        copySmallTotalButton = findViewById(R.id.totalPriceCopyButton); copyTotalSavingsButton = findViewById(R.id.totalSavingsCopyButton);
        copySavingsPerItemButton = findViewById(R.id.savingsPerItemCopyButton);
        // One clipboard manager, fetched once, is shared by all five copy buttons.
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        memoryStoreButton = findViewById(R.id.storeParameter);
        memoryAddButton = findViewById(R.id.sendParameter);
        clearMemoryButton = findViewById(R.id.clearMemory);
        memoryRecallButton = findViewById(R.id.recallParameter);
        // Runs before the TextWatcher is attached further down. Setting the four inputs here
        // therefore fires no recalculate, and the five outputs show exactly the text that was
        // saved.
        restoreInputs();


        helpContainer = findViewById(R.id.helpContainer);
        // Two separate views are inflated with no parent so they can be swapped in and out of
        // helpContainer later. The help_button row is added now; the help_text view is kept aside
        // until the show button is pressed.
        final LayoutInflater layoutInflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addView = layoutInflater.inflate(R.layout.help_button, null);
        final LayoutInflater layoutInflater2 = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View helpTextView = layoutInflater2.inflate(R.layout.help_text, null);
        helpContainer.addView(addView);


        // Each button is looked up inside its own inflated view rather than in the activity
        // layout. The help text view is not attached to the window at this point, so findViewById
        // on the activity would not reach its button.
        helpShowButton = addView.findViewById(R.id.helpButton); helpHideButton = helpTextView.findViewById(R.id.hideHelpButton);

        // App Shortcuts
        if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
            // When the activity is launched only to create a launcher shortcut, it returns the
            // shortcut intent as its result and finishes before any listener is attached. The
            // consent request and restoreInputs above have already run by then.
            setShortcutResult();
            finish();
            return;
        }

        // Add help text on click of show help button in layout
        try {
            // Clears the container, which removes the help button row, then adds the help text
            // view and sets its title to the help string. The try only guards registering the
            // listener; an exception inside the click itself is not caught here.
            helpShowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helpContainer.removeAllViews();
                    helpContainer.addView(helpTextView);
                    TextView helpTitle = helpTextView.findViewById(R.id.helpTextTitle);
                    helpTitle.setText(R.string.price_comparison_help_text);
                }
            });
        }
        catch (Exception e) {
            Toast.makeText(this, "Cannot add help " + e, Toast.LENGTH_SHORT).show();
        }

        // Remove help text on click of hide help button in layout
        try {
            // Detaches the help text from whatever parent holds it and puts the help button row
            // back, which reverses the show handler.
            helpHideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LinearLayout) helpTextView.getParent()).removeView(helpTextView);
                    helpContainer.addView(addView);
                }
            });
        }
        catch (Exception e) {
            Toast.makeText(this, "Cannot remove help " + e, Toast.LENGTH_SHORT).show();
        }

        // Share the calculation as text on click of the fab
        shareFab = findViewById(R.id.fab);
        // Builds a plain-text summary of both packages and the conclusion, then opens a chooser so
        // the user picks the app. Any failure to evaluate an input or to parse the result, as well
        // as the null fields described below, ends in the same toast.
        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A new evaluator is made for each click. Each input goes through
                    // normalizeInput, then evaluate, then toPlainNumber before BigDecimal parses
                    // it, which is the same chain that recalculate uses.
                    ExpressionEvaluator eval = new ExpressionEvaluator();
                    final String cleanPriceSmallInput = eval.evaluate(helper.normalizeInput(priceSmallInput.getText().toString()));
                    final String cleanQuantitySmallInput = eval.evaluate(helper.normalizeInput(quantitySmallInput.getText().toString()));
                    final String cleanPriceBigInput = eval.evaluate(helper.normalizeInput(priceBigInput.getText().toString()));
                    final String cleanQuantityBigInput = eval.evaluate(helper.normalizeInput(quantityBigInput.getText().toString()));
                    // Prices and quantities are re-read from the current text, but ppiSmall,
                    // ppiBig, smallTotal, savingsPerItem and totalSavings come from the last
                    // recalculate. If it failed or never ran, some are null, the concatenation
                    // throws, and the toast is shown.
                    priceSmall = new BigDecimal(helper.toPlainNumber(cleanPriceSmallInput));
                    quantitySmall = new BigDecimal(helper.toPlainNumber(cleanQuantitySmallInput));
                    priceBig = new BigDecimal(helper.toPlainNumber(cleanPriceBigInput));
                    quantityBig = new BigDecimal(helper.toPlainNumber(cleanQuantityBigInput));

                    String messageForWhatsApp = "*Smaller Package*" + "\n"
                            + "Price : " + helper.formatNumber(priceSmall.toString())
                            + "\n" + "Quantity : " + helper.formatNumber(quantitySmall.toString())
                            + "\n" + "Price per item : " + helper.formatNumber(ppiSmall.toString()) + "\n"
                            + "*Bigger Package*" + "\n"
                            + "Price : " + helper.formatNumber(priceBig.toString())
                            + "\n" + "Quantity : " + helper.formatNumber(quantityBig.toString())
                            + "\n" + "Price per item : " + helper.formatNumber(ppiBig.toString()) + "\n"
                            + "*Conclusion*" + "\n"
                            + "Cost (if you buy smaller package) of " + helper.formatNumber(quantityBig.toString())
                            + " items : " + helper.formatNumber(smallTotal.toString())
                            + "\n" + "Savings per item (if you buy bigger package) : "
                            + helper.formatNumber(savingsPerItem.toString()) + "\n" +
                            "You save (if you buy bigger package) : " + helper.formatNumber(totalSavings.toString())
                            + "\n\n" + "Calculated using " + getString(R.string.app_name) + "\n" + getString(R.string.app_link); // Generate message
                    // ACTION_SEND with a text/plain type and the message in EXTRA_TEXT lets any
                    // app that accepts shared text receive it; createChooser makes the system show
                    // the picker every time.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, messageForWhatsApp);
                    startActivity(Intent.createChooser(sendIntent, "Share via..."));

                }
                catch (Exception e) {
                    // Warn the user if the share message cannot be generated
                    Toast.makeText(getBaseContext(), "Please complete calculation :)", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Show long-click message for shareFab
        shareFab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(Price_comparison.this, "Send Calculations...", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // One watcher instance serves all four inputs. It recalculates on every change, including
        // each setText made by the focus handlers, restoreInputs, the recall button and the clear
        // menu item.
        TextWatcher ppi_watcher = new TextWatcher() {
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

        priceSmallInput.addTextChangedListener(ppi_watcher); quantitySmallInput.addTextChangedListener(ppi_watcher);
        priceBigInput.addTextChangedListener(ppi_watcher); quantityBigInput.addTextChangedListener(ppi_watcher);
        // On gaining focus, the field's text is replaced by its normalized form and fully
        // selected, so new typing overwrites it. On losing focus, it is replaced by the formatted
        // form. Each setText fires the watcher and reruns the calculation.
        priceSmallInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    priceSmallInput.setText(helper.normalizeInput(priceSmallInput.getText().toString()));
                    priceSmallInput.selectAll();
                }
                else {
                    priceSmallInput.setText(helper.formatInput(priceSmallInput.getText().toString()));
                }
            }
        });

        // Same normalize-on-focus, format-on-blur pattern as priceSmallInput. The four focus
        // handlers differ only in the field they act on.
        quantitySmallInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    quantitySmallInput.setText(helper.normalizeInput(quantitySmallInput.getText().toString()));
                    quantitySmallInput.selectAll();
                }
                else {
                    quantitySmallInput.setText(helper.formatInput(quantitySmallInput.getText().toString()));
                }
            }
        });

        priceBigInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    priceBigInput.setText(helper.normalizeInput(priceBigInput.getText().toString()));
                    priceBigInput.selectAll();
                }
                else {
                    priceBigInput.setText(helper.formatInput(priceBigInput.getText().toString()));
                }
            }
        });


        quantityBigInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    quantityBigInput.setText(helper.normalizeInput(quantityBigInput.getText().toString()));
                    quantityBigInput.selectAll();
                }
                else {
                    quantityBigInput.setText(helper.formatInput(quantityBigInput.getText().toString()));
                }
            }
        });

        // Copy result to clipboard
        copyPpiSmallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String clip = ppiSmallOutput.getText().toString();
                clipData = ClipData.newPlainText("Result", clip);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(Price_comparison.this, clip + " " + getString(R.string.copied_text), Toast.LENGTH_SHORT).show();
            }
        });

        // Returning true marks the long press as consumed, so only the hint toast is shown and the
        // copy does not also run.
        copyPpiSmallButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(Price_comparison.this, getString(R.string.copy_text), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        copyPpiBigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String clip = ppiBigOutput.getText().toString();
                clipData = ClipData.newPlainText("Result", clip);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(Price_comparison.this, clip + " " + getString(R.string.copied_text), Toast.LENGTH_SHORT).show();
            }
        });

        copyPpiBigButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(Price_comparison.this, getString(R.string.copy_text), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        copySmallTotalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String clip = smallTotalOutput.getText().toString();
                clipData = ClipData.newPlainText("Result", clip);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(Price_comparison.this, clip + " " + getString(R.string.copied_text), Toast.LENGTH_SHORT).show();
            }
        });

        copySmallTotalButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(Price_comparison.this, getString(R.string.copy_text), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        copyTotalSavingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String clip = totalSavingsOutput.getText().toString();
                clipData = ClipData.newPlainText("Result", clip);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(Price_comparison.this, clip + " " + getString(R.string.copied_text), Toast.LENGTH_SHORT).show();
            }
        });

        copyTotalSavingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(Price_comparison.this, getString(R.string.copy_text), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        copySavingsPerItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String clip = savingsPerItemOutput.getText().toString();
                clipData = ClipData.newPlainText("Result", clip);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(Price_comparison.this, clip + " " + getString(R.string.copied_text), Toast.LENGTH_SHORT).show();
            }
        });

        copySavingsPerItemButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(Price_comparison.this, getString(R.string.copy_text), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // The recall button's label is the formatted current memory value. Store, add and clear
        // each refresh it from the string that the helper returns.
        memoryRecallButton.setText(helper.formatNumber(helper.getMemory(memoryPrefs)));
        // Parses all five outputs back from their displayed text before building the dialog. An
        // empty or unreadable output throws here, so the "complete the calculation" toast appears
        // instead of a dialog. The list order is small price per item, big price per item, small
        // total, savings per item, total savings, and each list index matches a case in the switch
        // below.
        memoryStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    String[] parametersSmallToBig = {new BigDecimal(helper.toPlainNumber(ppiSmallOutput.getText().toString())).toString(),
                            new BigDecimal(helper.toPlainNumber(ppiBigOutput.getText().toString())).toString(),
                            new BigDecimal(helper.toPlainNumber(smallTotalOutput.getText().toString())).toString(), new BigDecimal(helper.toPlainNumber(savingsPerItemOutput.getText().toString())).toString(),
                            new BigDecimal(helper.toPlainNumber(totalSavingsOutput.getText().toString())).toString()};
                    for (int i = 0; i < parametersSmallToBig.length; i++) {
                        parametersSmallToBig[i] = helper.formatNumber(parametersSmallToBig[i]);
                    }
                    int defaultItem = 6; // No default item
                    AlertDialog.Builder builder = new AlertDialog.Builder(Price_comparison.this);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setTitle(R.string.store_in_memory)
                            .setSingleChoiceItems(parametersSmallToBig, defaultItem, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String memory = "0";
                                    // The 'which' argument contains the index position
                                    // of the selected item
                                    switch (which) {
                                        // Each case re-reads and re-parses the output text at the
                                        // moment of the click, so the stored value is the current
                                        // output and not the dialog label. storeInMemory's return
                                        // value becomes the recall button's label.
                                        case 0: memory = helper.storeInMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(ppiSmallOutput.getText().toString()))); memoryRecallButton.setText(helper.formatNumber(memory)); break;
                                        case 1: memory = helper.storeInMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(ppiBigOutput.getText().toString()))); memoryRecallButton.setText(helper.formatNumber(memory)); break;
                                        case 2: memory = helper.storeInMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(smallTotalOutput.getText().toString()))); memoryRecallButton.setText(helper.formatNumber(memory)); break;
                                        case 3: memory = helper.storeInMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(savingsPerItemOutput.getText().toString()))); memoryRecallButton.setText(helper.formatNumber(memory)); break;
                                        case 4: memory = helper.storeInMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(totalSavingsOutput.getText().toString()))); memoryRecallButton.setText(helper.formatNumber(memory)); break;
                                    }
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }
                catch (Exception e) {
                    Toast.makeText(Price_comparison.this, "Please complete the calculation!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Works like the store button, except that the chosen value goes through addToMemory, and
        // the total it returns is what the recall button then shows.
        memoryAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    String[] parametersSmallToBig = {new BigDecimal(helper.toPlainNumber(ppiSmallOutput.getText().toString())).toString(),
                            new BigDecimal(helper.toPlainNumber(ppiBigOutput.getText().toString())).toString(),
                            new BigDecimal(helper.toPlainNumber(smallTotalOutput.getText().toString())).toString(), new BigDecimal(helper.toPlainNumber(savingsPerItemOutput.getText().toString())).toString(),
                            new BigDecimal(helper.toPlainNumber(totalSavingsOutput.getText().toString())).toString()};
                    for (int i = 0; i < parametersSmallToBig.length; i++) {
                        parametersSmallToBig[i] = helper.formatNumber(parametersSmallToBig[i]);
                    }
                    int defaultItem = 6; // No default item
                    AlertDialog.Builder builder = new AlertDialog.Builder(Price_comparison.this);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setTitle(R.string.save_to_memory)
                            .setSingleChoiceItems(parametersSmallToBig, defaultItem, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String memory = "0";
                                    // The 'which' argument contains the index position
                                    // of the selected item
                                    switch (which) {
                                        // As in the store dialog, the index chosen maps to one
                                        // output, parsed again at the moment of the click.
                                        case 0: memory = helper.addToMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(ppiSmallOutput.getText().toString()))); memoryRecallButton.setText(helper.formatNumber(memory)); break;
                                        case 1: memory = helper.addToMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(ppiBigOutput.getText().toString()))); memoryRecallButton.setText(helper.formatNumber(memory)); break;
                                        case 2: memory = helper.addToMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(smallTotalOutput.getText().toString()))); memoryRecallButton.setText(helper.formatNumber(memory)); break;
                                        case 3: memory = helper.addToMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(savingsPerItemOutput.getText().toString()))); memoryRecallButton.setText(helper.formatNumber(memory)); break;
                                        case 4: memory = helper.addToMemory(memoryPrefs, new BigDecimal(helper.toPlainNumber(totalSavingsOutput.getText().toString()))); memoryRecallButton.setText(helper.formatNumber(memory)); break;
                                    }
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }
                catch (Exception e) {
                    Toast.makeText(Price_comparison.this, "Please complete the calculation!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Memory is cleared only from the positive button. The negative button has a null
        // listener, so it just closes the dialog. The string that clearMemory returns is shown on
        // the recall button.
        clearMemoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Use the Builder class for convenient dialog construction
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Price_comparison.this);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setTitle(getString(R.string.clear_memory_short))
                            .setPositiveButton(Price_comparison.this.getString(R.string.continue_dialog), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Clear memory and show the result on the recall button
                                    String memory = helper.clearMemory(memoryPrefs);
                                    memoryRecallButton.setText(helper.formatNumber(memory));
                                }
                            }).setNegativeButton(Price_comparison.this.getString(R.string.back_dialog), null).show();
                }
                catch (Exception e) {
                    Toast.makeText(Price_comparison.this, "Something went wrong :-(", Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Inserts the raw memory string, unformatted, into whichever input has focus, replacing
        // any selected text. If no input has focus, nothing happens. Any exception during the
        // insertion is caught and ignored without a message. The setText triggers the watcher, so
        // the calculation reruns with the new input.
        memoryRecallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (priceSmallInput.isFocused()) {
                        int cursorStart = priceSmallInput.getSelectionStart();
                        int cursorEnd = priceSmallInput.getSelectionEnd();
                        String parameterOne = priceSmallInput.getText().toString();
                        // With no selection, start equals end, so nothing is removed and the
                        // memory value goes in at the cursor. For example, text "123" with the
                        // cursor at 1 and memory "5" becomes "1523", and the cursor moves to 2.
                        String parameterTwoPartOne = parameterOne.substring(0, cursorStart);
                        String parameterTwoPartTwo = parameterOne.substring(cursorEnd, parameterOne.length());
                        String parameterThree = helper.getMemory(memoryPrefs);
                        parameterOne = parameterTwoPartOne + parameterThree + parameterTwoPartTwo;
                        priceSmallInput.setText(parameterOne);
                        // The cursor goes right after the inserted value, clamped to the new end.
                        // Example: "1234" with 1..3 selected and memory "9" gives "194", with the
                        // cursor at 2.
                        if ((cursorStart + parameterThree.length()) <= priceSmallInput.getText().toString().length()) {
                            priceSmallInput.setSelection(cursorStart + parameterThree.length());
                        } else {
                            priceSmallInput.setSelection(priceSmallInput.getText().toString().length());
                        }
                    } else if (quantitySmallInput.isFocused()) {
                        // Same insertion and cursor placement as for priceSmallInput, applied to
                        // the focused field.
                        int cursorStart = quantitySmallInput.getSelectionStart();
                        int cursorEnd = quantitySmallInput.getSelectionEnd();
                        String parameterOne = quantitySmallInput.getText().toString();
                        String parameterTwoPartOne = parameterOne.substring(0, cursorStart);
                        String parameterTwoPartTwo = parameterOne.substring(cursorEnd, parameterOne.length());
                        String parameterThree = helper.getMemory(memoryPrefs);
                        parameterOne = parameterTwoPartOne + parameterThree + parameterTwoPartTwo;
                        quantitySmallInput.setText(parameterOne);
                        if ((cursorStart + parameterThree.length()) <= quantitySmallInput.getText().toString().length()) {
                            quantitySmallInput.setSelection(cursorStart + parameterThree.length());
                        } else {
                            quantitySmallInput.setSelection(quantitySmallInput.getText().toString().length());
                        }

                    }
                    else if (priceBigInput.isFocused()) {
                        int cursorStart = priceBigInput.getSelectionStart();
                        int cursorEnd = priceBigInput.getSelectionEnd();
                        String parameterOne = priceBigInput.getText().toString();
                        String parameterTwoPartOne = parameterOne.substring(0, cursorStart);
                        String parameterTwoPartTwo = parameterOne.substring(cursorEnd, parameterOne.length());
                        String parameterThree = helper.getMemory(memoryPrefs);
                        parameterOne = parameterTwoPartOne + parameterThree + parameterTwoPartTwo;
                        priceBigInput.setText(parameterOne);
                        if ((cursorStart + parameterThree.length()) <= priceBigInput.getText().toString().length()) {
                            priceBigInput.setSelection(cursorStart + parameterThree.length());
                        } else {
                            priceBigInput.setSelection(priceBigInput.getText().toString().length());
                        }

                    } else if (quantityBigInput.isFocused()) {
                        int cursorStart = quantityBigInput.getSelectionStart();
                        int cursorEnd = quantityBigInput.getSelectionEnd();
                        String parameterOne = quantityBigInput.getText().toString();
                        String parameterTwoPartOne = parameterOne.substring(0, cursorStart);
                        String parameterTwoPartTwo = parameterOne.substring(cursorEnd, parameterOne.length());
                        String parameterThree = helper.getMemory(memoryPrefs);
                        parameterOne = parameterTwoPartOne + parameterThree + parameterTwoPartTwo;
                        quantityBigInput.setText(parameterOne);
                        if ((cursorStart + parameterThree.length()) <= quantityBigInput.getText().toString().length()) {
                            quantityBigInput.setSelection(cursorStart + parameterThree.length());
                        } else {
                            quantityBigInput.setSelection(quantityBigInput.getText().toString().length());
                        }
                    }
                }
                catch (Exception e) {

                }
            }
        });

        // Tooltips for the memory buttons
        TooltipCompat.setTooltipText(memoryStoreButton, getString(R.string.tip_store));
        TooltipCompat.setTooltipText(memoryAddButton, getString(R.string.tip_send));
        TooltipCompat.setTooltipText(clearMemoryButton, getString(R.string.tip_start));
        TooltipCompat.setTooltipText(memoryRecallButton, getString(R.string.tip_recall));



    }

    /**
     * Inflates the action bar menu whose items onOptionsItemSelected handles. Returning true makes
     * the menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.import_string_menu, menu);
        return true;
    }

    /**
     * saveInputs queues the nine fields with apply. The commit after it writes the editor
     * synchronously before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        saveInputs();
        parameterEditor.commit();
        super.onDestroy();
    }

    /**
     * import_item asks the helper to add a shortcut with the same 9 that setShortcutResult passes.
     * clear_item empties the four inputs, and each of those setText calls fires recalculate, which
     * already blanks the outputs. The outputs are cleared here as well, and focus then returns to
     * the first input, which triggers its focus handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.import_item:
                helper.addShortcut(getApplicationContext(), 9);
                return true;
            case R.id.clear_item:
                priceSmallInput.setText("");
                priceBigInput.setText("");
                quantitySmallInput.setText("");
                quantityBigInput.setText("");
                ppiSmallOutput.setText("");
                ppiBigOutput.setText("");
                smallTotalOutput.setText("");
                totalSavingsOutput.setText("");
                savingsPerItemOutput.setText("");
                priceSmallInput.requestFocus();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Saves on every pause, so the fields survive the process being killed while the activity is
     * in the background.
     */
    @Override
    protected void onPause() {
        saveInputs();
        parameterEditor.commit();
        super.onPause();
    }

    /**
     * On a return from stopped, Android calls onRestart, then onStart, then onResume, and each of
     * them calls restoreInputs. The same saved values are therefore written back up to three times
     * in a row.
     */
    @Override
    protected void onRestart() {
        restoreInputs();
        parameterEditor.commit();
        super.onRestart();
    }

    /**
     * Restores the fields and resets the ad state on every resume. The helper's theme set-up is
     * repeated only under the version check below.
     */
    @Override
    protected void onResume() {
        restoreInputs();
        // The theme is re-applied here only above Android M, while onCreate applies it on every version.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            helper.setUp();
        }
        helper.resetAds();
        super.onResume();
    }

    /**
     * The watcher is attached by now, so unlike the call in onCreate this restore reruns the
     * calculation for each input it sets.
     */
    @Override
    protected void onStart() {
        restoreInputs();
        super.onStart();
    }

    /**
     * Saves and commits on stop, mirroring onPause, so the latest text is on disk even if
     * onPause's write has not finished.
     */
    @Override
    protected void onStop() {
        saveInputs();
        parameterEditor.commit();
        super.onStop();
    }

    // Calculate PPI for small and Big packages and estimated savings
    void recalculate() {
        // The outputs and the values that sharing reads are cleared first. Steps then run in
        // order and stop at the first exception. If the small inputs are valid but the big ones
        // are not, only ppiSmallOutput is filled and the other outputs stay empty.
        try {
            // Clearing the fields first means that sharing after a failed recalculate finds nulls
            // instead of results from an earlier, different input.
            ppiSmall = ppiBig = smallTotal = totalSavings = savingsPerItem = null;
            ppiSmallOutput.setText("");
            ppiBigOutput.setText("");
            smallTotalOutput.setText("");
            totalSavingsOutput.setText("");
            savingsPerItemOutput.setText("");
            // All four inputs are evaluated before any division. If evaluate throws for any field,
            // including a big-package field, none of the outputs is written.
            ExpressionEvaluator eval = new ExpressionEvaluator();
            final String cleanPriceSmallInput = eval.evaluate(helper.normalizeInput(priceSmallInput.getText().toString()));
            final String cleanQuantitySmallInput = eval.evaluate(helper.normalizeInput(quantitySmallInput.getText().toString()));
            final String cleanPriceBigInput = eval.evaluate(helper.normalizeInput(priceBigInput.getText().toString()));
            final String cleanQuantityBigInput = eval.evaluate(helper.normalizeInput(quantityBigInput.getText().toString()));
            priceSmall = new BigDecimal(helper.toPlainNumber(cleanPriceSmallInput));
            quantitySmall = new BigDecimal(helper.toPlainNumber(cleanQuantitySmallInput));
            // Each unit price is cut to 4 decimal places, rounding toward zero. For example, 10 /
            // 3 gives 3.3333. A zero quantity throws ArithmeticException, which the catch below
            // swallows, so the outputs from there on stay empty.
            ppiSmall = priceSmall.divide(quantitySmall, 4, BigDecimal.ROUND_DOWN);
            ppiSmallOutput.setText(helper.formatNumber(ppiSmall.toString()));
            priceBig = new BigDecimal(helper.toPlainNumber(cleanPriceBigInput));
            quantityBig = new BigDecimal(helper.toPlainNumber(cleanQuantityBigInput));
            ppiBig = priceBig.divide(quantityBig, 4, BigDecimal.ROUND_DOWN);
            ppiBigOutput.setText(helper.formatNumber(ppiBig.toString()));
            // smallTotal is what quantityBig items would cost at the smaller package's per-item
            // price. For example, 10 for 4 gives 2.5000 and 18 for 9 gives 2.0000, so smallTotal
            // is 2.5000 × 9 = 22.5000, bigTotal is 18.0000, totalSavings is 4.5000 and
            // savingsPerItem is 0.5000.
            smallTotal = ppiSmall.multiply(quantityBig, MathContext.UNLIMITED); // unlimited precision
            // bigTotal comes from the truncated ppiBig, not from priceBig. So 10 for 3 gives
            // 3.3333 × 3 = 9.9999 instead of 10, and totalSavings carries that truncation.
            bigTotal = ppiBig.multiply(quantityBig, MathContext.UNLIMITED);
            // When the smaller package is cheaper per item, both savings values come out negative;
            // nothing here changes their sign.
            totalSavings = smallTotal.subtract(bigTotal, MathContext.UNLIMITED);
            savingsPerItem = ppiSmall.subtract(ppiBig, MathContext.UNLIMITED);
            smallTotalOutput.setText(helper.formatNumber(smallTotal.toString()));
            totalSavingsOutput.setText(helper.formatNumber(totalSavings.toString()));
            savingsPerItemOutput.setText(helper.formatNumber(savingsPerItem.toString()));
        }
        catch (Exception e) {
            // Do not alert user for incorrect input
        }
    }

    /**
     * Puts the saved text back into all nine fields, with empty strings when nothing was saved.
     * Once the watcher is attached, each input setText reruns recalculate. The outputs are then
     * overwritten with their saved text, so the displayed outputs are the saved strings while the
     * BigDecimal fields hold the freshly calculated values. The last line selects all of
     * priceSmallInput's text.
     */
    void restoreInputs() {
        priceSmallInput.setText(parameterPrefs.getString("pc_ePriceSmall", ""));
        priceBigInput.setText(parameterPrefs.getString("pc_ePriceBig", ""));
        quantitySmallInput.setText(parameterPrefs.getString("pc_eQuantitySmall", ""));
        quantityBigInput.setText(parameterPrefs.getString("pc_eQuantityBig", ""));
        ppiSmallOutput.setText(parameterPrefs.getString("pc_ePPISmall", ""));
        ppiBigOutput.setText(parameterPrefs.getString("pc_ePPIBig", ""));
        smallTotalOutput.setText(parameterPrefs.getString("pc_e1", ""));
        totalSavingsOutput.setText(parameterPrefs.getString("pc_e2", ""));
        savingsPerItemOutput.setText(parameterPrefs.getString("pc_e3", ""));
        priceSmallInput.setSelection(0, priceSmallInput.getText().toString().length());
    }

    /**
     * Stores the displayed text of the four inputs and five outputs, not parsed numbers, under the
     * same keys that restoreInputs reads. apply writes asynchronously; each lifecycle caller
     * follows it with a commit.
     */
    void saveInputs() {
        parameterEditor.putString("pc_ePriceSmall", priceSmallInput.getText().toString());
        parameterEditor.putString("pc_ePriceBig", priceBigInput.getText().toString());
        parameterEditor.putString("pc_eQuantitySmall", quantitySmallInput.getText().toString());
        parameterEditor.putString("pc_eQuantityBig", quantityBigInput.getText().toString());
        parameterEditor.putString("pc_ePPISmall", ppiSmallOutput.getText().toString());
        parameterEditor.putString("pc_ePPIBig", ppiBigOutput.getText().toString());
        parameterEditor.putString("pc_e1", smallTotalOutput.getText().toString());
        parameterEditor.putString("pc_e2", totalSavingsOutput.getText().toString());
        parameterEditor.putString("pc_e3", savingsPerItemOutput.getText().toString());
        parameterEditor.apply();
    }

    // App Shortcuts
    void setShortcutResult() {
        // Returns the shortcut intent that the helper builds for id 9 as this activity's result;
        // the caller in onCreate then finishes the activity.
        setResult(RESULT_OK, helper.buildShortcutIntent(9));
    }



    /**
     * Called only from initializeAds, so it runs after consent allows ads, and at most once per
     * activity instance. When the helper reports that the ad-free period has expired, a banner is
     * loaded into the ad view and its id is kept. Otherwise the banner is removed using bannerId.
     */
    void updateBanner(){
        if(helper.isAdFreeExpired(adPrefs, getString(R.string.date_format))) {
            bannerId = helper.loadAd(findViewById(R.id.adMobView), getString(R.string.adUnitId));
        } else{
            helper.removeAd(findViewById(R.id.adMobView), bannerId);
        }
    }


}
