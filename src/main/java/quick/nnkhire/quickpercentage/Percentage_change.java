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

public class Percentage_change extends AppCompatActivity {

    /////======================== ADS ============================/////

    private static final String TAG = Percentage_change.class.getSimpleName() + ": Ads: ";
    AdsShortcutHelper calculatorHelper = new AdsShortcutHelper(this);

    /**
     * This stays -1 until loadAd has returned a state. removeAd may therefore receive -1
     * when no banner has been shown in this activity instance.
     */
    int adViewState = -1;


    private ConsentHelper consentInformation;
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);


    private void initializeMobileAdsSdk() {
        // getAndSet makes this run at most once. It is reached both from onCreate and from the
        // consent callback, and the SDK must not be started twice.
        if (adsInitialized.getAndSet(true)) {
            Log.i(TAG, "initializeMobileAdsSdk: isMobileAdsInitializeCalled");
            return ;
        }
        calculatorHelper.initializeAds();
        showAdBanner();
    }

    /**
     * A non-null formResult means gathering failed. The code still goes on to check canRequestAds,
     * so consent stored earlier can still allow ads.
     */
    private void onConsentGathered(FormResult formResult) {
        if (formResult != null) {
            Log.w(
                    TAG,
                    String.format(
                            "UMP Consent Gathering failed with Error %s: %s",
                            formResult.getCode(), formResult.getMessage()));
        }
        Log.i(TAG, "onCreate: UMP Consent gathered");
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }

    /////======================== ADS ============================\\\\\


    // Decalre inputs, outputs, memory, clipboard

    EditText
            oldValueInput,
            newValueInput,
            resultInput;


    TextView explanationView;           // additional infos

    FloatingActionButton shareButton;

    Button helpButton,
            closeHelpButton,
            increaseButton,
            decreaseButton,
            clearMemoryButton,
            memoryButton;

    LinearLayout helpContainer;

    ImageButton copyButton;

    SharedPreferences memoryPrefs, parameterPrefs, adPrefs;

    SharedPreferences.Editor memoryEditor, parameterEditor, adEditor;

    SimpleDateFormat dateFormat;

    ClipboardManager clipboard;
    ClipData clipData;

    BigDecimal oldValue,
            newValue,
            percentChange;


    @Override
    protected void onCreate( Bundle bundle) {


        super.onCreate(bundle);
        setContentView(R.layout.percentage_change);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // set back button in appbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        /////======================== ADS ============================/////
        calculatorHelper.setUp();
        // This is called on every creation and again in onResume.
        calculatorHelper.resetAds();

        // The memory is kept in its own preferences file, separate from the saved inputs.
        memoryPrefs = getSharedPreferences("s_memory", MODE_PRIVATE);
        memoryEditor = memoryPrefs.edit();


        // Preferences to save the input values
        parameterPrefs = getSharedPreferences("qp_parameter_prefs", Context.MODE_PRIVATE);
        parameterEditor = parameterPrefs.edit();

        adPrefs= getSharedPreferences("qp_ad_data", MODE_PRIVATE);
        adEditor = adPrefs.edit();

        // This pattern comes from the same resource string that is passed to isAdFreeExpired in
        // showAdBanner, so both read dates in one format. It uses the default locale.
        dateFormat = new SimpleDateFormat(getString(R.string.ad_day_format));

        consentInformation = ConsentHelper.getInstance(getApplicationContext());
        consentInformation.requestConsent(
                this, formResult -> onConsentGathered(formResult));

        // Checked right away so that consent gathered in an earlier session starts ads without
        // waiting for the callback. The AtomicBoolean stops a second start when the callback also
        // allows ads.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }

        /////======================== ADS ============================\\\\\




        oldValueInput = findViewById(R.id.g1);
        newValueInput = findViewById(R.id.g3);

        resultInput = findViewById(R.id.g5);

        explanationView = findViewById(R.id.perc_chng_e1_ident);

        copyButton = findViewById(R.id.perc_chng_copyButton);

        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);



        // memory buttons
        increaseButton =findViewById(R.id.g6);
        decreaseButton =findViewById(R.id.g7);
        clearMemoryButton = findViewById(R.id.g8);
        memoryButton = findViewById(R.id.g9);



        loadInputs();


        // deklare help

        helpContainer = findViewById(R.id.perc_chng_help_container);// helpContainer
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LayoutInflater inflaterChild = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);



        // Both views are inflated without a parent so they can be swapped in and out of
        // helpContainer. Only one of them is in the container at a time.
        final View childView = inflater.inflate(R.layout.help_button, null);
        final View childChildView = inflaterChild.inflate(R.layout.help_be_close_button, null);

        helpContainer.addView(childView);

        helpButton = childView.findViewById(R.id.help_button);
        closeHelpButton = childChildView.findViewById(R.id.helpClose_button_inLayout) ;



        //==== HANDLE APP SHORTCUT =====
        if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
            setShortcutResult(); // tell launcher we created a shortcut
            finish();
            return;
        }
        //==== /HANDLE APP SHORTCUT =====

        //help button
        try {
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This removes the help button view and shows the help panel in its place. The
                    // close handler below reverses the swap.
                    helpContainer.removeAllViews();
                    helpContainer.addView(childChildView);

                    TextView helpTextView =  childChildView.findViewById(R.id.help_info);
                    helpTextView.setText(R.string.percentChangeHelpText);


                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "Cannot add help " + e,  Toast.LENGTH_SHORT).show();
        }

        // close button
        try {
            closeHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((LinearLayout) childChildView.getParent()).removeView(childChildView);
                    helpContainer.addView(childView);
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "Cannot remove help " + e,  Toast.LENGTH_SHORT).show();
        }


        // fetch the View for the FloatingActionButton
        shareButton = findViewById(R.id.perc_chng_shareButton);


        // event listener for shareButton at setOnClickListener
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ExpressionEvaluator expressionEvaluator = new ExpressionEvaluator();

                    String oldValueString = expressionEvaluator.evaluate(
                            calculatorHelper.normalizeInput(oldValueInput.getText().toString())
                    );
                    String newValueString = expressionEvaluator.evaluate(
                            calculatorHelper.normalizeInput(newValueInput.getText().toString())
                    );

                    // Only the two inputs are parsed again here. percentChange is what the last
                    // recalculate stored. If it failed or none has run, it is null, the
                    // comparison below throws and the toast in the catch is shown.
                    oldValue = new BigDecimal( calculatorHelper.toPlainNumber(
                            oldValueString ));
                    newValue = new BigDecimal( calculatorHelper.toPlainNumber(
                            newValueString ));

                    // placeholder
                    String shareString;

                    // if change in percent is negative (minus) report it as a decrease
                    if (percentChange.compareTo(new BigDecimal("0"))== -1) {
                        shareString = calculatorHelper.formatNumber(oldValue.toString())
                                + " decreased by "
                                + calculatorHelper.formatNumber(percentChange.multiply(new BigDecimal("-1")).toString())
                                + " % is "
                                + calculatorHelper.formatNumber(newValue.toString())
                                + "\n\nCalculated using "
                                + getString(R.string.percent_parameter_name)+ "\n"
                                + getString(R.string.share_string);
                    }

                    else { // if percent change is not a negative number just do it as it is
                        shareString = calculatorHelper.formatNumber(oldValue.toString())
                                + " increased by "
                                + calculatorHelper.formatNumber(percentChange.toString())
                                + " % is "
                                + calculatorHelper.formatNumber(newValue.toString())
                                + "\n\nCalculated using "
                                + getString(R.string.percent_parameter_name)+ "\n"
                                + getString(R.string.share_string);
                    }



                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);

                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareString);
                    sendIntent.setType("text/plain");

                    // The chooser is started inside the try, so a failure to launch it also ends
                    // in the "complete calculation" toast.
                    Intent shareIntent = Intent.createChooser(sendIntent, "Share via...");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    // if the calculation is incomplete
                    Toast.makeText(getBaseContext(), "Please complete calculation :)",  Toast.LENGTH_SHORT).show();

                }

            }
        });

        // messsage for long click
        shareButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(Percentage_change.this, "Send Calculations...", Toast.LENGTH_SHORT).show();
                return true;
            }
        });



        // ======= listen to changes of input data

        oldValueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
                // do nothing here
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // This fires on every change, including setText from loadInputs, the focus
                // handlers, the memory button and Clear. So every programmatic edit also
                // recalculates.
                recalculate();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // dont do anything here
            }


        }); // end textchangelistener



        newValueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
                // do nothing here
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                recalculate();
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // dont do nothing here
            }


        }); // end textchangelistener



        // on focus change listener for the old value

        oldValueInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focusChange) {

                // On gaining focus the grouping format is removed so the raw expression can be
                // edited, and the whole text is selected so typing replaces it. On losing focus
                // the format is put back. Both setText calls trigger recalculate.
                if (focusChange) {
                    oldValueInput.setText(calculatorHelper.normalizeInput(oldValueInput.getText().toString()));
                    oldValueInput.selectAll();
                }
                else {
                    oldValueInput.setText(calculatorHelper.formatInput(oldValueInput.getText().toString()));
                }
            }
        });

