// Stand-in for the platform type com.melvaza.sharedutils100.TStringDisplayUtils: formats values for display in a locale.
package com.melvaza.sharedutils100;

import java.text.NumberFormat;
import java.util.Locale;

public class TStringDisplayUtils {

    private static final String[] UNITS = { "bytes", "KB", "MB", "GB", "TB" };

    private final Locale locale;

    @Deprecated
    public TStringDisplayUtils(Locale locale) {
        this.locale = locale == null ? Locale.getDefault() : locale;
    }

    /** A byte count as text, in the largest unit that keeps the number at 1 or more (1024 steps). */
    public String GetFileSize(long size) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        format.setMaximumFractionDigits(unit == 0 ? 0 : 1);
        return format.format(value) + " " + UNITS[unit];
    }
}
