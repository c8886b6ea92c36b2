/*
 * Turns localized price text into a double and reads locale facts from the app's current
 * configuration. Each price parser strips a currency symbol, treats whichever of comma or dot
 * comes last as the decimal mark, and parses the rest. The symbol comes from the device locale via
 * getDefaultLocale or from an ISO currency code. Every method catches its own exceptions, logs
 * them and returns a fallback instead of throwing.
 */
package app.analytics;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.dravevex.sticky.util.StickyApplication;

import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

import kotlin.text.StringsKt;

public final class CurrencyUtils {
    /**
     * Any failure, such as text with no number left after stripping, yields 0.0. A lone separator
     * is read by position, so "1.234" parses as 1.234 and "1,234" also becomes 1.234 (its comma
     * lies after index -1 of the missing dot), never 1234.
     */
    public static final double currencyToDouble(String price) {
        double parseDouble;
        try {
            price = StringsKt.replace(price, getCurrencySymbol(), "", false);
            // Example: "€1.234,56" loses the symbol, then its dots, then its comma turns to a dot,
            // giving 1234.56; "$1,234.56" loses its comma instead.
            if (price.lastIndexOf(',') > price.lastIndexOf('.')) {
                // A comma after the last dot marks the decimals, so dots are thousands separators.
                price = StringsKt.replace(price, ".", "", false);
            } else {
                // Otherwise commas are thousands separators.
                price = StringsKt.replace(price, ",", "", false);
            }
            // The comma-to-dot swap only changes text from the first branch, since the second
            // branch already removed every comma.
            parseDouble = Double.parseDouble(StringsKt.trim(StringsKt.replace(price, ",", ".", false)).toString());
        }
        catch (Exception ex) {
            Log.e("currencyToDouble", ex.toString());
            parseDouble = 0.0;
        }
        return parseDouble;
    }

    /**
     * A null currencyCode goes straight to the locale overload. If parsing here throws, the price
     * is retried with the locale symbol, so the worst result is that overload's 0.0.
     */
    public static final double currencyToDouble(String price, String currencyCode) {
        double parseDouble;
        try {
             if (currencyCode != null) {
                 String value = StringsKt.replace(price, getCurrencySymbol(currencyCode), "", false);
                 if (value.lastIndexOf(',') > value.lastIndexOf('.')) {
                     // A comma after the last dot marks the decimals, so dots are thousands
                     // separators.
                     value = StringsKt.replace(value, ".", "", false);
                 } else {
                     value = StringsKt.replace(value, ",", "", false);
                 }
                 parseDouble = Double.parseDouble(StringsKt.trim(StringsKt.replace(value, ",", ".", false)).toString());
             } else {
                 parseDouble = currencyToDouble(price);
             }
        }
        catch (Exception ex) {
            Log.e("currencyToDouble", ex.toString());
            parseDouble = currencyToDouble(price);
        }
        return parseDouble;
    }

    public static final String getCurrencySymbol() {
        String currencySymbol;
        try {
            currencySymbol = DecimalFormatSymbols.getInstance(getDefaultLocale()).getCurrencySymbol();
        }
        catch (Exception ex) {
            Log.e("getCurrencySymbol", ex.toString());
            currencySymbol = "";
        }
        return currencySymbol;
    }

    /**
     * Currency.getInstance throws for a string that is not an ISO 4217 code, which falls back to
     * the device-locale symbol. getSymbol() renders for the JVM default display locale, so one
     * code can give different text on different devices.
     */
    public static final String getCurrencySymbol(String currencyCode) {
        String symbol;
        try {
            symbol = Currency.getInstance(currencyCode).getSymbol();
        }
        catch (Exception ex) {
            Log.e("getCurrencySymbol", ex.toString());
            symbol = getCurrencySymbol();
        }
        return symbol;
    }

    public static final String getDefaultCountry() {
        String country;
        try {
            country = getDefaultLocale().getCountry();
        }
        catch (Exception ex) {
            Log.e("getDefaultCountry", ex.toString());
            country = "OTHER";
        }
        return country;
    }

    public static final String getDefaultLanguage() {
        String language;
        try {
            language = getDefaultLocale().getLanguage();
        }
        catch (Exception ex) {
            Log.e("getDefaultLanguage", ex.toString());
            // On success only the language code is returned, such as "en", whereas this fallback
            // also carries a region.
            language = "en-US";
        }
        return language;
    }

    /**
     * Reads the app's resource configuration rather than Locale.getDefault. From API 24 the first
     * entry of the locale list is used, and older releases expose a single locale field. Any
     * failure, including while getting the application context, gives en_US.
     */
    public static final Locale getDefaultLocale() {
        Locale locale;
        try {
            Context context = StickyApplication.Companion.getInstance().getApplicationContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                final Resources resources = context.getResources();
                final Configuration configuration = resources.getConfiguration();
                locale = configuration.getLocales().get(0);
            }
            else {
                final Resources resources = context.getResources();
                locale = resources.getConfiguration().locale;
            }
        }
        catch (Exception ex) {
            Log.e("getDefaultLocale", ex.toString());
            locale = new Locale("en", "US");
        }
        return locale;
    }
}