//end focus change listener for the old value



        // on focus change listener for the new value

        newValueInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focusChange) {

                if (focusChange) {
                    newValueInput.setText(calculatorHelper.normalizeInput(newValueInput.getText().toString()));
                    newValueInput.selectAll();
                }
                else {
                    newValueInput.setText(calculatorHelper.formatInput(newValueInput.getText().toString()));
                }
            }
        });

//end focus change listener for the new value



        // set copyButton functionality
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputString = resultInput.getText().toString();
                // The copied text is the displayed result, including its formatting and the " %"
                // suffix.
                clipData = ClipData.newPlainText("Result", inputString);
                clipboard.setPrimaryClip(clipData);
                Toast.makeText(Percentage_change.this, inputString + " "
                        + getString(R.string.copy_press_short_message), Toast.LENGTH_SHORT).show();
            }
        });

        //set on long click listener
        copyButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(Percentage_change.this,
                        getString(R.string.copy_press_long_message), Toast.LENGTH_SHORT).show();
                return true;
            }
        });



        // ======== M-Buttons


        // set content of memo button
        memoryButton.setText(calculatorHelper.formatNumber(calculatorHelper.getMemory(memoryPrefs)));



        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The result field is parsed back into a number. Empty or unparsable text
                    // throws and shows the toast, and the stored memory is left unchanged.
                    String inputString = calculatorHelper.addToMemory(memoryPrefs,
                            new BigDecimal(calculatorHelper.toPlainNumber(resultInput.getText().toString())));

                    memoryButton.setText((calculatorHelper.formatNumber(inputString)));

                } catch (Exception e) {
                    Toast.makeText(Percentage_change.this, "Please complete the calculation!",  Toast.LENGTH_SHORT).show();
                }

            }
        });



        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                try {
                    String inputString = calculatorHelper.subtractFromMemory(memoryPrefs,
                            new BigDecimal(calculatorHelper.toPlainNumber(resultInput.getText().toString())));

                    memoryButton.setText((calculatorHelper.formatNumber(inputString)));

                } catch (Exception e) {
                    Toast.makeText(Percentage_change.this, "Please complete the calculation!",  Toast.LENGTH_SHORT).show();
                }

            }
        });



        clearMemoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    AlertDialog.Builder alert = new AlertDialog.Builder(Percentage_change.this);
                    alert
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle(getString(R.string.clear_memory_dialog_title))
                            .setPositiveButton(getString(R.string.yes_string), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // yes

                                    String inputString = calculatorHelper.clearMemory(memoryPrefs);
                                    memoryButton.setText((calculatorHelper.formatNumber(inputString)));

                                }
                            })
                            .setNegativeButton(getString(R.string.no_string), null)
                            .show();
                } catch (Exception e) {
                    // if there is an error tell the user
                    Toast.makeText(Percentage_change.this, "Something went wrong :-(",  Toast.LENGTH_SHORT).show();
                }// end try
            } //end onClick
        });



        //memo button for mem

        memoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (oldValueInput.isFocused()) {


                        // get selection start and selection end
                        int selectionStart = oldValueInput.getSelectionStart();
                        int selectionEnd = oldValueInput.getSelectionEnd();

                        // get current input
                        String currentInput = oldValueInput.getText().toString();
                        //get first part of string before cursor
                        String currentStringReplaced = currentInput.substring(0, selectionStart);

                        // get second part of string... from second cursor to end of string
                        String currentStringEnd = currentInput.substring(selectionEnd, currentInput.length());

                        // get value from memory
                        String memoryValue = calculatorHelper.getMemory(memoryPrefs);

                        // replace selected text segment by memory string and concatenate
                        String replacedString = currentStringReplaced + memoryValue + currentStringEnd;


                        // set text to new string
                        oldValueInput.setText(replacedString);

                        // set cursor to new position at the end of memoryValue segment
                        if ( (selectionStart + memoryValue.length()) <= oldValueInput.getText().toString().length() ) {
                            oldValueInput.setSelection(selectionStart + memoryValue.length());
                        }
                        else {
                            //  if it would be after the end set cursor to the end
                            oldValueInput.setSelection(oldValueInput.getText().toString().length());
                        } // end else

                    } // if the old value is focused
                    else if (newValueInput.isFocused()) { // if the new value is focused

                        // get selection start and selection end
                        int selectionStart = newValueInput.getSelectionStart();
                        int selectionEnd = newValueInput.getSelectionEnd();

                        // get current input
                        String currentInput = newValueInput.getText().toString();
                        //get first part of string before cursor
                        String currentStringReplaced = currentInput.substring(0, selectionStart);

                        // get second part of string... from second cursor to end of string
                        String currentStringEnd = currentInput.substring(selectionEnd, currentInput.length());

                        // get value from memory
                        String memoryValue = calculatorHelper.getMemory(memoryPrefs);

                        // replace selected text segment by memory string and concatenate
                        String replacedString = currentStringReplaced + memoryValue + currentStringEnd;


                        // set text to new string
                        newValueInput.setText(replacedString);

                        // set cursor to new position at the end of memoryValue segment
                        if ( (selectionStart + memoryValue.length()) <= newValueInput.getText().toString().length() ) {
                            newValueInput.setSelection(selectionStart + memoryValue.length());
                        }
                        else {
                            //  if it would be after the end set cursor to the end
                            newValueInput.setSelection(newValueInput.getText().toString().length());
                        } // end else

                    } // end else for the new value is focused

                } catch (Exception e) {

                }



            }
        });



        // ======= /M-Buttons


        //tooltips for buttons

        TooltipCompat.setTooltipText(increaseButton, getString(R.string.memory_increase_button_text));
        TooltipCompat.setTooltipText(decreaseButton, getString(R.string.memory_decrease_button_text));
        TooltipCompat.setTooltipText(clearMemoryButton, getString(R.string.clear_memory_button_text));
        TooltipCompat.setTooltipText(memoryButton, getString(R.string.memory_button_text));





    } // ======= end oncreate



