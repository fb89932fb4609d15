/*
 * Calculator screens route number text through these helpers: normalizeInput strips display commas
 * before evaluation, toPlainNumber turns an evaluated or shown result into text BigDecimal parses,
 * and formatNumber or formatInput adds grouping back through group. The memory methods read and
 * write one plain string in whichever SharedPreferences the caller passes, so every instance given
 * the same preferences sees the same memory. setUp and copyToClipboard are the only methods that
 * use the activity.
 */
package quick.nnkhire.quickpercentage;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shared helpers for the calculator screens: the theme preference, the text forms of numbers, the
 * memory value shared by all calculators and the clipboard. It only holds the activity, so any
 * number of instances can be made for one screen.
 */
public class ActivityAdsBase {
    /**
     * Log tag for copyToClipboard failures.
     */
    private static final String TAG = "ActivityAdsBase";
    /** Key of the memory value inside the "s_memory" preferences the callers pass in. */
    private static final String MEMORY_KEY = "memory";
    /**
     * Must parse as a BigDecimal, so an empty store reads as zero in readMemory.
     */
    private static final String MEMORY_DEFAULT = "0";

    protected final Activity activity;

    /**
     * Only stores the activity: helpers are built in field initialisers, before onCreate, when
     * resources and preferences are not usable yet.
     */
    public ActivityAdsBase(Activity activity) {
        this.activity = activity;
    }

    /** Parses value with pattern in the default locale; a mismatch throws ParseException. */
    Date parseDate(String value, String pattern) throws ParseException {
        // A new formatter per call; SimpleDateFormat is lenient by default, so out-of-range fields
        // roll over instead of failing, and text after the matched part is ignored.
        return new SimpleDateFormat(pattern).parse(value);
    }

