/*
 * Keeps one result line in step with two expression fields: a shared TextWatcher calls
 * updateResult on every edit, which evaluates both fields, divides through
 * MoneyMath.divideToPercent and shows the grouped percent, or clears the line when any step
 * throws. The theme is applied after the toolbar is set up and before the fields are wired.
 */
package quick.nnkhire.quickpercentage;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.finance.MoneyMath;

import java.math.BigDecimal;

/**
 * Fraction to percent: shows numerator / denominator as a percent while either input changes,
 * e.g. 1/8 gives "12.5 %". Opened from the main list and by shortcut index 8.
 */
public class Fraction2percent extends AppCompatActivity {
    EditText numeratorInput, denominatorInput;
    TextView resultText;

    //helper classes
    AdsShortcutHelper helper = new AdsShortcutHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fraction2percent);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  //shows the back button on the toolbar

        //Set theme based on preference
        helper.setUp();

        numeratorInput = findViewById(R.id.fraction_numerator);
        denominatorInput = findViewById(R.id.fraction_denominator);
        resultText = findViewById(R.id.fraction_result);

        // EditText listener for live updates of the result
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // not needed
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateResult();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // not needed
            }
        };
        // One watcher serves both fields because updateResult reads both fields' current text, not
        // the changed sequence s.
        numeratorInput.addTextChangedListener(textWatcher);
        denominatorInput.addTextChangedListener(textWatcher);
    }

    /**
     * An empty or unfinished expression makes evaluate throw, and a zero denominator makes
     * divideToPercent throw; either way the result is left empty.
     */
    void updateResult() {
        try {
            // normalizeInput drops display commas and maps null to "" before the evaluator sees
            // the text.
            String numerator = new ExpressionEvaluator().evaluate(helper.normalizeInput(numeratorInput.getText().toString()));
            String denominator = new ExpressionEvaluator().evaluate(helper.normalizeInput(denominatorInput.getText().toString()));
            // toPlainNumber strips commas, spaces and "%" from the evaluator's output so
            // BigDecimal accepts it: "1" and "8" give 12.5, shown as "12.5 %".
            BigDecimal percent = MoneyMath.divideToPercent(
                    new BigDecimal(helper.toPlainNumber(numerator)),
                    new BigDecimal(helper.toPlainNumber(denominator)));
            // formatNumber writes the percent without an exponent and with "," grouping in its
            // integer part.
            resultText.setText(helper.formatNumber(percent.toString()) + " %");
        } catch (Exception e) {
            resultText.setText("");
        }
    }
}
