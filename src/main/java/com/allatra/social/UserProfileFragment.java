/*
 * A dialog that collects an alias, a birthday and a gender for an anonymous profile. Accept saves
 * them to the default shared preferences, and decline just closes the dialog. The host activity
 * must implement SocialListener, because accept casts it to that type and calls signedIn after
 * saving.
 */
package com.allatra.social;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.allatra.gameengine.R;

import java.util.Date;

public class UserProfileFragment extends DialogFragment {
	
	
	public static UserProfileFragment newInstance(){
		UserProfileFragment frag = new UserProfileFragment();
		Bundle args = new Bundle();
		frag.setArguments(args);
		return frag;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.user, container, false);  
        getDialog().setTitle("User Profile");
        
        Button declineButton = (Button) v.findViewById(R.id.declineButton);
        declineButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
               decline();				
			}        	
        });
        Button acceptButton = (Button) v.findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
               accept();				
			}        	
        });
        
        DatePicker datePicker = (DatePicker) v.findViewById(R.id.datePicker1);
        // Setting the picker's maximum to the current time rules out a birthday in the future.
        datePicker.setMaxDate(new Date().getTime());
       

        return v;
    }

	/**
	 * Reads fields through getView(), so it only works while the dialog's view exists.
	 */
	void accept() {
	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	  SharedPreferences.Editor e = prefs.edit();
	  EditText te = (EditText) getView().findViewById(R.id.aliasText);
	  String alias = te.getText().toString();
	  e.putString("anon_profilename", alias);
	  
	  DatePicker datePicker = (DatePicker) getView().findViewById(R.id.datePicker1);
      // A birthday is stored only for years before 2010; otherwise the old anon_birthday value
      // stays. The Date constructor takes years since 1900 and a 0-based month, which matches the
      // picker's month. For example, year 1985, month 4, day 12 gives Date(85, 4, 12), which is 12
      // May 1985 at local midnight, stored as epoch milliseconds.
      if (datePicker.getYear() < 2010){
        e.putLong("anon_birthday", (new Date(datePicker.getYear() - 1900, datePicker.getMonth(), datePicker.getDayOfMonth())).getTime());
      }
      RadioGroup sexGroup = (RadioGroup) getView().findViewById(R.id.gender_group);
      // If no gender is checked, the id matches neither button, and anon_gender keeps its previous
      // value.
      int id = sexGroup.getCheckedRadioButtonId();
      // stored gender codes: 1 = male, 2 = female
      if (id == R.id.male)
    	  e.putInt("anon_gender", 1);
      if (id == R.id.female)
    	  e.putInt("anon_gender", 2);
      // commit writes synchronously, so the listener reads the new values when signedIn runs.
      e.commit();
	  ((SocialListener) getActivity()).signedIn();
	  dismiss();
	}

	void decline() {
	  dismiss();
	}
	


}
