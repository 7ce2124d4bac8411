package com.elvorio.socialmediadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvorio.socialmediadownloader.activity.WADirectActivity;
import com.facebook.ads.AdView;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WADirectTest {

    @Test
    public void codeAndNumberOpenWhatsAppChatAndBannerIsInItsContainer() {
        WADirectActivity screen = Robolectric.setupActivity(WADirectActivity.class);
        ViewGroup banner = screen.findViewById(R.id.banner_container);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // The code is read from the picker rather than written out, so the expected address
        // follows whichever country the picker selects by default.
        String code = ((CountryCodePicker) screen.findViewById(R.id.countryPicker)).getSelectedCountryCodeWithPlus();
        ((EditText) screen.findViewById(R.id.etMobileNo)).setText("5551234567");
        screen.findViewById(R.id.btnOpenChat).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The code comes directly before the digits, with nothing between them.
        assertEquals("whatsapp://send/?&phone=" + code + "5551234567", chat.getDataString());
    }

    @Test
    public void emptyNumberIsRefusedAndNoWhatsAppShowsErrorDialog() {
        WADirectActivity screen = Robolectric.setupActivity(WADirectActivity.class);
        EditText number = screen.findViewById(R.id.etMobileNo);
        screen.findViewById(R.id.btnOpenChat).performClick();
        assertEquals("Please enter number", number.getError().toString());
        // null means that the refused number started no activity at all.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // With checkActivities on, Robolectric fails any start whose intent no activity resolves,
        // as happens when WhatsApp is absent.
        shadowOf(screen.getApplication()).checkActivities(true);
        number.setText("5551234567");
        screen.findViewById(R.id.btnOpenChat).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("WhatsApp"));
    }
}
