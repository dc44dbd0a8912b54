package com.example.tjhd.project_details.harvest_square.tools;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps at most digits decimals: inserted characters that would go past them are dropped, so
 * typing "9" after "1.23" is refused and "5.678" set at once becomes "5.67".
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private final int digits;

    public DecimalDigitsInputFilter(int digits) {
        this.digits = digits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int dot = result.indexOf('.');
        int excess = dot < 0 ? 0 : result.length() - dot - 1 - digits;
        if (excess <= 0) {
            return null;
        }
        return source.subSequence(start, Math.max(start, end - excess));
    }
}
