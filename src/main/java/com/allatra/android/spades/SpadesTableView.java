/*
 * Draws and drives a four-seat Spades table from a SpadesGameModel. updateBoard rebuilds the whole
 * sprite list on each change: it runs helpers for the away overlay, the round summary, the drop
 * target, passing, the hand layout, the trick, the trick award, the players and the dealer marker,
 * then hands the list to spriteRenderer. Seats are rotated so the local player
 * (model.getIndex(playerId)) is always seat 0, and other players sit at (player - index + 4) % 4.
 * Animations are queued on mCardMover as DisplayActions and Pulses, paced by mSpeed. Clicks and
 * drags either edit the shared cardsToPass selection and post another board update, or send JSON
 * commands through the activity's game service.
 */
package com.allatra.android.spades;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.allatra.android.cardgame.CardBitmapFactory;
import com.allatra.android.cardgame.CardSprite;
import com.allatra.android.cardgame.CardTableView;
import com.allatra.android.cardgame.ChatSprite;
import com.allatra.android.cardgame.LastTrickSprite;
import com.allatra.android.cardgame.PassSprite;
import com.allatra.android.cardgame.Pulse;
import com.allatra.android.cardgame.TrickDropTarget;
import com.allatra.android.cardgame.UserInfo;
import com.allatra.card.Card;
import com.allatra.common.game.GameModel;
import com.allatra.common.game.MessageData;
import com.allatra.gameengine.AwaySprite;
import com.allatra.gameengine.CardDebug;
import com.allatra.graphicsengine.DisplayAction;
import com.allatra.graphicsengine.ImageSprite;
import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;
import com.allatra.graphicsengine.TextSprite;
import com.allatra.spades.SpadesGameModel;
import com.allatra.spades.SpadesStrategy;
import com.allatra.spades_ads.R;
import com.nullwire.trace.DefaultExceptionHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpadesTableView extends CardTableView implements Renderable.ClickListener
{
	/**
	 * One end-of-game score panel per model player index, not per seat. updateBoard adds all four
	 * hidden on every rebuild, and the deferred summary action positions them and decides which
	 * ones show.
	 */
	EndGameSummary endGame[] = new EndGameSummary[4];
	RoundSummarySprite  summary;
	LastTrickSprite lastTrickSprite;
	TrickDropTarget dropTarget;
	/**
	 * Set when the player taps the away overlay, so later rebuilds keep the overlay hidden while
	 * the model still reports them away. doAway clears it once the model no longer marks the
	 * player away.
	 */
	boolean localBack = false;
	Renderable.ClickListener summaryListener;
	Renderable.ClickListener passListener;
	PassSprite passSprite;
	AwaySprite away;
	int lastRound = -1;
	int trickCards = 0;
	SpadesScoreBannerSprite bannerSprite;
	
	/**
	 * A NullPointerException from the base touch handling is rethrown as an Error with a fixed
	 * message. Any other exception passes through unchanged.
	 */
	@Override
    public boolean onTouchEvent(final MotionEvent event) {
           try
           {
                  return super.onTouchEvent(event);
           }
           catch(NullPointerException ex)
           {
                  throw new Error("Null Pointer in onTouchEvent");
           }
    }
	
	@Override
	public GameModel getGameModel()
	{
		return model;
	}
	
	/**
	 * The context must be a SpadesActivity: it is cast here to read isTablet, and the listeners
	 * and later methods cast it again.
	 */
	public SpadesTableView(Context context, AttributeSet attrs)
	{ 
		super(context, attrs);
		model = new SpadesGameModel();
		 summary = new RoundSummarySprite(context);
		 
		Bitmap mDealerBmp = BitmapFactory.decodeResource(getResources(), R.drawable.dealer);
		// The dealer marker is 24 density units square, for example 48 by 48 pixels at a scale of
		// 2.
		Rect drect = new Rect(0, 0, (int)(ScreenDensity.Scale * 24), (int)(ScreenDensity.Scale * 24));
		mDealerSprite = new ImageSprite(mDealerBmp, drect, null);
		mDealerSprite.z = zDealer;
		mDealerSprite.mClickable = false;
		
		dropTarget = new TrickDropTarget();
		dropTarget.mClickable = false;
		dropTarget.z = 1;

		summary.mClickable = true;

		// A z of 100000 keeps the summary above the banner (10000) and the end-game panels (9999).
		// The away overlay uses 1000000, so it sits above everything.
		summary.z = 100000;
		summary.mVisible = false;
		// Tapping the summary hides it and releases the card-mover wait that the summary's display
		// action set. At GAME_OVER it also ends the game in the activity, the service and this
		// view. m was read before endGame() replaced the model field, so the away check still sees
		// the finished game.
		summaryListener = new Renderable.ClickListener() {
			@Override
			public void onClick(Renderable r) {
				if (r == summary)
				{
					summary.mVisible = false;
					mCardMover.setWait(false);
					SpadesGameModel m = (SpadesGameModel)model;
					// game over
					if(m.state == SpadesGameModel.GAME_OVER)
					{
						SpadesActivity a = (SpadesActivity)getContext();
						a.endGame();
						a.mGameService.endGame(false);
						endGame();	
						
						int index = m.getIndex(playerId);
						// getIndex can return a negative value when playerId is not seated, so the
						// bounds check keeps the away lookup inside the array.
						if(index >= 0 && index < m.away.length && m.away[index] == true)
						{							
							a.mGameService.disconnect(true);
							a.showLocal();
						}
					}
				}
			}
		};
		summary.setOnClickListener(summaryListener);
		
		// The pass button sends the current selection only while the model is PASSING. The number
		// of selected cards is not checked here; passCard and doDrop cap it instead.
		passListener = new Renderable.ClickListener() {
			@Override
			public void onClick(Renderable r) {
				if (r == passSprite)
				{
					SpadesGameModel m = (SpadesGameModel)model;
					// passing
					if(m.state == SpadesGameModel.PASSING)
					{
						passCards(cardsToPass);
					}
				}
			}
		};
		
		passSprite = new PassSprite(context);
		passSprite.setOnClickListener(passListener);
		passSprite.mVisible = false;

		newDrop = true;
		// Routes card clicks and away-overlay clicks to this view's onClick. updatePass and doAway
		// register mClickListener on those sprites.
		mClickListener = this;
			 
		SpadesActivity a = (SpadesActivity)getContext();
		lastTrickSprite = new LastTrickSprite(context, a.isTablet());	 
		
		away = new AwaySprite();		
		bannerSprite = new SpadesScoreBannerSprite(context);
		bannerSprite.z = 10000;
		bannerSprite.mVisible = true;
		
		for(int i=0; i < 4; i++)	
		{
			// The panels start visible at z 9999, just under the banner. updateBoard hides them
			// again on each rebuild until a hand ends.
			endGame[i] = new EndGameSummary(a.isTablet());
			endGame[i].mVisible = true;
			endGame[i].z = 9999; 
		}		
	}
	
	@Override
	public void freeResources()
	{
		// The pending progress tick is removed before the base release, so no countdown update
		// runs on a released view.
		removeCallbacks(updateProgressRunnable);
		super.freeResources();
	}
	
	/**
	 * Each player the server waits on gets a countdown: the percentage of timeoutDuration elapsed
	 * since lastClientTime, capped at 100. Everyone else gets -1. For example, 4500 ms elapsed of
	 * a 15000 ms timeout gives 4500 * 100 / 15000 = 30.
	 */
	@Override
	protected void updateProgress()
	{
		SpadesGameModel model = (SpadesGameModel)this.model;

		
		// A zero or negative timeout means there is no countdown. Returning here also skips the
		// render and the rescheduling below.
		if(model.timeoutDuration <= 0)
			return;
 
		for(int i=0; i < 4; i++)
		{
			String mId = model.mIds[i];
			if(playerSpriteMap.containsKey(mId))
			{
				SpadesPlayerSprite ps = (SpadesPlayerSprite)playerSpriteMap.get(mId);
				if(ps == null)
					continue;
				
				// Shows a countdown only for players the server is waiting on: those still to pass
				// while passing, otherwise the current player.
				if(model.state == SpadesGameModel.PASSING && model.waitingForIdToPass(mId) || model.state != SpadesGameModel.PASSING && model.getCurrentPlayer() == i)
				{
					float delta =  System.currentTimeMillis() - lastClientTime;
					// The value is multiplied by 100 before dividing so the float keeps the
					// percentage scale.
					delta *= 100;
					delta = delta / model.timeoutDuration;
					if(delta > 100)
						delta = 100;
					ps.progress = (int)delta;
				}
				else
				{
					ps.progress = -1;
				}
			}
		}
		requestRender();
		// posted keeps repeated calls from queuing more than one delayed tick a second. Once a
		// game winner exists it is reset and nothing more is scheduled.
		if(model.gameWinner < 0)
		{
			if(!posted)
			{
				posted = true;
				postDelayed(updateProgressRunnable, 1000);
			}
		}
		else
		{
			posted = false;
		}
	}
	
	/**
	 * Updates round summary sprite
	 *  
	 * @param model
	 * @param index
	 */
	void updateSummary(final SpadesGameModel model, final int index)
	{
		// end of round or game over
		if(model.state == SpadesGameModel.HAND_OVER || model.state == SpadesGameModel.GAME_OVER)
		{
			SpadesActivity a = (SpadesActivity)getContext();
			a.prepInterstialDelayed();
	
			for(int i=0; i < 4; i++)
			{
				// Clearing every slot matters because updateBoard shows the last-trick sprite only
				// when slot 0 holds a card.
				lastTrickSprite.mCards[i] = -1;
				lastTrickSprite.mVisible = false;
			}
			summary.mPartner = model.partner;
			summary.data = model.scoreSummary;
			summary.adSize = adHeight;
			
			// In partner mode, rows 0 to 2 are the local player, the partner and the entry picked
			// by index parity (4 or 5). Rows 3 to 5 are the left-hand player, that player's
			// partner and the other parity entry. For example, index 1 gives {1, 3, 5, 2, 0, 4}.
			if(model.partner)
			{
				summary.lookup[0] = index;
				summary.lookup[1] = (index+2) % 4;
				summary.lookup[2] = (index % 2) + 4;
	
				summary.lookup[3] = (index+1) % 4;
				summary.lookup[4] = (index+3) % 4;
				summary.lookup[5] = ((index+1) % 2) + 4;
			}
			else
			{
				// Without partners, rows 0 to 3 list the four players clockwise from the local
				// player, and rows 4 and 5 both point at entry 5.
				summary.lookup[0] = index;
				summary.lookup[1] = (index+1) % 4;
				summary.lookup[2] = (index+2) % 4;
				summary.lookup[3] = (index+3) % 4;
				summary.lookup[4] = 5;
				summary.lookup[5] = 5;
	
			}
	
			if(model.partner)
	    	{
	    		// The winner is stored relative to the local player; adding 4 keeps the value
	    		// non-negative. With partners, a parity of 0 means the local player's pair won.
	    		// For example, index 3 and gameWinner 1 give (4 - 3 + 1) % 2 = 0. Without partners
	    		// it is a seat offset, so the same numbers give seat 2.
	    		summary.winner = model.gameWinner >= 0 ? (4 - index + model.gameWinner) % 2 : -1;
	    	}
	    	else
	    	{
	    		summary.winner = model.gameWinner >= 0 ? (4 - index + model.gameWinner) % 4 : -1;
	    		if(summary.winner >= 0)
	    		{
	    			// The winner's name comes from the player sprite that updatePlayers stores
	    			// under the same id in playerSpriteMap.
	    			SpadesPlayerSprite ps = (SpadesPlayerSprite)playerSpriteMap.get(model.mIds[model.gameWinner]);
	    			summary.winnerName = ps.name;
	    		}
	    	}				
								
								// This action runs only when the card mover reaches it. It pauses
								// the mover until the summary is tapped, hides the banner and
								// places each end-game panel next to its player's sprite.
								// awardTrick, called later in the same updateBoard, also queues
								// its actions with addPendingFront.
								DisplayAction d = new DisplayAction(new Runnable() {
									public void run() {
										SpadesActivity a = (SpadesActivity)getContext();
										if(a != null)
										{
		
		
											mCardMover.setWait(true);
											summary.mVisible = true;
											
											updateBannerSprite(model);
											bannerSprite.mVisible = false; 
											
											// With partners, players 0 and 2 share table entry 4,
											// and players 1 and 3 share entry 5. Without partners,
											// each player uses their own entry.
											for(int i=0; i < 4; i++)
											{
												int tableIndex;
												String mId = model.mIds[i];
												if(model.partner)
												{
													
													if(i == 0 || i == 2)
														tableIndex = 4;
													else
														tableIndex = 5;
												}
												else
												{
													tableIndex = i;
												}
												endGame[i].update(model, tableIndex);
												float height = endGame[i].measure();
												if(playerSpriteMap.containsKey(mId))
												{
													SpadesPlayerSprite ps = (SpadesPlayerSprite)playerSpriteMap.get(mId);
		
													endGame[i].mHeight = height;
													endGame[i].x = ps.playerInfo.endX;
													boolean landscape = false;
													if(getWidth() > getHeight())
														landscape = true;
		
													// Placement depends on seat and orientation. With
													// partners, only seats 0 and 3 keep a visible panel:
													// one for the local player's pair (seats 0 and 2)
													// and one for the other pair (seats 1 and 3).
													switch(ps.seatNum)
													{
													case 0:
														endGame[i].mVisible = true;
														if(landscape)
														{
															if(model.partner)
															{
																endGame[i].x = ps.mDst.right;
																endGame[i].y = ps.mDst.top - height;
															}
															else
															{
																endGame[i].x = ps.mDst.right;
																endGame[i].y = ps.mDst.bottom - height;
															}
														}
														else
														{
															endGame[i].x = ps.mDst.left;
															endGame[i].y = ps.mDst.top - height;
														}
														break;
														
													case 1:
														if(model.partner)
														{
															endGame[i].mVisible = false;
														}
														else
														{
															endGame[i].mVisible = true;
														}
														if(landscape)
														{
															endGame[i].x = ps.mDst.left;
															endGame[i].y = ps.mDst.top - height;
														}
														else
														{
															endGame[i].x = ps.mDst.left;
															endGame[i].y = ps.mDst.bottom;
														}
														break;
														
													case 2:
														
														if(model.partner)
														{
															endGame[i].mVisible = false;
														}
														else
														{
															endGame[i].mVisible = true;
														}
														if(landscape)
														{
															endGame[i].x = ps.mDst.right;
															endGame[i].y = ps.mDst.top;
														}
														else
														{
															endGame[i].x = ps.mDst.left;
															// Keeps the North panel from running past the right
															// edge in portrait by pulling it left by its
															// overflow.
															if(endGame[i].x + endGame[i].mWidth > getWidth())
																endGame[i].x = getWidth() - endGame[i].mWidth;
															endGame[i].y = ps.mDst.bottom;
														}
														break;
		
													case 3:
														if(model.partner)
														{
															endGame[i].mVisible = true;
														}
														else
														{
															endGame[i].mVisible = true;
														}
														if(landscape)
														{
															endGame[i].x = getWidth() - endGame[i].mWidth;
															endGame[i].y = ps.mDst.top - height;
														}
														else // portrait
														{
															if(model.partner)
															{
																endGame[i].x = getWidth() - endGame[i].mWidth;
																endGame[i].y = ps.mDst.top - height;
	
															}
															else
															{
																endGame[i].x = getWidth() - endGame[i].mWidth;
																endGame[i].y = ps.mDst.bottom;
															}
														}
														break;
													
													}
												}
											}
										}
									}
								
								}, true, true, "Show Hand Over");
								
								// The summary pause is queued only when the local player is not
								// away, except at game over. An away player's hands roll on
								// without stopping for it.
								if(!model.away[index] || model.state == SpadesGameModel.GAME_OVER)
								{
									mCardMover.addPendingFront(d);
									
								}
								
								if(model.state == SpadesGameModel.GAME_OVER)
								{
									away.mVisible = false;
								}
							}
		else
				summary.mVisible = false;
			summary.mWidth = (float)getWidth();
		summary.mHeight = (float)getHeight();
	}
	
	/**
	 * Rotates model trick slots into seat order so slot 0 is the local player. For example, with
	 * index 2, model slot 3 goes to (3 + 4 - 2) % 4 = 1. The + 4 keeps the value non-negative for
	 * inputs from 0 to 3.
	 */
	void updateLastTrickSprite(SpadesGameModel model, int index)
	{
		final int awardSeat = (Math.abs(model.trickWinner + 4 - index) % 4);
		lastTrickSprite.awardSeat = awardSeat;
		lastTrickSprite.twosHigh = model.deck == SpadesGameModel.k2WildDeck;
		for(int i=0; i < 4; i++)
		{
			int trickCard = model.trick[i];				
			int tOffset = (Math.abs(i + 4 - index) % 4);
			lastTrickSprite.mCards[tOffset] = trickCard;
		}
	}
	
	/**
	 * Move trick to winner.
	 * 
	 * @param r list of sprite to add to 
	 * @param model game model
	 * @param index index of player
	 */
	void awardTrick(List<Renderable> r, final SpadesGameModel model, final int index) 
	{
		if(model.trickWinner >= 0)
		 {
			int offset = (Math.abs(model.trickWinner + 4 - index) % 4);
			// Seat locations are stored under the keys "p0" to "p3", keyed by the seat offset and
			// not the model index.
			final PlayerInfo awardInfo = (PlayerInfo)mLocationMap.get("p" + offset);
			final ArrayList<CardSprite> trickSprites = new ArrayList<CardSprite>();

			final int awardSeat = offset;
			lastTrickSprite.awardSeat = awardSeat;
			lastTrickSprite.twosHigh = model.deck == SpadesGameModel.k2WildDeck;
			
			for(int i=0; i < 4; i++)
			{
				int trickCard = model.trick[i];				
				// Negative trick entries are empty slots. Cards without a sprite are skipped, so
				// the award can move fewer than four sprites.
				if(trickCard >= 0 && cardToSprite.containsKey(trickCard))
				{
					CardSprite cardSprite = cardToSprite.get(trickCard);
					trickSprites.add(cardSprite);
				}
			}
			DisplayAction d = new DisplayAction(new Runnable() {
				public void run() {
					for(CardSprite cardSprite : trickSprites)
					{
						moveTo(cardSprite, cardSprite.x + awardInfo.awardX, cardSprite.y + awardInfo.awardY, cardSprite.z, cardSprite.angle, (long)(300 * mSpeed));
					}
					getContext();
					updateBannerSprite(model);
					updateLastTrickSprite(model, index);	
				}
			
			}, true, true, "Award Trick 1");
			
			DisplayAction d2 = new DisplayAction(new Runnable() {
				public void run() {
					for(CardSprite cardSprite : trickSprites)
						cardToSprite.remove(Integer.valueOf(cardSprite.getCardValue()));
				}
			
			}, true, true, "Award Trick 2");
			
			mCardMover.addPendingFront(d2);
			mCardMover.addPendingFront(d);
		 }
	}

	List<Integer> cardsToPass = new ArrayList<Integer>();

	/**
	 * Applies the move to the local model at once: it cancels any animation on the card's sprite,
	 * clears trickWinner and posts a board update. The server message is sent separately by
	 * playCard(int); onClick and showPlayCard call both.
	 */
	public void playCard(String player, int card)
	{
		SpadesGameModel spadesModel = (SpadesGameModel)model;
		if(spadesModel != null)
		{
			if(cardToSprite.containsKey(card))
			{
				ImageSprite is = cardToSprite.get(card);
				mCardMover.cancelAnimation(is);
			}
			spadesModel.playCard(player, card);
			spadesModel.trickWinner = -1;
			postUpdateBoard();
		}
	}
	

	void updateBannerSprite(SpadesGameModel model)
	{
		
		int index = model.getIndex(playerId);

		// The banner is 80 density units tall on views wider than 700 units, otherwise 50. For
		// example, 1080 pixels at a scale of 2 is 540 units, which gives 50 * 2 = 100 pixels.
		if(getWidth()/ScreenDensity.Scale > 700) {	
		    bannerSprite.mHeight = 80 * ScreenDensity.Scale;
		} else{		
		    bannerSprite.mHeight = 50 * ScreenDensity.Scale;
		}
		bannerSprite.x = 0;
		bannerSprite.y = 0;
    	bannerSprite.playerIndex = index;
    	bannerSprite.updateScore(model);
	}

		
	/**
	 * Returns the hand mask without the selected cards and, while the pass sprite shows, lays each
	 * selected card into the next pass slot in selection order. After passing ends it runs a
	 * one-time exit animation instead and drops the chosen cards from cardToSprite and the
	 * selection.
	 */
	long updatePass(SpadesGameModel model, long cards, List<Renderable> r, int index)
	{
		long nonPassedCards = cards;
		int passedCount = 0;
		if(passSprite.mVisible)
		{
			for(Integer i : cardsToPass)
			{
				// For example, selected card 5 clears bit 5 (1L << 5 = 32) from the mask handed to
				// layoutPlayerCards.
				nonPassedCards &= ~(1l << i);
				CardSprite cs = cardToSprite.get(i);
				if(cs != null)
					cs.mScale = 1;
				
				moveTo(cs, passSprite.getCardX(passedCount), passSprite.getCardY(), passSprite.z + 1, 0.f, 0);
				r.add(cs);
				// Selected cards stay clickable and draggable, so tapping one calls passCard again
				// to deselect it, or it can be dragged back to the background.
				cs.setOnClickListener(mClickListener);
				cs.mClickable = true;	
				cs.draggable = true;
				passedCount++;
			}
		}
		else
		{
			// updatePassing sets animatePass on every PASSING rebuild, so this branch animates
			// only on the first rebuild after the state leaves PASSING. It then resets the flag.
			if(animatePass)
			{
				int opp = (index + 1) % 4;
				// If the next player had cards to pass, two hidden card backs cross the screen
				// from opposite sides at a third of the height.
				if(model.passingCards[opp] != 0)
				{		
					CardSprite cs;
					cs = createCardSprite(1, 0, getHeight()/3);
					cs.hidden = true;
					cs.mVisible = true;
					
					Pulse p = new Pulse(cs, cs.x, cs.y, 0.f, 0.7f, getWidth(), cs.y, 0.f, 0.7f, 0, (long)(300 * mSpeed), spriteRenderer);				
					mCardMover.add(p);
					
					cs = createCardSprite(1, getWidth(), getHeight()/3);
					cs.hidden = true;
					cs.mVisible = true;

					Pulse p1 = new Pulse(cs, cs.x, cs.y, 0.f, 0.7f, 0.f, cs.y, 0.f, 0.7f, 0, (long)(300 * mSpeed), spriteRenderer);				
					mCardMover.add(p1);
				}			
			}
			if(cardsToPass.size() > 0)
			{
				for(Integer i : cardsToPass)
				{
					if(animatePass)
					{
						CardSprite cs = cardToSprite.get(i);
						if(cs == null)
							continue;
						// Each passed card shrinks from scale 1 to 0.7 while flying to the top
						// centre.
						Pulse p = new Pulse(cs, cs.x, cs.y, 0.f, 1.f, getWidth()/2, 25, 0.f, 0.7f, 0, (long)(300 * mSpeed), spriteRenderer);				
						mCardMover.add(p);
					}
					cardToSprite.remove(i);
				}
				cardsToPass.clear();
			}
			if(animatePass)
			{
				mCardMover.mBlockActions = true;
				animatePass = false;
			}
		}
		passSprite.cardCount = passedCount;
		return nonPassedCards;
	}
	
	void updatePlayers(SpadesGameModel model, int index, List<Renderable> r)
	{
		// New bids are staggered: the first starts after 750 * mSpeed ms, and each later one 800 *
		// mSpeed ms after it. At mSpeed 1 this gives 750, 1550 and 2350 ms.
		int delay = (int)(750 * mSpeed);
    	
    	for(int i=0; i < 4; i++)
    	{   
        	// Seat i shows player (index + i) % 4. For example, index 2 puts players 2, 3, 0 and 1
        	// in seats 0 to 3.
        	int player = (index + i) % 4;
        	String mId = model.mIds[player];
			SpadesPlayerSprite ps;
        	
	    	PlayerInfo pInfo = (PlayerInfo)mLocationMap.get("p" + i);
			if(playerSpriteMap.containsKey(mId))
			{
				ps = (SpadesPlayerSprite)playerSpriteMap.get(mId);
			}
			else
			{
				ps = new SpadesPlayerSprite(getContext());
				spriteRenderer.addSprite(ps);
				playerSpriteMap.put(mId, ps);
			}
			ps.playerInfo = pInfo;
			ps.seatNum = i;
			boolean partner = model.partner;
			r.add(ps);
		    ps.name = model.mIds[player];
		    ps.numCards = Card.count(model.cards[player]);		    
			UserInfo.Info info = UserInfo.getUser(mId);
			if(info != null)
			{
				ps.name = info.name;
				if(info.avatar != null)
					ps.avatar = info.avatar;
			}
			// The local player's own count is zeroed because their hand is drawn as real cards.
			if(player == index)
				ps.numCards = 0;
			else
				ps.mDrawCards = drawPlayerCards;
		    ps.tricks = model.tricksWon[player];
		    ps.x = pInfo.x;
		    ps.y = pInfo.y;
		    ps.z = zPlayer;
		    
		    // Every earlier name assignment is overwritten here. The switch then gives each seat
		    // from 0 to 3 a compass label.
		    ps.name = "";
		    // In portrait while bidding, the local player's sprite is raised to card height minus
		    // its own height.
		    if(ps.seatNum == 0 && getHeight() > getWidth() && model.state == SpadesGameModel.BIDDING)
				ps.y = getCardHeight() - getPlayerSpriteHeight();
		    
		    switch(ps.seatNum) 
		    {
		    case 0:
		        ps.name = "South";
		        break;
		    case 1:
		        ps.name = "West";
		        break;
		    case 2:
		        ps.name = "North";
		        break;
		    case 3:
		        ps.name = "East";
		        break;
		    }
		    ps.topOffset = pInfo.topOffset * ScreenDensity.Scale;
		    ps.updateSize(getWidth());
	    	
	        boolean whizOrMirror = (model.bidMode == SpadesGameModel.kWhiz || model.bidMode == SpadesGameModel.kMirror);

	        // A bid is animated only when it differs from the value the sprite last showed, is
	        // non-negative and trickCards is 0, and either mAnimateBids is on or a whiz or mirror
	        // bid is to be shown. ps.bid is updated below, so the same bid never animates twice.
	        if(((mAnimateBids) || (whizOrMirror && showSpecialBid)) &&
				 ps.bid != model.bids[player] && model.bids[player] >= 0 && trickCards == 0)
			{
				String s = "" + model.bids[player];
				if(whizOrMirror) {
					if(model.bids[player] == 1)
		                s = "1 Spade";
		            else
		                s = model.bids[player] + " Spades";
				}
		        if(model.bids[player] == SpadesGameModel.blind_nil)
		            s = "Blind";
		        if(model.bids[player] == SpadesGameModel.nil) 
		            s = "Nil";
				final TextSprite ts = new TextSprite(s);
				ts.mPaint.setFakeBoldText(true);
				ts.mPaint.setTextSize(20 * ScreenDensity.Scale);
				ts.mPaint.setShadowLayer(2 * ScreenDensity.Scale, 2, 2, Color.BLACK);
				ts.x = ps.x + ps.boxWidth;
		        // If the text would start within 25 density units of the right edge, it moves to
		        // the left of the sprite by its measured width.
		        if(ts.x + 25 * ScreenDensity.Scale > getWidth()) {
		            ts.x = ps.x - ts.mPaint.measureText(s);
		        }
		        float y2 = ps.y;
		        if(y2 < 0) y2 =0;
		        ts.y = y2 + (40 * ScreenDensity.Scale);
				ts.z = zBid;
				spriteRenderer.addSprite(ts);
				// Even seats (0 and 2) are red and odd seats (1 and 3) are blue, so partners share
				// a colour.
				if((i % 2) == 0)
		            ts.mPaint.setColor(Color.RED);
				else
				    ts.mPaint.setColor(Color.BLUE);

				Pulse p = new Pulse(ts, ts.x, ts.y, 0.f, 1.f, ts.x, ts.y, 0.f, 0.75f, delay, (long)(500  * mSpeed), spriteRenderer);				
				mCardMover.add(p);
				delay += (int)(800 * mSpeed);
			}
			ps.bid = model.bids[player];
		    ps.vertical = i == 1 || i == 3;
		    // After a hand, sprites shift to leave room for the end-game panels positioned by the
		    // summary action.
		    if(model.state == SpadesGameModel.HAND_OVER || model.state == SpadesGameModel.GAME_OVER)
		    {
				boolean landscape;
				if(getWidth() > getHeight())
					landscape = true;
				else
					landscape = false;
		    	
		    	switch(ps.seatNum) {
        		case 0:
        			if(landscape)
        			{
	        			if(!model.partner)
	        			{
							ps.x = getWidth()/2 - ps.mWidth/2 - endGame[i].mWidth/2;
	        			}
						if(model.state == SpadesGameModel.GAME_OVER)
						{
							ps.y -= 24 * ScreenDensity.Scale;
						}
        			}
        			else
        			{
        				ps.y += 70 * ScreenDensity.Scale;
        			}
        			break;
        		case 1:
        			if(!model.partner) {
		    			if(landscape) {
	        				ps.y = getHeight()/3 + 14 * ScreenDensity.Scale;
						} else {
			        		ps.y = 40 * ScreenDensity.Scale; 
						}
        			}
        			break;
        		case 2:
        			if(!model.partner)
        			{
		    			if(landscape)
		    			{
		    				ps.x = getWidth()/2 - ps.mWidth - endGame[i].mWidth/2;
        				}
        			}
        			
        			break;
	        	case 3:
        		if(landscape)
        		{
    				ps.y = getHeight()/3 + 14 * ScreenDensity.Scale;
        		}
        		else
        		{
	        		ps.y += 74 * ScreenDensity.Scale; 
        			
        		}
	        		break;
		    	}
		    }
	    }		
	}
		
	@Override
	protected void updateDealerSprite(List<Renderable> r, int dealerIndex, int current, int index)
	{
		// The dealer's seat is found the same way as other seats. For example, index 1 and
		// dealerIndex 0 give (4 - 1 + 0) % 4 = 3.
		int dealer = (4 - index + dealerIndex)  % 4;
		
		Log.e("Dealer", "Index " + index + " dealer " + dealer + " dealerLoc " + dealer + " current " + current);
    	
		PlayerInfo pInfo = (PlayerInfo)mLocationMap.get("p" + dealer);

		r.add(mDealerSprite);
		SpadesGameModel model = (SpadesGameModel)this.model;
		float deltaX = 0.f, deltaY=0.f;
		if(dealerIndex >= 0)
		{
			SpadesPlayerSprite ps = (SpadesPlayerSprite)playerSpriteMap.get(model.mIds[dealerIndex]);
			if(ps != null)
			{
				// A zero right edge means the sprite has not been laid out yet. In that case the
				// marker sits at the seat location with no offset.
				if(ps.mDst.right != 0.f)
				{				
					if(ps.seatNum == 0 || ps.seatNum == 1)
					{
						deltaX = ps.boxWidth;
						deltaY =  ps.boxHeight - 26 * ScreenDensity.Scale;
					}
					else if(ps.seatNum == 2)
					{
						deltaY += ps.boxHeight;
						deltaX += ps.boxWidth / 2 + ps.topOffset;
					}
					else if(ps.seatNum == 3)
					{
						deltaX = -1 * ps.boxWidth + 26 * ScreenDensity.Scale;
						deltaY +=  ps.boxHeight;
					}
				}
			}							
		}
		moveTo(mDealerSprite, pInfo.x + deltaX, pInfo.y + deltaY, mDealerSprite.z, 0.f, 0);
	}
	
	
	@Override 
	protected Point getStartPoint(int card)
	{
		Point p;
		SpadesGameModel model = (SpadesGameModel)this.model;
		int index = model.getIndex(playerId);
		int partner = model.getPartnerIndex(index);
		
		// A card that was in the partner's passing mask starts at a fixed point 160 density units
		// from the left on the top edge. Other cards use the base class start point.
		if(partner >= 0 && (Card.toMask(card) & model.passingCards[partner]) > 0)
		{
			p = new Point();
			p.x = (int)(160 * ScreenDensity.Scale);
			p.y = 0;
		}
		else
			p = super.getStartPoint(card);
		return p;
	}
	
	long suggestedPass = 0;
	/**
	 * Centres the pass sprite on the trick area above other sprites. While passing, it enables the
	 * whole hand for selection if the server still waits on this player, and arms animatePass for
	 * updatePass's exit animation.
	 */
	void updatePassing(SpadesGameModel model, int index)
	{
		passSprite.x = (viewWidth - passSprite.mWidth) / 2;
		passSprite.y = trickCenterY - (passSprite.mHeight / 2);
		passSprite.z = 100000;	
		if(model.state == SpadesGameModel.PASSING)
		{
	    	boolean needToPass = model.waitingForIdToPass(playerId);
	    	long cards = model.cards[index];
	    	// legal equals the whole hand, so any card may be passed. suggestedPass is reset so no
	    	// card is highlighted.
	    	long legal = cards;
	    	suggestedPass = 0;
	    	if(needToPass)
	    	{
	    		toggleCards(cards, legal, true, suggestedPass);
	    	}
	    	passSprite.mVisible = true;
	        passSprite.mNeedToPass = needToPass;
	        passSprite.cardsToPass = model.getNumCardsToPass();
	        animatePass = true;
		}
		else
		{
			passSprite.mVisible = false;
			suggestedPass = 0;
		}
	}
	
	boolean animatePass = false;

	@Override
	public Bitmap getCardBitmap(int card)
	{
		int index = -1;
		// Blocks the calling thread in 10 ms sleeps until CardBitmapFactory reports the bitmaps
		// loaded.
		while(CardBitmapFactory.mCardsLoaded == false)
		{
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Bitmap b;
		int rank = Card.getRank(card);
		int suit = Card.getSuit(card);
		SpadesGameModel spadesModel = (SpadesGameModel)model;
		if(spadesModel.deck == SpadesGameModel.kNormalDeck)
		{
			index = CardBitmapFactory.getCardBitmapIndex(card);
		}
		else if(spadesModel.deck == SpadesGameModel.kJokerDeck)
		{
			// jokers
			if(rank == Card.JOKER1)
				index = 52;
			else if(rank == Card.JOKER2)
				index = 53;
			else
				index = CardBitmapFactory.getCardBitmapIndex(card);
		}
		else if(spadesModel.deck == SpadesGameModel.k2WildDeck)
		{
			// twos high
			if(suit != Card.SPADES)
				index = CardBitmapFactory.getCardBitmapIndex(Card.make(suit, rank+1));
			else if(rank <= Card.KING)
				index = CardBitmapFactory.getCardBitmapIndex(Card.make(suit, rank+1));
			else if(rank == Card.ACE)
				index = CardBitmapFactory.getCardBitmapIndex(Card.make(Card.HEARTS, Card.TWO));
			else if(rank == Card.JOKER1)
				index = CardBitmapFactory.getCardBitmapIndex(Card.make(Card.CLUBS, Card.TWO));
			else if(rank == Card.JOKER2)
				index = CardBitmapFactory.getCardBitmapIndex(Card.make(Card.DIAMONDS, Card.TWO));
			else if(rank == Card.JOKER3)
				index = CardBitmapFactory.getCardBitmapIndex(Card.make(Card.SPADES, Card.TWO));
		}
		// An index outside 0 to 53, including the initial -1 when no branch matched, throws an
		// Error naming the card and deck. An out-of-range bitmap array is reported with the
		// serialized model and yields null.
		if(index >= 0 && index < 54)
		{
			try {
				b = CardBitmapFactory.mCardBitmaps[index];

			} catch(ArrayIndexOutOfBoundsException ex) {
				  DefaultExceptionHandler d = new DefaultExceptionHandler(null);
	      	      StringBuilder sb = new StringBuilder();
	      	      sb.append("index " + index);
	      	      sb.append("\n");
	      	      JSONObject jMessage;
				try {
					jMessage = model.serialize();
	      	      sb.append(jMessage.toString());

				} catch (JSONException e) {
				}
	      	      sb.append("\n");
	      	      if(ex != null)
	      	    	  sb.append(ex.toString());
	      	      String s = sb.toString();
	      	      if(s == null)
	      	    	  s = "no String";
	      	      
				Exception e = new Exception(s);
				d.caughtException(Thread.currentThread(), e, "SpadesActivy::getCardBitmap");
				b = null;
			}
		}
		else
		{
			throw new Error("Message trying to load index " + index + " card " + card + "Deck: " + spadesModel.deck);
		}
		return b;
	}

	@Override
    public void endGame()
    {
		// Clears sprites, the last trick, the summary and pending animations, then swaps in a
		// fresh model before the base endGame runs.
		clearSprites();
		lastTrickSprite.mCards[0] = -1;
		summary.mVisible = false;
		if(mCardMover != null)
			mCardMover.clearAll();
		model = new SpadesGameModel();
		super.endGame();
    }

	/**
	 * Sends a play command (action 1) for this player. A JSONException is swallowed, so nothing is
	 * sent and the caller is not told.
	 */
	public void playCard(int card)
	{
		SpadesActivity a = (SpadesActivity)getContext();
		JSONObject msg = new JSONObject();
		try {
			msg.put("id", a.mGameService.mGameInterface.getId());
			msg.put("card", card);
			// play action
			msg.put("action", 1);
			msg.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
			a.mGameService.sendMessage(msg);
		} catch (JSONException e) {
		}
		
	}
	public int getPlayerSpriteHeight()
	{
		// Falls back to 50 density units when the local sprite is absent or not yet measured
		// (boxHeight 0).
		int height = (int)(50 * ScreenDensity.Scale);
		if(playerSpriteMap.containsKey(playerId))
		{
			SpadesPlayerSprite ps = (SpadesPlayerSprite)playerSpriteMap.get(playerId);
			height = ps.boxHeight;
			if(height == 0)
				height = (int)(50 * ScreenDensity.Scale);
		}
		return height;
	}
	/**
	 * Toggles legality of cards to play
	 */
	public void showPlayCard() 
	{

		SpadesActivity a = (SpadesActivity)getContext();
		a.hidePrompts();
		
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		SpadesGameModel m = (SpadesGameModel)model;
		int index = m.getIndex(playerId);
		long cards = m.cards[index];
		long legal = m.getLegalPlays(playerId);
		// With the autoPlay preference on and exactly one legal card, the scan over suits 0 to 3
		// and ranks 0 to 14 finds that card. It is applied locally and sent, and the method
		// returns without enabling cards.
		if(prefs.getBoolean("autoPlay", false) && Long.bitCount(legal) == 1)
		{
			for(int suit=0; suit < 4; suit++)
			{
				for(int rank=0; rank <= 14; rank++)
				{
					if(Card.hasCard(legal, rank, suit))
					{
						int card = Card.make(suit, rank);
						if(a.mGameService != null && a.mGameService.mGameInterface != null)
						{
							playCard(a.mGameService.mGameInterface.getId(), card);
						}
						playCard(card);
						return;
					}
				}
			}
		}
		long suggestedCards = 0;
		// In suggestion debug mode, the strategy's pick is highlighted and, with AUTOPLAY, sent
		// straight away.
		if(CardDebug.SUGGESTION)
		{
			SpadesStrategy ss = (SpadesStrategy)a.mGameService.getUserStrategy(); 
			if(ss != null)
			{
		    	int suggestion = ss.playCard(m);
		    	if(CardDebug.AUTOPLAY)
		    	{
		    		playCard(suggestion);
		    	}
		    	suggestedCards = Card.toMask(suggestion);		
			}			
		}
    	toggleCards(cards, legal, true, suggestedCards);
    }
	
	/**
	 * Toggles a card in the selection: it removes the card if already chosen and adds it only
	 * while below the limit. For example, with a limit of 3 and 3 chosen, a new card returns
	 * false. A board update is posted either way.
	 */
	public boolean passCard(int card)
	{
		boolean handled = false;
		if(cardsToPass.contains(card))
		{
			cardsToPass.remove(Integer.valueOf(card));

			handled = true;
		}
		else
		{
			if(cardsToPass.size() < passSprite.cardsToPass)
			{
				cardsToPass.add(Integer.valueOf(card));
				handled = true;
			}
		}
		postUpdateBoard();
		return handled;
	}
	

	/**
	 * Builds a bit mask from the card numbers and sends it as a pass command (action 2). For
	 * example, cards 3 and 10 give 8 + 1024 = 1032.
	 */
	public void passCards(List<Integer> cardsToPass)
	{
		SpadesActivity a = (SpadesActivity)getContext();
		JSONObject msg = new JSONObject();
		long cards = 0;
		for(Integer c : cardsToPass)
			cards |= 1l << c;
		try {
			msg.put("id", a.mGameService.mGameInterface.getId());
			msg.put("cards", cards);
			// pass action
			msg.put("action", 2);
			msg.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
			a.mGameService.sendMessage(msg);
		} catch (JSONException e) {
		}
		
	}


	@Override
	protected boolean doDrop(Renderable dst, Renderable src)
	{
		boolean rc = true;
		dst.dropLeave();
		// A drop on the trick target acts as a click, so onClick plays or selects the card.
		if(dst == dropTarget)
			src.performClick();
		else if(dst == passSprite)
		{
			CardSprite cs = (CardSprite)src;
			if(cs != null)
			{
				// Returns false for a card already selected or when the selection is full. A
				// successful add returns true and rebuilds.
				if(cardsToPass.contains(cs.cardValue))
				{
					return false;	
				}
				else if(cardsToPass.size() < passSprite.cardsToPass)
				{
					cardsToPass.add(Integer.valueOf(cs.cardValue));
					postUpdateBoard();
					return rc;
				}

			}		
			rc = false;
		}
		else if(dst == mBackgroundSprite && passSprite.mVisible == true)
		{
			CardSprite cs = (CardSprite)src;
			if(cs != null)
			{
				cardsToPass.remove(Integer.valueOf(cs.cardValue));

				postUpdateBoard();
			}		
		}
		else
			rc = false;
		return rc;
	}
	
	@Override
	public void onClick(Renderable r)
	{
		SpadesActivity a = (SpadesActivity)getContext();
		SpadesGameModel m = (SpadesGameModel)model;
		// Tapping the visible away overlay asks the service to resume, hides it and sets localBack
		// so rebuilds keep it hidden.
		if(r == away && away.mVisible)
		{
			a.mGameService.back();
			away.mVisible = false;
			localBack = true;
		}
		else
		{
			int index = m.getIndex(playerId);
			long cards = m.cards[index];
			// All cards are disabled first, so a second tap can't act before the next rebuild
			// re-enables the legal ones.
			toggleCards(cards, cards, false, 0);
			a.hidePrompts();
			CardSprite cardSprite = (CardSprite)r;
			if(cardSprite != null)
			{
				if(m.state == SpadesGameModel.PASSING)
				{
					passCard(cardSprite.getCardValue());
				}
				else
				{
					playCard(a.mGameService.mGameInterface.getId(), cardSprite.getCardValue());
					Log.e("sending in Play", "playing card");
					playCard(cardSprite.getCardValue());
				}
			}
		}		
	}
	
	@Override
	public void layoutPosition()
	{
		getWidth();
		getHeight();
		super.layoutPosition();
		PlayerInfo seat2Info = (PlayerInfo)mLocationMap.get("p2");
		// Seat 2's topOffset is set after the base layout and then used by updatePlayers and
		// updateDealerSprite.
		seat2Info.topOffset = 30 * ScreenDensity.Scale;
	}
		
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	void addDropTarget(List<Renderable> r)
	{
		// The drop target becomes 200 density units square only on views at least 400 units in
		// both directions. Otherwise it keeps its previous size. It is always centred on the
		// trick.
		if(getWidth() >= 400 * ScreenDensity.Scale && getHeight() > 400 * ScreenDensity.Scale)
		{
			dropTarget.mWidth = 200 * ScreenDensity.Scale;
			dropTarget.mHeight = 200 * ScreenDensity.Scale;
		}
		dropTarget.x = (viewWidth - dropTarget.mWidth) / 2;
		dropTarget.y = trickCenterY - (dropTarget.mHeight / 2);
		r.add(dropTarget);
	}
	
	
	@Override
	public synchronized void updateBoard()
	{
		if(spriteRenderer != null)
		{
			ArrayList<Renderable> r = new ArrayList<Renderable>();
			Iterator<ChatSprite> iterator = chatSpriteMap.values().iterator();
			while(iterator.hasNext())
			{
				ChatSprite s = iterator.next();
				r.add(s);
			}
			if(mBackgroundSprite != null)
			{
				r.add(mBackgroundSprite); 
				mBackgroundSprite.dropTarget = true;
			}
			if(bannerSprite != null)
				r.add(bannerSprite);
	    	
			SpadesGameModel model = (SpadesGameModel)this.model;
	    		
	    	final int index = model.getIndex(playerId);
	    	playerIndex = index;
	    	
	    	final int currentPlayer = model.getCurrentPlayer();
	    	final int state = model.state;
	    	final int trickWinner = model.trickWinner;
	    	long cards;
	    	
	    	if(index < 0)
	    	{
	    		requestRender();
	    		return;
	    	}
	    	
	    	cards = model.cards[index];
	

	    	SpadesActivity a = (SpadesActivity)getContext();
	    	// Add away
	    	final boolean away = doAway(r, model, index);
	    	// Update summary page
	    	updateSummary(model, index);
	    	   	
	    	addDropTarget(r);
	    	// Layout last trick
	    	if(getWidth() > getHeight())
	    		lastTrickSprite.x = getWidth() - lastTrickSprite.mWidth - 50 * ScreenDensity.Scale;
	    	else
	    		lastTrickSprite.x = getWidth() - lastTrickSprite.mWidth;
    	
	    	r.add(lastTrickSprite);
	    	
	    	
	    	r.add(summary);

	    	// Add ending score
	    	for(int i=0; i < 4; i++)
			{
				r.add(endGame[i]);
				endGame[i].mVisible = false;
			}

			r.add(passSprite);
			updatePassing(model, index);
		
	        	    	   	    	    
	    	bannerSprite.mVisible = true;

	    	if(lastTrickSprite.mCards[0] != -1)
	    		lastTrickSprite.mVisible = true;
	    	else
	    		lastTrickSprite.mVisible = false;
		    
		    int numRows = 1, tempOverlap = overlap;
		    
		    // Outside bidding, a hand of more than 6 cards uses two rows unless mCardRows is 1.
		    if(model.state != SpadesGameModel.BIDDING && Card.count(cards) > 6 && mCardRows != 1)
		    	numRows = 2;
		    
		    if(model.state == SpadesGameModel.BIDDING && mCardRows > 1)
		    {
		    	if(CardBitmapFactory.mDeck == 4 || CardBitmapFactory.mDeck == 5 || CardBitmapFactory.mDeck == 7)
		    	{
		    		numRows = 2;
				    tempOverlap = CardBitmapFactory.cardHeight/2; 

					// The overlap shrinks as more card heights fit in the space left after the ad,
					// using integer division. For example, 1200 pixels free with cards 200 tall
					// gives 6, which is above 5, so the overlap becomes a quarter of the card
					// height.
					if((getHeight() - adHeight)/CardBitmapFactory.cardHeight > 4)
					    tempOverlap = CardBitmapFactory.cardHeight/3; 

					if((getHeight() - adHeight)/CardBitmapFactory.cardHeight > 5)
					    tempOverlap = CardBitmapFactory.cardHeight/4; 

		    	}		    	
		    }
		    
		    
		    
		    long nonPassedCards = updatePass(model, cards, r, index);
		    long passedCards = 0;
		    // On the first trick of play, the partner's passed cards are given to the layout
		    // separately from the rest of the hand.
		    if(model.trickNumber == 1 && model.state == SpadesGameModel.TRICK_TACKING)
		    {
		    	int partnerIndex = model.getPartnerIndex(index);
		    	if(partnerIndex >= 0)
		    		passedCards = model.passingCards[partnerIndex];
		    }
		    
			layoutPlayerCards(r, nonPassedCards, model.showCards[index], numRows, passedCards, tempOverlap);
			
			// While passing, the hand minus the selected cards is re-enabled after layout so it
			// stays selectable.
			if(passSprite.mVisible)
				toggleCards(nonPassedCards, nonPassedCards, true, suggestedPass);
			
			makeTrick(r, model, index);
			
			awardTrick(r, model, index);
	    	updatePlayers(model, index, r);
	    	
	    	updateDealerSprite(r, model.dealer, model.getCurrentPlayer(), index);
			boolean blind = model.showCards[index] ? false : true;
			
			if(a == null)
			{
				requestRender();
				return;
			}
			// In state 1, when it is the local player's turn and no trick is awaiting its winner,
			// legal cards are enabled and the drop target accepts plays.
			if(currentPlayer == index && trickWinner < 0 && state == 1)
			{
				showPlayCard();
				dropTarget.play = true;
			}
			else 
			{
				final boolean showBlind = blind;
				// Prompt changes go through runOnUiThread because this update can run off the UI
				// thread; only the bid prompt while bidding is shown, and not while away.
				Runnable prompt = new Runnable() {
					public void run() {
						SpadesActivity a = (SpadesActivity)getContext();
						if(a != null)
						{
		    				if(currentPlayer == index && trickWinner < 0)
		    				{
		    					Log.e("showing prompt", "State " + state);
		    					// Only state 0 shows a prompt: it clears any leftover selection
		    					// and offers the bid, with the blind option when the hand is
		    					// hidden, unless the player is away.
		    					switch(state) {
			        	        case 0:
			        	            cardsToPass.clear();
			        	            if(!away)
			        	            	a.showBid(showBlind);
			        	            break;
			        	        }
		    				}
		    				else
		    				{
		    					Log.e("hiding prompt", "State " + state); 
				        	    a.hidePrompts();
				        	    dropTarget.play = false;
		    				}			        	    
						}
					}
				};
	    		if(prompt != null && a != null)
	    			a.runOnUiThread(prompt);
			}
	    	
			// The banner is refreshed when the hand holds all 13 cards.
			if(model != null && Card.count(cards) == 13)
				updateBannerSprite(model);
		    			     
			updateChatLocation();

	    	// The new list is handed over before updateProgress, which sets player countdowns on
	    	// sprites already in it.
	    	spriteRenderer.newSpriteList(r);
	    	updateProgress();
			requestRender();
		}
	}
	
	/**
	 * The overlay covers the whole view at the top z. It shows only while the model marks this
	 * player away, the game is not over and the player has not tapped it.
	 */
	boolean doAway(List<Renderable> r, SpadesGameModel model, int index)
	{
		boolean isAway = model.away[index];
		if(isAway)
			Log.e("Away", "away " + index + " current " + index);
		if(model.state == SpadesGameModel.GAME_OVER)
			isAway = false;
		away.x = 0;
		away.y = 0;
		away.z = 1000000;
		away.mWidth = getWidth();
		away.mHeight = getHeight();
		away.mVisible = false;
		if(isAway)
		{
			if(!localBack)
			{
				away.mVisible = true;
				away.mClickable = true;
				away.setOnClickListener(mClickListener);
			}
		}
		else
		{
			localBack = false;
		}
		r.add(away);
		// While away, mSpeed 0.2 makes animations run at a fifth of their length, for example 60
		// ms instead of 300. On return, mSpeed is reloaded from the speed preference, with "1.0"
		// as the default.
		if(isAway)
			mSpeed = 0.2f;
		else if(mSpeed == 0.2f)
		{
			SpadesActivity a = (SpadesActivity)getContext();
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);

			String s = prefs.getString("speed_preference", "1.0");
			float f = Float.parseFloat(s);
			mSpeed = f;
		}
		return isAway;
	}
}