    /**
     * Applies the "key_theme" preference: "1" dark, "2" follow the system, "0" or anything else
     * light. setDefaultNightMode recreates activities only when the mode actually changes.
     */
    public void setUp() {
        // A missing key reads as "0", so light mode is the default; the value is compared as text,
        // not parsed.
        String theme = PreferenceManager.getDefaultSharedPreferences(activity).getString("key_theme", "0");
        int mode = AppCompatDelegate.MODE_NIGHT_NO;
        if ("1".equals(theme)) {
            mode = AppCompatDelegate.MODE_NIGHT_YES;
        } else if ("2".equals(theme)) {
            mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    /** Display form to editable form: drops the "," grouping and keeps the expression intact. */
    public String normalizeInput(String s) {
        // null becomes "", so callers can evaluate without a null check; "1,234+5" gives "1234+5".
        return s == null ? "" : s.replace(",", "");
    }

    /**
     * Editable form to display form: groups the integer digits of every number in the expression
     * by three with ",". Digits after a "." are left alone. "1000+2500*3" gives "1,000+2,500*3".
     */
    public String formatInput(String s) {
        // Commas are removed first, so formatting "1,234" again gives "1,234" and never a doubled
        // grouping.
        String t = normalizeInput(s);
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < t.length()) {
            char c = t.charAt(i);
            if (c < '0' || c > '9') {
                out.append(c);
                i++;
                continue;
            }
            int end = i;
            while (end < t.length() && t.charAt(end) >= '0' && t.charAt(end) <= '9') {
                end++;
            }
            String digits = t.substring(i, end);
            // A run right after "." is a fraction: in "1234567.891" the run "891" follows ".", so
            // only "1234567" is grouped, to "1,234,567".
            out.append(i > 0 && t.charAt(i - 1) == '.' ? digits : group(digits));
            i = end;
        }
        return out.toString();
    }

    /**
     * Formatted or evaluated number to text BigDecimal accepts: removes ",", whitespace and "%".
     * "12.5 %" gives "12.5"; anything else, such as "Error" or "12+3", stays as it is.
     */
    public String toPlainNumber(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only commas, "%" and whitespace go; "-", ".", "E" and letters stay, so "1E-7"
            // remains parsable and "Error" remains unparsable.
            if (c != ',' && c != '%' && !Character.isWhitespace(c)) {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Plain number to display form: plain digits (no exponent) with "," grouping in the integer
     * part, no rounding and no padding. "1.2E+2" gives "120", "-1000" gives "-1,000", "1.50" stays
     * "1.50". Text that is not a number comes back unchanged.
     */
    public String formatNumber(String s) {
        if (s == null) {
            return "";
        }
        // Commas and whitespace are removed before parsing so a shown value such as "1,234" parses
        // again; "%" is not removed, so "12.5%" reaches the catch.
        String t = s.replace(",", "").replaceAll("\\s", "");
        String plain;
        try {
            // toPlainString expands exponents and keeps the scale: "1.2E+2" becomes "120" and
            // "1.50" keeps its trailing zero.
            plain = new BigDecimal(t).toPlainString();
        } catch (NumberFormatException e) {
            // The caller gets its original text back, commas and spaces included.
            return s;
        }
        // The sign is split off so group sees only digits: "-1000" gives "-" and group("1000"), so
        // "-1,000".
        String sign = plain.startsWith("-") ? "-" : "";
        String unsigned = sign.isEmpty() ? plain : plain.substring(1);
        int dot = unsigned.indexOf('.');
        String integerPart = dot < 0 ? unsigned : unsigned.substring(0, dot);
        String fraction = dot < 0 ? "" : unsigned.substring(dot);
        return sign + group(integerPart) + fraction;
    }

    /** "1234567" gives "1,234,567". */
    private static String group(String digits) {
        // Up to three digits need no comma.
        if (digits.length() <= 3) {
            return digits;
        }
        StringBuilder out = new StringBuilder();
        // first is the size of the leading group: "1234567" has 7 digits and 7 % 3 = 1, so "1"
        // then ",234" and ",567"; a length divisible by 3 takes a full leading group, so no
        // leading comma appears.
        int first = digits.length() % 3 == 0 ? 3 : digits.length() % 3;
        out.append(digits, 0, first);
        for (int i = first; i < digits.length(); i += 3) {
            out.append(',').append(digits, i, i + 3);
        }
        return out.toString();
    }

    /** The memory value shared by all calculators, as plain text; "0" when none is stored. */
    public String getMemory(SharedPreferences memoryPrefs) {
        // Callers share memory by passing the same preferences; the value is whatever saveMemory
        // last wrote there.
        return memoryPrefs.getString(MEMORY_KEY, MEMORY_DEFAULT);
    }

    /** Replaces the memory with value and returns the new memory. */
    public String storeInMemory(SharedPreferences memoryPrefs, BigDecimal value) {
        return saveMemory(memoryPrefs, value);
    }

    /** Adds value to the memory and returns the new memory. */
    public String addToMemory(SharedPreferences memoryPrefs, BigDecimal value) {
        // Read, add, write back: readMemory turns an unparsable stored value into zero first, so a
        // stored "x" plus 5 becomes "5".
        return saveMemory(memoryPrefs, readMemory(memoryPrefs).add(value));
    }

    /** Subtracts value from the memory and returns the new memory. */
    public String subtractFromMemory(SharedPreferences memoryPrefs, BigDecimal value) {
        return saveMemory(memoryPrefs, readMemory(memoryPrefs).subtract(value));
    }

    /** Resets the memory to "0" and returns it. */
    public String clearMemory(SharedPreferences memoryPrefs) {
        return saveMemory(memoryPrefs, BigDecimal.ZERO);
    }

    /** The stored memory as a number; a missing or unparsable value counts as 0. */
    private BigDecimal readMemory(SharedPreferences memoryPrefs) {
        try {
            return new BigDecimal(getMemory(memoryPrefs));
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** Stores value as plain text (never an exponent, so it can be pasted) and returns it. */
    private String saveMemory(SharedPreferences memoryPrefs, BigDecimal value) {
        // Text rather than a float keeps decimals exact: 12.5 plus 0.1 is stored as "12.6", and
        // 1E+3 is stored as "1000".
        String text = value.toPlainString();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next getMemory on these preferences already sees the new value.
        memoryPrefs.edit().putString(MEMORY_KEY, text).apply();
        return text;
    }

    /** Puts text on the primary clip with the label "Result" and confirms it with a toast. */
    public void copyToClipboard(String text) {
        try {
            // Any exception is caught and only logged, so a failed copy shows no toast and does
            // not end the activity.
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("Result", text));
            Toast.makeText(activity, text + " copied to clipboard", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.w(TAG, "copyToClipboard: " + e);
        }
    }
}
