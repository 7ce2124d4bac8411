// Stand-in for the hbb20 CountryCodePicker: a text view showing the calling code of the device's region (libphonenumber), no picker dialog.
package com.hbb20;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class CountryCodePicker extends TextView {

    private int countryCode;

    public CountryCodePicker(Context context) {
        super(context);
        init(context);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // When no region is known, libphonenumber gives 0 here, so the text reads "+0"; the real
        // picker always has some country selected.
        countryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(deviceRegion(context));
        setText(getSelectedCountryCodeWithPlus());
    }

    /** The SIM's or network's country, else the country of the context's locale. */
    private static String deviceRegion(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String region = null;
        if (telephony != null) {
            region = telephony.getSimCountryIso();
            if (TextUtils.isEmpty(region)) {
                region = telephony.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(region)) {
            Locale locale = context.getResources().getConfiguration().locale;
            region = locale != null ? locale.getCountry() : null;
        }
        return region == null ? "" : region.toUpperCase(Locale.US);
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + countryCode;
    }
}
