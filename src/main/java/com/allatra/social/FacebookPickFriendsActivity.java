/*
 * Hosts the Facebook SDK friend picker. When Done is pressed it turns the selection into player
 * objects, sets the activity result to OK and opens an "apprequests" web dialog. Callers fill the
 * intent through populateParameters, and on a fresh start those extras become the picker's
 * arguments. onStart loads the friend data and shows any failure as a toast. The dialog fields are
 * set when a dialog is shown and cleared by its completion listener.
 */
package com.allatra.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.widget.Toast;

import com.allatra.gameengine.R;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.PickerFragment;
import com.facebook.widget.WebDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPickFriendsActivity extends FragmentActivity  {
	com.facebook.widget.FriendPickerFragment friendPickerFragment;
    private   WebDialog dialog = null;
    private String dialogAction = null;
    private Bundle dialogParams = null;
    
    /**
     * Puts the user id and the multi-select and title-bar flags into the intent; onCreate hands
     * all extras unchanged to the picker as its arguments.
     */
    public static void populateParameters(Intent intent, String userId,  boolean multiSelect, boolean showTitleBar) {
        intent.putExtra("com.facebook.widget.FriendPickerFragment.UserId", userId);
        intent.putExtra("com.facebook.widget.FriendPickerFragment.MultiSelect", multiSelect);
        intent.putExtra("com.facebook.widget.PickerFragment.ShowTitleBar", showTitleBar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pick_friends_activity);

        FragmentManager fm = getSupportFragmentManager();

        // The fragment is created and added only on a fresh start; after a restore the fragment
        // manager has it back.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras();
            friendPickerFragment = new com.facebook.widget.FriendPickerFragment(args);
            fm.beginTransaction().add(R.id.friend_picker_fragment, friendPickerFragment).commit();
        } else {
            friendPickerFragment = (com.facebook.widget.FriendPickerFragment) fm.findFragmentById(R.id.friend_picker_fragment);
        }
        

        friendPickerFragment.setOnErrorListener(new PickerFragment.OnErrorListener() {
            @Override
            public void onError(PickerFragment<?> fragment, FacebookException error) {
             
            }
        });
        friendPickerFragment.setOnDoneButtonClickedListener(
                new PickerFragment.OnDoneButtonClickedListener() {
                    @Override
					public void onDoneButtonClicked(PickerFragment<?> fragment) {
						// Each selected user becomes an object with its name and id, status 1 and
						// uuid -1. accumulate stores the first one under "players" as a plain
						// object and turns the key into an array from the second on, so one pick
						// gives an object and two give a two-element array.
						List<GraphUser> selectdUsers=friendPickerFragment.getSelection();
						JSONObject players = new JSONObject();
						for (GraphUser user : selectdUsers) {
							String name = user.getFirstName();
							String id = user.getId();
							JSONObject o = new JSONObject();
							try {
								o.put("name", name);
								o.put("id",id);
								o.put("status",1);
								o.put("uuid",-1);
								players.accumulate("players", o);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
						
						// The result carries only RESULT_OK and no data Intent; the request dialog
						// opens right after.
						FacebookPickFriendsActivity.this.setResult(RESULT_OK, null);
					   sendChallenge();
					}
                });
    }


    private void onError(Exception error) {

            // The error message is passed as a format argument to the app_name string, so it
            // appears only if that resource has a placeholder.
            String text = getString(R.string.app_name,
                    error.getMessage()) ;
            Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            toast.show();

    }


    @Override
    protected void onStart() {
        super.onStart();

        try {
            // Any exception from loading becomes a short toast and does not end the activity.
            friendPickerFragment.loadData(false);
        } catch (Exception ex) {
            onError(ex);
        }
    }
   

    private void sendChallenge() {
        Bundle params = new Bundle();
        params.putString("message",
                "I just smashed 100 friends! Can you beat it?");
        params.putString("title", "Challenge a friend");
        showDialogWithoutNotificationBar("apprequests", params);
    }
    /**
     * The completion listener clears all three dialog fields, whether the dialog finished normally
     * or with an error.
     */
    private void showDialogWithoutNotificationBar(String action, Bundle params) {
        // Create a new WebDialog and show it:
    	
        dialog = new WebDialog.Builder(this, Session.getActiveSession(), action,
                    params).setOnCompleteListener(new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values, FacebookException error) {
                dialog = null;
                dialogAction = null;
                dialogParams = null;
            }
        }).build();
        Window dialog_window = this.dialog.getWindow();
        this.dialogAction = action;
        this.dialogParams = params;
        this.dialog.show();
        }

}
