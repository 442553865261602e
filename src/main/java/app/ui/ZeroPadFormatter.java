/*
 * Pads NumberPicker values to at least two digits, turning 7 into "07" while leaving 12 and 123 as
 * they are; style 3 formats with the default locale, and every other style uses
 * AppUtils.getSupportedLocale().
 */
package app.ui;

import app.log.AppUtils;

import android.widget.NumberPicker;

public final class ZeroPadFormatter implements NumberPicker.Formatter {

    public final int style;

    public ZeroPadFormatter(int style) {
        this.style = style;
    }

    @Override
    public String format(int val) {
        switch(this.style){
            default:
                return String.format(AppUtils.getSupportedLocale(), "%02d", val);
            case 0:
                return String.format(AppUtils.getSupportedLocale(), "%02d", val);
            case 1:
                return String.format(AppUtils.getSupportedLocale(), "%02d", val);
            case 2:
                return String.format(AppUtils.getSupportedLocale(), "%02d", val);
            case 3:
                return String.format("%02d", val);
        }
    }

}
