/*
 * Inflates the WhatsApp layout, binds its views with ButterKnife, and opens the system add-contact
 * screen prefilled with the station's name and number from string resources.
 */
package com.velvenex.radiomarcavitoria.modules.whatsapp;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvenex.radiomarcavitoria.R;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Invites the listener to add the station's WhatsApp number to the contacts.
 */
public class WhatsappFragment extends Fragment {

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whatsapp, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are unbound whenever the view is destroyed, since the fragment can outlive its
        // view and later receive a new one.
        unbinder.unbind();
    }

    /**
     * Opens the contacts app's add-contact screen with the station's name and WhatsApp number.
     */
    public void onClickAddWhatsapp() {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, getString(R.string.whatsapp_contact_name));
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, getString(R.string.whatsapp_number));
        // If no installed app handles the insert intent, startActivity throws
        // ActivityNotFoundException, which this method lets propagate.
        startActivity(intent);
    }
}
