/*
 * Launches MainActivity via StubApp and taps the Whatsapp text view. The test then takes the
 * intent the activity tried to start from Robolectric's shadow, which records it instead of
 * opening another app. It checks that the intent is a contacts insert prefilled with the contact
 * name and number from string resources.
 */
package com.velvenex.radiomarcavitoria.modules.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;

import com.velvenex.radiomarcavitoria.R;
import com.velvenex.radiomarcavitoria.StubApp;
import com.velvenex.radiomarcavitoria.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WhatsappFragmentTest {

    @Test
    public void tappingTheTextOpensAddContactWithTheStationsNumber() throws Exception {
        MainActivity activity = StubApp.launch(StubApp.base());

        activity.findViewById(R.id.textAddWhatsapp).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        // The data URI targets the Contacts table, so the device's add-contact screen handles the
        // intent.
        assertEquals(ContactsContract.Contacts.CONTENT_URI, intent.getData());
        assertEquals(activity.getString(R.string.whatsapp_contact_name), intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals(activity.getString(R.string.whatsapp_number), intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }
}
