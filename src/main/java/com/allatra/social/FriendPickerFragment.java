/*
 * A dialog fragment for choosing game invitees. Friends load into a list adapter, tapping one adds
 * a removable chip to a flow layout, and the Play button hands the chosen players to a pending
 * invite task. Two maps keyed by uid, one to the chip view and one to the friend's JSON, stay in
 * step: both gain an entry in addItem and both lose it when a chip's delete button is pressed.
 * loadFriends must run before onCreateView, because onCreateView gives the adapter to the list,
 * and enablePlay recomputes the button state and count after each change.
 */
package com.allatra.social;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.allatra.GameEngine2.GameActivity;
import com.allatra.GameEngine2.LazyImageJSONAdapter;
import com.allatra.gameengine.R;
import com.allatra.graphicsengine.ScreenDensity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class FriendPickerFragment extends DialogFragment {
	LazyImageJSONAdapter adapter;
	FlowLayout flow;
	TextView playerCount;
	Button play;
	GameActivity.PendingInviteGame successRunnable;
	HashMap<String, View> map=new HashMap<String, View>();
	HashMap<String, JSONObject> player=new HashMap<String, JSONObject>();
	/**
	 * Play is enabled only for 3 to 8 players inclusive: 2 or 9 disables it, while 3 or 8 enables
	 * it.
	 */
	int minPlayers=3;
	int maxPlayers=8;
	/**
	 * View tag key under which each chip stores its friend's uid, read back when the chip is
	 * deleted.
	 */
	final static int ID_TAG=R.id.friend_view_tag;
	public void loadFriends(Context c,SocialServices social) {
		
		 adapter= new LazyImageJSONAdapter(c);
		social.getFriends(adapter);
	}
	/**
	 * Deselects every chip except the one passed in, hiding its delete button and showing its
	 * picture again, so at most one chip shows a delete button at a time.
	 */
	void clearSelection(View selectedView) {
		
        for(int i=0;i<flow.getChildCount();i++) {
            View v = flow.getChildAt(i);
           if(v!=selectedView) {
        	            	
                    View d = v.findViewById(R.id.delete);
                    v.setSelected(false);
                    d.setVisibility(View.GONE);
                    
                    
                    v.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                    }
        	
        }
       
    }
	void enablePlay() {
        
        if(player.size()<minPlayers || player.size()>maxPlayers){
        	play.setEnabled(false);
        }
        else {
        	play.setEnabled(true);
        }
       String playerText="Players to Invite:";
        playerCount.setText(playerText + " " + player.size());
        
	}
	void addItem (View v, JSONObject  jo) {
		View.OnClickListener handler;
		final FlowLayout flow=(FlowLayout) v.findViewById(R.id.gamePlayers);
		// Friends are keyed by "uid", and one already in map is ignored, so tapping the same row
		// twice adds one chip. Rows without a uid all share the key "", so only the first of them
		// is added.
		String uid = jo.optString("uid", "");
		View old = map.get(uid);
		if(old==null){
			player.put(uid,jo);
			LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService
					(v.getContext().LAYOUT_INFLATER_SERVICE);

			final View view=inflater.inflate(R.layout.invited_friend, null);
			map.put(uid,view);
			view.setTag(ID_TAG, uid);
			final AQuery aq = new AQuery(view);
	        // The name falls back to "No Title". The picture is loaded from pic_square when
	        // present; otherwise the icon is cleared.
	        aq.id(R.id.text1).text(jo.optString("name", "No Title"));
	        aq.id(R.id.text2).text(jo.optString("uid", ""));
	        String imageUrl = jo.optString("pic_square", null);
	            			
	            if(imageUrl!=null) {
	            	final String tb=imageUrl;
	            	
	             	aq.id(R.id.icon).visible().image(tb,true,true,0, 0, null, 0);
	             
	             } else {
	            	 aq.id(R.id.icon).clear();
	             	
	             }
	            
	            view.setOnClickListener(handler=new View.OnClickListener() {
		            
		           
		            public void onClick(View clickedView) {
		               clearSelection(clickedView);
		                // clearSelection has already run, so only the clicked chip toggles. A
		                // selected chip hides its delete button and shows its picture, and an
		                // unselected one shows the delete button and hides the picture.
		                if(clickedView.isSelected()){
		                	View d = clickedView.findViewById(R.id.delete);
		                    clickedView.setSelected(false);
		                    d.setVisibility(View.GONE);
		                   
		                    
		                    clickedView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
		                    
		                }
		                else {
		                	clickedView.setSelected(true);
		                    final View d = clickedView.findViewById(R.id.delete);
		                    
		                    d.setVisibility(View.VISIBLE);
		                    // The delete handler removes the uid from both maps and the chip from
		                    // the layout, then rechecks Play; for example, going from 3 players to
		                    // 2 disables it.
		                    d.setOnClickListener(new View.OnClickListener() {
		                        
		                       
		                        public void onClick(View button) {
		                        	String view_uid = (String) clickedView.getTag(ID_TAG);
		                        	if(view_uid!=null) {
		                        		map.remove(view_uid);
		                        		player.remove(view_uid);
		                        	}
		                            flow.removeView(clickedView);
		                           
		                            enablePlay();
		                        }
		                    });
		                    
		                    
		                    clickedView.findViewById(R.id.icon).setVisibility(View.GONE);
		                }
		            }
		        });
	            flow.addView(view, new FlowLayout.LayoutParams((int)(4*ScreenDensity.Scale),(int)(4*ScreenDensity.Scale)));
	            enablePlay();
	            
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.pick_friends_activity, container, false);
		final ListView listView;
		Button dismiss;
		listView=(ListView) v.findViewById(R.id.friendList);
    	playerCount=(TextView) v.findViewById(R.id.playercount);
    	dismiss = (Button) v.findViewById(R.id.declineButton);
    	play=(Button) v.findViewById(R.id.acceptButton);
    	
    	dismiss.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View clickedView) {
				FragmentActivity fa = (FragmentActivity) clickedView.getContext();
				FragmentManager fm = fa.getSupportFragmentManager();
				// Dismiss pops the back stack and leaves the selection and the success task
				// untouched.
				fm.popBackStack();
				
			}
		});
    	play.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View clickedView) {
				
				// The list follows the HashMap's iteration order, not the order in which friends
				// were picked. The fragment is popped first; the pending task receives the list
				// and runs on the UI thread only if one was set.
				JSONArray playerList = new JSONArray();
				for(JSONObject jo :player.values()) {
					playerList.put(jo);
				}
				FragmentActivity fa = (FragmentActivity) clickedView.getContext();
				FragmentManager fm = fa.getSupportFragmentManager();
				fm.popBackStack();
				if(successRunnable!=null) {
					successRunnable.players=playerList;
					
						fa.runOnUiThread(successRunnable); 
				}
				
				
			}
		});
    	flow=(FlowLayout) v.findViewById(R.id.gamePlayers);
    	
        listView.setClickable(true);
        listView.setEnabled(true);
        listView.requestFocus();
        listView.requestFocusFromTouch();
        listView.setAdapter(adapter);
        
        // Set up on item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
            	JSONObject jo = (JSONObject) listView.getItemAtPosition(position);
            	addItem(v,jo);
            	
            }
        });
        // With no players yet, this starts with Play disabled and the count at 0.
        enablePlay();
        return v;

    }
	public void setSuccessRunnable(GameActivity.PendingInviteGame successRunnable) {
		this.successRunnable = successRunnable;
	}
}