/* ====== ON CREATE OPTIONS MENU ======== */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);
        return true;
    }


    /**
     * commit() on the ad editor writes synchronously, unlike the apply() used for the inputs.
     */
    @Override
    protected void onDestroy() {
        saveInputs();
        adEditor.commit();
        super.onDestroy();
    }




    @Override
    protected void onPause() {
        this.saveInputs();
        adEditor.commit();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Inputs are reloaded before super.onRestart. onStart and onResume then load the same
        // stored values again.
        this.loadInputs();
        adEditor.commit();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        loadInputs();
        /////======================== ADS ============================/////
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            calculatorHelper.setUp();
        }
        calculatorHelper.resetAds();
        /////======================== ADS ============================\\\\\
        super.onResume();
    }

    @Override
    protected void onStart() {
        this.loadInputs();
        super.onStart();
    }

    @Override
    protected void onStop() {
        this.saveInputs();
        adEditor.commit();
        super.onStop();
    }


    void setShortcutResult() {
        // The same value 7 is passed to addShortcut in the options menu. Both must stay equal
        // so the shortcut result and the menu-created shortcut match.
        setResult(RESULT_OK, calculatorHelper.buildShortcutIntent(7));
    }


    //#################################
    //###### OPTIONS_MENU #############
    //#################################


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // setText("") on the inputs triggers recalculate, which fails on empty input and
            // changes nothing. That is why the result and explanation are cleared here explicitly.
            case R.id.doClear:  //gelöscht
                oldValueInput.setText("");
                newValueInput.setText("");
                resultInput.setText("");
                explanationView.setText("");
                // Focus goes back to the first input so the next calculation starts there.
                oldValueInput.requestFocus();
                return true;
            case R.id.create_shortcut:
                calculatorHelper.addShortcut(this.getApplicationContext(), 7);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * These keys must match the ones read in loadInputs. apply() writes asynchronously. It is
     * called from onPause, onStop and onDestroy so the inputs survive whichever of these runs
     * last.
     */
    void saveInputs() {
        parameterEditor.putString("perc_chng_eOld", oldValueInput.getText().toString());
        parameterEditor.putString("perc_chng_eNew", newValueInput.getText().toString());
        parameterEditor.putString("perc_chng_e1", resultInput.getText().toString());
        parameterEditor.apply();
    } // end savePreferences


    /**
     * This runs in onCreate (before the listeners are attached) and again in onStart, onRestart
     * and onResume. Those later calls happen after the text watchers exist, so they recompute the
     * result from the restored inputs.
     */
    void loadInputs(){

        oldValueInput.setText(parameterPrefs.getString("perc_chng_eOld", ""));


        newValueInput.setText(parameterPrefs.getString("perc_chng_eNew", ""));



       resultInput.setText(parameterPrefs.getString("perc_chng_e1", ""));



        // The whole old value is selected so the first keystroke replaces it.
        oldValueInput.setSelection(0,oldValueInput.getText().toString().length());


    } // end loadPreferences


    /**
     * Any failure, such as empty input, an unfinished expression or an evaluation or division
     * error, is swallowed. The result and explanation are then cleared, and so is percentChange,
     * so nothing from an earlier run is shown, added to memory or shared.
     */
    void recalculate() {
        try {
            ExpressionEvaluator expressionEvaluator = new ExpressionEvaluator();

            String oldValueString = expressionEvaluator.evaluate(
                    calculatorHelper.normalizeInput(oldValueInput.getText().toString())
            );
            String newValueString = expressionEvaluator.evaluate(
                    calculatorHelper.normalizeInput(newValueInput.getText().toString())
            );

            oldValue = new BigDecimal( calculatorHelper.toPlainNumber(
                    oldValueString ));
            newValue = new BigDecimal( calculatorHelper.toPlainNumber(
                    newValueString ));

            // Stored in the field because the share button reads it later without recomputing it.
            percentChange = MoneyMath.percentChange(oldValue, newValue);


            resultInput.setText(calculatorHelper.formatNumber(percentChange.toString()) + " %");


            // explain if something increases or descreases

            // if change in percent is lower than zero (minus) report it as a decrease
            if (percentChange.compareTo(new BigDecimal("0"))== -1) {
                explanationView.setText(
                        calculatorHelper.formatNumber(oldValue.toString())
                                + " is decreased by "
                                + calculatorHelper.formatNumber(percentChange.multiply(new BigDecimal("-1")).toString())
                                + " %");
            }

            else { // if percent change is not a negative number just do it as it is
                explanationView.setText(
                        calculatorHelper.formatNumber(oldValue.toString())
                                + " is increased by "
                                + calculatorHelper.formatNumber(percentChange.toString())
                                + " %");
            }


        } catch (Exception e) {
            percentChange = null;
            resultInput.setText("");
            explanationView.setText("");
        }

    }


    /////======================== ADS ============================/////
    /**
     * Shows the ad banner or removes it using the current ad view state,
     * depending on the stored ad data.
     */
    void showAdBanner() {
        // When an ad is due, a new banner is requested and its state is remembered. Otherwise the
        // remembered state is passed to removeAd for the same view.
        if (calculatorHelper.isAdFreeExpired(adPrefs, getString(R.string.ad_day_format))) {
            adViewState = calculatorHelper.loadAd(findViewById(R.id.percentage_change_ad), getString(R.string.banner_home_footer_percentage_change));
        } else {
            calculatorHelper.removeAd(findViewById(R.id.percentage_change_ad), adViewState);
        }
    }
    /////======================== ADS ============================\\\\\

} // END CLASS
