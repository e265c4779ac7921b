/*
 * Abstract base view for a four-seat card table. Its constructor builds the renderer and sounds,
 * then replays saved preferences into display flags. Whenever the view size or the ad banner
 * height changes, it computes each seat's screen positions into mLocationMap. Helpers that
 * subclasses call from updateBoard turn card bitmasks from the model into sprites kept in
 * cardToSprite, so each card value keeps one sprite that is moved rather than rebuilt. Seat keys
 * "p0" to "p3" are relative to the local player: bottom hand, left, top, right. layoutPosition
 * must have run before any method looks up a seat.
 */
package com.allatra.android.cardgame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.allatra.GameEngine2.GameActivity;
import com.allatra.card.Card;
import com.allatra.card.CardGameModel;
import com.allatra.card.TrickCardGameModel;
import com.allatra.common.game.GameModel;
import com.allatra.gameengine.GameView;
import com.allatra.graphicsengine.CardMover;
import com.allatra.graphicsengine.DisplayAction;
import com.allatra.graphicsengine.ImageSprite;
import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;
import com.allatra.graphicsengine.SimpleCanvasRenderer;
import com.allatra.graphicsengine.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Silences the lint hint about HashMaps keyed by Integer, which are used here for sounds and card
 * sprites.
 */
@SuppressLint("UseSparseArrays")
public abstract class CardTableView extends GameView implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Sound ids are keys into soundPoolMap. initSounds loads clips for deal, award-trick and
	 * play-card, and playSound does nothing for an id that has no loaded clip.
	 */
	final static public int SOUND_DEAL=1; 
	final static public int SOUND_PLAYDOMINO=2;
	final static public int SOUND_AWARDTRICK=3; 
	final static public int SOUND_PLAYCARD=4; 	

	/**
	 * Scale applied to cards placed in the trick; layoutPosition resets it to 1.
	 */
	protected float mTrickScale = 1f;
	/**
	 * Number of rows for the local hand, 1 or 2, chosen by layoutPosition from orientation and
	 * width.
	 */
	protected int mCardRows;
	protected boolean mAnimateBids = false;
    protected boolean showSpecialBid = true;
    /**
     * Static, so it is shared by every table view. When false, the constructor does not apply the
     * orientation preference.
     */
    public static boolean mAllowOrientationChanges = true;
    
    public boolean mPlaySound = true;
    /**
     * Z layers: bids draw above the dealer button, which draws above player items. Trick cards
     * start at zTrick and rise by 5 per play.
     */
    protected int zBid = 5000, zDealer = 4000, zPlayer = 100, zTrick = zDealer;
    public int seatOffset;	
    public boolean drawPlayerCards;
    public boolean upRight;
    public int leftY = 0;
    protected int lastRound = -1;
    protected int trickCenterX;
    public int trickCenterY;

    /**
     * Height of the bottom banner in pixels, subtracted from the view height during layout and
     * kept current by updateAdSize.
     */
    public int adHeight;	
    int lastSize=0, lastHandSize=0; 
    /**
     * Per-seat layout keyed "p0" to "p3", rebuilt by layoutPosition and emptied by freeResources.
     */
    public HashMap<String, PlayerInfo> mLocationMap = new HashMap<String, PlayerInfo>();	
	protected ImageSprite mDealerSprite;
	public int trickCards=0;
	public int viewHeight = 0;
	public int zOffset = 0;
		
	/**
	 * One sprite per card value. clearSprites and freeResources empty it, so later layouts create
	 * fresh sprites.
	 */
	protected HashMap<Integer, CardSprite> cardToSprite = new HashMap<Integer, CardSprite>();
	protected HashMap<String, PlayerSprite> playerSpriteMap = new HashMap<String, PlayerSprite>();
	// chat bubbles, keyed by player id
	protected HashMap<String, ChatSprite> chatSpriteMap = new HashMap<String, ChatSprite>();

	/**
	 * Pixel positions for one seat. x,y is the seat anchor, and a trick card that has no visible
	 * sprite starts there. trickX/trickY/trickAngle give its slot in the trick. The other fields
	 * hold the dealer button, pass and end offsets.
	 */
	public class PlayerInfo
	{
		public float x, y;
		public float awardX, awardY;
		public int endLocation;
		public float endX, endY;
		public float endPsYOffset;
		public float trickX, trickY;
		public float trickAngle;
		public float topOffset;
		public float dealerButtonX, dealerButtonY;
		public float passXOffset, passYOffset;
		public float dxPassOffset, dyPassOffset;
	}
	
	/**
	 * Reset by UpdateProgress just before it calls updateProgress.
	 */
	protected boolean posted=false;	
	protected Runnable updateProgressRunnable = new UpdateProgress();
	
	/**
	 * Vertical pixels by which hand rows and the hand's bottom edge overlap; layoutPosition
	 * recomputes it.
	 */
	protected int overlap = (int) (15);
	/**
	 * Rank of each suit index in the on-screen order, used by sortCards; a lower value sorts
	 * first.
	 */
	protected int[] suitSortValue = {0, 1, 2, 3};
	/**
	 * Eight orders chosen by the "suitOrder" preference. For example row {0,3,2,1} gives suit 1
	 * rank 3 and suit 3 rank 1, so the order is suits 0, 3, 2, 1.
	 */
	protected int[][] suitSortValues = { 
		 { 0, 1, 2, 3 } 
		,{ 0, 3, 2, 1 } 
		,{ 2, 1, 0, 3 } 
		,{ 2, 3, 0, 1 } 
		,{ 1, 0, 3, 2 } 
		,{ 3, 0, 1, 2 } 
		,{ 1, 2, 3, 0 } 
		,{ 3, 2, 1, 0 } 
	};
	

	/**
	 * The context must be a GameActivity, since the constructor casts it. mCardMover is created
	 * before init because init registers it as the event handler.
	 */
	public CardTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCardMover = new CardMover(this);
		GameActivity act = (GameActivity)getContext();
		isTablet = act.isTablet();
		initSounds();
	    // The card size fields are static and are scaled in place here; layoutPosition later sets
	    // them again from fixed base sizes.
	    CardBitmapFactory.cardHeight *= ScreenDensity.Scale;
	    CardBitmapFactory.cardWidth *= ScreenDensity.Scale;
		init();
		
		// read initial settings
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Registering before the replay below means later edits also reach
		// onSharedPreferenceChanged.
		prefs.registerOnSharedPreferenceChangeListener(this);

		// Each key is sent through the change handler to apply its saved value at startup.
		// "cardAppearence" is not replayed here; layoutPosition loads the cards if none are loaded
		// yet.
		onSharedPreferenceChanged(prefs, "speed_preference");
		onSharedPreferenceChanged(prefs, "sound");
		onSharedPreferenceChanged(prefs, "background");
		onSharedPreferenceChanged(prefs, "descendingSort");
		onSharedPreferenceChanged(prefs, "suitOrder");
		onSharedPreferenceChanged(prefs, "upRightTrickCards");
		onSharedPreferenceChanged(prefs, "animateBids");
		onSharedPreferenceChanged(prefs, "fullscreen");
		onSharedPreferenceChanged(prefs, "drawPlayerCards");
		onSharedPreferenceChanged(prefs, "specialBid");

		if( mAllowOrientationChanges)
		{
			onSharedPreferenceChanged(prefs, "orientation");
		}
	 }	
	 
	/**
	 * Empty hook run by UpdateProgress, for subclasses to override.
	 */
	protected void updateProgress()
	{
		
	}
			
	/**
	 * Each key is tested on its own, so an unmatched key has no effect. Numeric preferences are
	 * stored as strings, and a value that cannot be parsed throws.
	 */
	@Override
   public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
   {		
		if( key.equals("speed_preference") )
		{
			String speedText = prefs.getString(key, "1.0");
			float speed = Float.parseFloat(speedText);
			// mSpeed multiplies animation times; for example 1.5 turns moveTo's 300 ms into 450
			// ms.
			mSpeed = speed;
			
		}
		
		if( key.equals("drawPlayerCards") )
		{
			// Stored as the inverse of the preference: the flag is true when the checkbox is off.
			drawPlayerCards = !prefs.getBoolean("drawPlayerCards", true);	
				
		}
		
		// Applied only when the key exists, so a missing value does not force windowed mode.
		if( key.equals("fullscreen") && prefs.contains("fullscreen") )
		{
			boolean fullscreen = prefs.getBoolean("fullscreen", false);
			GameActivity act = (GameActivity)getContext();
			act.setFullScreen(fullscreen);

		}	
		
		if( key.equals("upRightTrickCards") )
		{
			upRight = prefs.getBoolean("upRightTrickCards", false);
			
		}
		
		if( key.equals("animateBids") )
		{
			mAnimateBids = prefs.getBoolean("animateBids", false);	
				
		}
		
		if( key.equals("specialBid") )
		{
		   showSpecialBid = prefs.getBoolean("specialBid", true);		
		}

		if( key.equals("sound") )
		{
			mPlaySound = prefs.getBoolean("sound", false);
		}

		if( key.equals("cardAppearence") )
		{  
			// The key spelling must match the preference definition exactly.
			loadCards(Integer.parseInt(prefs.getString("cardAppearence", "0")));
		}
		
		if( key.equals("suitOrder") )
		{  
			// The index picks a row of suitSortValues; a value outside 0 to 7 throws
			// ArrayIndexOutOfBoundsException.
			setSuitOrder(Integer.parseInt(prefs.getString("suitOrder", "0")));
			postUpdateBoard();
		}		

		if( key.equals("background") )
		{
			// The default "4" selects the last texture; an index outside 0 to 4 throws.
			String backIndex = prefs.getString(key, "4");
			int index = Integer.parseInt(backIndex);	
			int[] background = {
			R.drawable.felt, 
			R.drawable.bluefelt, 			
			R.drawable.darkblue, 
			R.drawable.bamboe,
			R.drawable.felt2
			};
			setBackground(background[index]);
			requestRender();
		}
		
		if( key.equals("descendingSort") )
		{
			setSortOrder(prefs.getBoolean("descendingSort", true));
		}	

		if( key.equals("orientation") )
		{
   		 	String s = prefs.getString("orientation", "0");		
   		 	// Integer.decode also accepts hex and octal forms. Any value other than 0, 1 or 2
   		 	// keeps the sensor default.
   		 	int sOrientation = Integer.decode(s);
   		 	int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		 	switch( sOrientation )
		 	{
		 	case 0: 
		 		orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		 		break;
		 	case 1: 
		 		orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		 		break;		 		
		 	case 2: 
		 		orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		 		break;		 		
		 	}		
	   		Activity act = (Activity) getContext();
	   		if( act != null )
	   		{
	   			// The comparison means the same orientation is never requested twice, since a
	   			// request can cause a configuration change.
	   			int prevOrientation = act.getRequestedOrientation();
   				if( prevOrientation != orientation)
   					act.setRequestedOrientation(orientation);
	   					 	   			
	   		}

		}

   }    

	/**
	 * Resets the renderer but re-adds the background sprite so the felt stays drawn. Chat bubbles
	 * and seat positions are kept.
	 */
	public void clearSprites()
	{
		zOffset = 0;
		spriteRenderer.clearSprites();
		if( mBackgroundSprite != null )
			spriteRenderer.addSprite(mBackgroundSprite);
		cardToSprite.clear();
		playerSpriteMap.clear();
		requestRender();
		
	}
	
	/**
	 * The base version only redraws; legality is applied by toggleCards.
	 */
	public void enablePlayerCards(long legalMoves, int suggestedPlay) {
		requestRender();
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Bitmaps, sprites and the sound pool are released when the view leaves its window.
		freeResources();
	}	

	/**
	 * Synchronized on the view, the same lock createbackground takes. Afterwards soundPool is
	 * null, so playSound stays silent. mLocationMap is empty, so layoutPosition must run before
	 * seat lookups.
	 */
	@Override
	public synchronized void freeResources()
	{
		spriteRenderer.clearSprites();
		mCardMover.clearAll();
		mCardMover.cleanup();
		if( mBackground != null )
		{
			mBackground.recycle();
			mBackground = null;
		}
		if( mBackgroundSprite != null )
		{
			mBackgroundSprite = null;
		}
		if( soundPool != null )
		{
			soundPool.release();
			soundPool = null;
		}
		mClickListener=null;
		mBackgroundSprite=null;
		mLocationMap.clear();
		playerSpriteMap.clear();
		cardToSprite.clear();
	}


	/**
	 * Card size follows the longest screen side in dp. For example, at Scale 2 and 1920 px the
	 * side is 960 dp: that is over 650 but not over 1000, so cards are 108x150 dp, or 216x300 px.
	 */
	public void layoutPosition()
	{		
		overlap = (int) (25*ScreenDensity.Scale);
		int spacing = (int) (40*ScreenDensity.Scale);	
		int topXOffset = 0, topYOffset = 0;		
		int height = viewHeight - adHeight;
	    Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
        int swidth = display.getWidth();
        int sheight = display.getHeight();        
        int maxWidth = Math.max(swidth, sheight);
		CardBitmapFactory.cardHeight = (int) (100*ScreenDensity.Scale);
		CardBitmapFactory.cardWidth = (int) (72*ScreenDensity.Scale);    
		
		if( (maxWidth/ScreenDensity.Scale) > 650  )
		{
			CardBitmapFactory.cardHeight = (int) (150*ScreenDensity.Scale);
			CardBitmapFactory.cardWidth = (int) (108*ScreenDensity.Scale);			
		}									

		if( (maxWidth/ScreenDensity.Scale) > 1000  )
		{
			CardBitmapFactory.cardHeight = (int) (200*ScreenDensity.Scale);
			CardBitmapFactory.cardWidth = (int) (144*ScreenDensity.Scale);			
		}
		
		// Short views use a larger row overlap.
		if( viewHeight <= (360*ScreenDensity.Scale) )
			overlap = (int) (30*ScreenDensity.Scale);
			
		boolean landscape=true;
				
	    // Portrait uses two hand rows unless nine or more card widths fit across the view.
	    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
	    {
			landscape = false;
			mCardRows = 2;
			if( (viewWidth/CardBitmapFactory.cardWidth) >= 9 )
			{
				mCardRows = 1;
			}
			else
			{
				int cardsPerRow = viewWidth/CardBitmapFactory.cardWidth;
			}
			
			// Low-density screens use a fixed 54 px width and keep a 69:96 ratio: 54/69*96 gives
			// 75 px of height.
			if( ScreenDensity.Scale < 1 )
			{
				CardBitmapFactory.cardWidth = 54;			
				CardBitmapFactory.cardHeight = (int) ((CardBitmapFactory.cardWidth/(float)69)*96);
			}
			
	    }	
	    else
	    {
			// Landscape always uses one row. The top seat is shifted right by half a card width
			// through topXOffset and drawn a little higher.
			mCardRows = 1;
			if( (viewWidth/CardBitmapFactory.cardWidth) >= 10 )
			{
				mCardRows = 1;
			}
			int gap = (int) (30*ScreenDensity.Scale);
			topXOffset = CardBitmapFactory.cardWidth;
			topYOffset = (int) (-20*ScreenDensity.Scale);
			if(isTablet)
				topYOffset = (int) (-10*ScreenDensity.Scale);
	    }
	    
	    // reduce card overlap when there is enough room
	    if( ((height/(float)CardBitmapFactory.cardHeight)>2.9) && landscape)
	    	overlap = (int) (10*ScreenDensity.Scale);		 

	    if( ((height/(float)CardBitmapFactory.cardHeight)>3) && landscape)
	    	overlap = 0;	    
	    
	    if( ((height/(float)CardBitmapFactory.cardHeight)>4.5) && !landscape)
	    	overlap = 0;		    
	    
	    
	    int trickOverlap = 0;
	    if( ((height/(float)CardBitmapFactory.cardHeight)<4) )
	    	trickOverlap = 0;

	    	    
	    int margin = (int) (50*ScreenDensity.Scale);	    
	    Paint mTextPaint = new Paint();
		if(isTablet)
			mTextPaint.setTextSize(20*ScreenDensity.Scale);
		else
			mTextPaint.setTextSize(14*ScreenDensity.Scale);
		// The top player's area is three name-text ascents plus 10 dp; the text size is larger on
		// tablets.
		int nameHeight = (int) Math.abs(mTextPaint.ascent());
		
		int topPlayerHeight = (int) ((nameHeight*3)+(10*ScreenDensity.Scale));


		// Height left over after the hand rows and the top player's area. With height 1000, one
		// row of 300, overlap 50 and a top area of 100, space is 650 and baseY is 100 + 325 +
		// topYOffset.
		int space = height-(mCardRows*CardBitmapFactory.cardHeight)+(mCardRows*overlap)-topPlayerHeight;
		int baseY = topPlayerHeight + (space/2)+topYOffset;
		
		
		// trick center Y unchanging...
		trickCenterY = baseY;

		mTrickScale = 1.0f;
		int topOffset = 0;		
		// When the leftover space is under two card heights, a fixed topOffset of 55 px is stored
		// on the top seat.
		if( space < ((CardBitmapFactory.cardHeight*4)/2) )
		{
			if( (space-(1*ScreenDensity.Scale))/ ((CardBitmapFactory.cardHeight*4)/2) < 1)
					topOffset = (int)(55);	
		}
	    
		float trickCardHeight = CardBitmapFactory.cardHeight*mTrickScale;
	    float trickCardWidth = CardBitmapFactory.cardWidth*mTrickScale;
	    	    
	    int baseX = viewWidth/2 ;
	    trickCenterX = baseX;
	    
	    
	    // Side seats sit 70 dp above the trick center but never closer than 60 dp to the top.
	    float lefty = trickCenterY - (70 * ScreenDensity.Scale);
	    if( lefty < (60*ScreenDensity.Scale) )
	    	lefty = (60*ScreenDensity.Scale);
	    	    
	    // Bottom seat: y is the top of the strip above the hand, and trickX centers one card on
	    // the trick center.
	    PlayerInfo pInfo = new PlayerInfo();
	    pInfo.x = 0*ScreenDensity.Scale;	    	   
	    pInfo.y = (height-(mCardRows*CardBitmapFactory.cardHeight)+overlap-topPlayerHeight-1*ScreenDensity.Scale); 
	    
	    pInfo.awardX = 0;
	    pInfo.awardY = (viewHeight/2);	 
	    pInfo.trickX = (baseX) - trickCardWidth/2;	    
	    pInfo.trickY = baseY + 0;
	    pInfo.trickAngle = 180;
	    pInfo.dealerButtonX = pInfo.x + 18*ScreenDensity.Scale;
	    pInfo.dealerButtonY = pInfo.y - 32*ScreenDensity.Scale;
	    pInfo.passXOffset = 0;
	    // passYOffset starts at 0, so this leaves it at minus one card height.
	    pInfo.passYOffset -= CardBitmapFactory.cardHeight;
	    pInfo.dxPassOffset = CardBitmapFactory.cardWidth*0.75f;
	    pInfo.endX = pInfo.x;
	    pInfo.endY = pInfo.y+(40*ScreenDensity.Scale);   
	    if( landscape )
	    	pInfo.endPsYOffset = 0;	    		    
	    else
	    	pInfo.endPsYOffset += CardBitmapFactory.cardHeight;	    
	    
	    mLocationMap.put("p0", pInfo);        
	    
	    pInfo = new PlayerInfo();
	    pInfo.x = 0*ScreenDensity.Scale;	    	    
	    pInfo.y = lefty;
	    leftY = (int)lefty;
	    // Award offsets are half the view toward each seat's side: left -width/2, top -height/2,
	    // right +width/2, bottom +viewHeight/2.
	    pInfo.awardX = -viewWidth/2;
	    pInfo.awardY = 0; 
	    // The left trick card is turned -90 degrees, so height and width swap roles. With a
	    // 216x300 card it sits 200 px left of and 144 px above the center.
	    pInfo.trickX = (baseX) - (2*trickCardHeight)/3;	    
	    pInfo.trickY = baseY - (2*trickCardWidth)/3;	    
	    pInfo.trickAngle = -90;
	    pInfo.dealerButtonX = pInfo.x + 18*ScreenDensity.Scale;	    
	    pInfo.dealerButtonY = pInfo.y - 26*ScreenDensity.Scale;
	    pInfo.passXOffset = 60*ScreenDensity.Scale;
	    pInfo.passYOffset = -(CardBitmapFactory.cardHeight/6);
	    pInfo.dyPassOffset = CardBitmapFactory.cardWidth*0.15f;
	    if( landscape )
	    {
	    	pInfo.endX = pInfo.x;
	    	pInfo.endY = pInfo.y+(40*ScreenDensity.Scale);
	    }
	    else
	    {
	    	pInfo.endX = pInfo.x;
	    	pInfo.endY = pInfo.y+(40*ScreenDensity.Scale);	    	    	
	    }
	    if( landscape )
	    	pInfo.endPsYOffset = -(10*ScreenDensity.Scale);	    		    
	    else
	    	pInfo.endPsYOffset = CardBitmapFactory.cardHeight;	    	    
	    pInfo.endLocation = 2;
	    
	    mLocationMap.put("p1", pInfo);    	    	    	    
	    
	    PlayerInfo pInfo1 = new PlayerInfo();
	    pInfo1.x = (viewWidth/2)-(30*ScreenDensity.Scale)+topXOffset/2;
	    pInfo1.y = 0*ScreenDensity.Scale;    
	    pInfo1.awardX = 0;
	    pInfo1.awardY = -height/2; 	    
	    pInfo1.trickX = (trickCenterX) - trickCardWidth/2;	    
	    pInfo1.trickY = baseY-trickCardHeight+(trickOverlap);	    	    
	    // Keeps the top trick card at least 2 dp below the top edge.
	    if( pInfo1.trickY < 2*ScreenDensity.Scale )
	    	pInfo1.trickY = 2*ScreenDensity.Scale;
	    pInfo1.trickAngle = 0;	    
	    pInfo1.dealerButtonX = pInfo1.x + 95*ScreenDensity.Scale;
	    pInfo1.dealerButtonY = pInfo1.y - 26*ScreenDensity.Scale;
	    pInfo1.topOffset = topOffset;
	    pInfo1.passXOffset = 0;
	    pInfo1.passYOffset += 0;
	    pInfo1.dxPassOffset = CardBitmapFactory.cardWidth*0.15f;		    
	    pInfo1.endX = pInfo1.x+(40*ScreenDensity.Scale);
	    pInfo1.endY = pInfo1.y+(32*ScreenDensity.Scale);	    
	    mLocationMap.put("p2", pInfo1);    
	    
	    
	    PlayerInfo pInfo2 = new PlayerInfo();
	    // The right seat's anchor is 30 dp in from the right edge.
	    pInfo2.x = viewWidth - 30*ScreenDensity.Scale;	    
	    pInfo2.y = lefty;				
	    pInfo2.awardX = (viewWidth/2);
	    pInfo2.awardY = 0;	
	    pInfo2.trickX = (baseX);
	    pInfo2.trickY = baseY - (2*trickCardWidth)/3;	    
	    pInfo2.trickAngle = 90;		    
	    pInfo2.dealerButtonX = pInfo2.x + 10*ScreenDensity.Scale;
	    pInfo2.dealerButtonY = pInfo2.y - 26*ScreenDensity.Scale;
	    pInfo2.passXOffset = -80*ScreenDensity.Scale;
	    pInfo2.passYOffset = -(CardBitmapFactory.cardHeight/6);
	    pInfo2.dyPassOffset = CardBitmapFactory.cardHeight*0.15f;	    
	    pInfo2.endX = getWidth()-(5*ScreenDensity.Scale);
	    pInfo2.endY = pInfo2.y+(40*ScreenDensity.Scale);
	    pInfo2.endLocation = 1;	    
	    pInfo2.endPsYOffset = 100*ScreenDensity.Scale;		    	    	    	    	    	   
	    mLocationMap.put("p3", pInfo2);    
	    
	    
	    
		// Card bitmaps are loaded lazily on the first layout, using the saved appearance
		// preference.
		if( !CardBitmapFactory.mCardsLoaded )
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		    onSharedPreferenceChanged(prefs, "cardAppearence");
		}
	    
	}

	/**
	 * viewWidth and viewHeight are cached first because layoutPosition reads them. The background
	 * is rebuilt for the new size before the seats are recomputed. setWait(false) is called on the
	 * mover before the board update is posted.
	 */
	@Override
	public void onSizeChanged( int w, int h, int oldw, int oldh )
	{
	    super.onSizeChanged(w, h, oldw, oldh);		
	    viewHeight = getHeight();
	    viewWidth = getWidth();
	    createbackground();
	    layoutPosition();
	    if(mCardMover != null)
	    	mCardMover.setWait(false);
	    postUpdateBoard();
	    
	    // render once more shortly after the size change
	    postDelayed(new Runnable() {

			@Override
			public void run() 
			{
				requestRender();
			}
		}, 150);

	}	
	
	/**
	 * Plays at full volume on both channels with priority 1, no loop and normal rate. It is
	 * skipped when sound is off, after freeResources, or for an unloaded id.
	 */
	public void playSound(int sound)
	{
		if( mPlaySound )
		{
			if( soundPool != null && soundPoolMap.get(sound) != null )
			{
				soundPool.play(soundPoolMap.get(sound), 1f, 1f, 1, 0, 1f);
			}
		}	
	}		
	
	/**
	 * Only the id is stored until the view has a width; onSizeChanged builds the bitmap later.
	 */
	@Override
	public void setBackground(int i)
	{
		this.backgroundId = i;
		if( this.getWidth() > 0)
			createbackground();		
	}
	
	/**
	 * Queues a DisplayAction whose body does nothing, so it only takes a slot in the mover's
	 * pending sequence.
	 */
	public void showMain()
	{
		
		DisplayAction da = new DisplayAction(new Runnable() {
			
			@Override
			public void run() {
				
			}
		}, true, true, "HeartsTableView - ShowMain");			//$NON-NLS-1$
		mCardMover.addPending(da);		
		
	}
   	/**
   	 * Defers updateScoreSprite by queuing it as a pending DisplayAction on the mover instead of
   	 * running it at once.
   	 */
   	public void updateScoreSpriteDelayed(final JSONObject msg )
    {
    	
		DisplayAction da = new DisplayAction(new Runnable() {
			
			@Override
			public void run() {
				updateScoreSprite(msg);			
			}
		}, true, true, "HeartsTableView - UpdateScoreSpriteDelayed");			//$NON-NLS-1$
		mCardMover.addPending(da);
    }


    
	/**
	 * Empty hook for subclasses that draw a score sprite.
	 */
	void updateScoreSprite( JSONObject msg )
	{
		 
	}	


	
	/**
	 * The pool plays up to four streams at once on the music stream. Each load returns a sample
	 * id, stored under its sound constant.
	 */
	private void initSounds()
	{
		soundPool =  new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap = new HashMap<Integer, Integer>();	
		soundPoolMap.put(SOUND_DEAL, soundPool.load(getContext(), R.raw.deal, 1));
		soundPoolMap.put(SOUND_AWARDTRICK, soundPool.load(getContext(), R.raw.gather, 1));
		soundPoolMap.put(SOUND_PLAYCARD, soundPool.load(getContext(), R.raw.play, 1));
	}	
	
	/**
	 * Returns early before the first layout, when the size is still zero. Each side is capped at
	 * 5000 px.
	 */
	@Override
	protected void createbackground()
	{
		synchronized(this)
		{
			int h = getHeight();
			int w = getWidth();
			if( h <= 0 || w <= 0 )
				return;
			
			// cap the background size
			if( h > 5000 )
				h = 5000;
			if( w > 5000 )
				w = 5000;
			
			idle();
			// The old background sprite is removed and its bitmap recycled before a new one is
			// decoded.
			if( spriteRenderer != null && mBackgroundSprite != null )
			{
				spriteRenderer.removeSprite(mBackgroundSprite);
				mBackgroundSprite.mBitmap.recycle();
				mBackgroundSprite = null;
			}
			
			Bitmap backgroundTemplate = BitmapFactory.decodeResource(this.getResources(), backgroundId);
			Rect r = new Rect(0, 0, w, h);
			// the template bitmap is tiled over the whole view
			ImageSprite is = new ImageSprite(backgroundTemplate, r, null);
			is.tile = true;
			synchronized(this)
			{
				mBackgroundSprite = is;			
				is.mClickable = false;
				// z 0 draws the tiled background beneath every other sprite.
				is.z = 0;
				if( spriteRenderer != null )
				{
					spriteRenderer.addSprite(is);
					requestRender();
				}
			}
			
			
		}
	}	
		

	/**
	 * Creates the canvas renderer shared by all sprite code here and routes events to the card
	 * mover; mCardMover must already exist.
	 */
	protected void init()
	{
		spriteRenderer = new SimpleCanvasRenderer();
		setRenderer(spriteRenderer);
		setEvent(mCardMover);
	}	
	
   
    /**
     * Skips the move when z and position already match, so a change of angle alone does not
     * animate. z is set at once, scale is kept, and the duration is 300 ms times mSpeed.
     */
    protected void moveTo(Renderable value, float endX, float endY, int endZ, float endAngle, long delay)
    {
    	if( value.z != endZ  || value.x != endX|| value.y != endY )
    	{
    		value.z = endZ;
			mCardMover.add(new Translator(value, value.x, value.y, value.angle, value.mScale,
					endX, endY, endAngle, value.mScale, delay, (long) (mSpeed * 300)));
    	}

    }  
    
    /**
     * Same as the other moveTo but with a caller-given base duration, which is still scaled by
     * mSpeed.
     */
    protected void moveTo(Renderable value, float endX, float endY, int endZ, float endAngle, long delay, long time)
    {
    	if( value.z != endZ  || value.x != endX|| value.y != endY )
    	{
    		value.z = endZ;
			mCardMover.add(new Translator(value, value.x, value.y, value.angle, value.mScale,
					endX, endY, endAngle, value.mScale, delay, (long) (mSpeed * time)));
    	}
    }        

	/**
	 * The bounds come from the bitmap's size when one is found, or from the static card size
	 * otherwise. The sprite starts invisible at z 400, with the card back as its hidden image.
	 */
	protected CardSprite createCardSprite(int cardValue, int x, int y)
	{

    	int wd = CardBitmapFactory.cardHeight;
    	int wh = CardBitmapFactory.cardWidth;
		Rect r = new Rect(0, 0, wh, wd);
		Bitmap b = getCardBitmap(cardValue); 
		
		// A second lookup is made when the first returns null.
		if( b == null )
		{
			b = getCardBitmap(cardValue);				
		}
		if( b != null)
		{
			r.right = b.getWidth();
	    	r.bottom = b.getHeight();
		}
		else
		{
        	r.right = CardBitmapFactory.cardWidth;
        	r.bottom = CardBitmapFactory.cardHeight;			
		}
        
		CardSprite is = new CardSprite(b, r, null, this);
		is.mHiddenBitmap = CardBitmapFactory.mCardBack;
		is.cardValue = cardValue;		
		is.z = (int) 400;		
		is.x = x;
		is.y = y;
		is.mWidth = CardBitmapFactory.cardWidth;
		is.mHeight = CardBitmapFactory.cardHeight;
		is.mVisible = false;
		return is;
	}
	
	/**
	 * Maps a card value to a bitmap index and fetches that bitmap from CardBitmapFactory for this
	 * context.
	 */
	public Bitmap getCardBitmap(int i)
	{
		int index = CardBitmapFactory.getCardBitmapIndex(i);		
		return CardBitmapFactory.getBitmapForIndex(getContext(),index);
	}
	
	
	/**
	 * Top y of the first row from the last layoutCards call; getCardHeight returns it.
	 */
	int cardY=0;
	/**
	 * Spreads the hand across the view and queues 200 ms (times mSpeed) translations. With 13
	 * cards in 2 rows, cardsPerRow and numY are both 7. At width 1080 and card width 216, the
	 * integer division gives dx 864/6 = 144 and startX 0. After the 7th card, y drops by
	 * cardHeight minus overlap and the other 6 are spaced again.
	 */
	public void layoutCards(List<CardSprite> prevHand, int y, int rows, float scale, List<CardSprite> offsetSprits,int overlap )
	{
		int size = prevHand.size();

		cardY = y;
		
		// cards per row
		int cardsPerRow = ( prevHand.size() + ( rows > 1 ? 1 : 0 )  )/rows; 
		
		// At least two per row keeps the cardsPerRow-1 divisor above zero.
		if( cardsPerRow <= 1 )
			cardsPerRow = 2;		

		if( cardsPerRow == 7 )
			cardsPerRow = 7;
		
    	float dx = ((viewWidth-(CardBitmapFactory.cardWidth))/(cardsPerRow-1));
    	if( dx > (CardBitmapFactory.cardWidth+(15*ScreenDensity.Scale)) )
    	{
    		dx = (int) (CardBitmapFactory.cardWidth+(15*ScreenDensity.Scale));    		
    	}
    	
    	float startX = ((viewWidth-CardBitmapFactory.cardWidth) - (cardsPerRow-1)*dx)/2;
    	
    	// center a single card
    	if( size == 1 )
    		startX = (viewWidth-CardBitmapFactory.cardWidth)/2;
    	
    	
    	float x = startX;
    	float angle = 0;
    	List<Translator> tr = new ArrayList<Translator>();
    	int z = 500;
    	
		int numY = (prevHand.size() + 1)/ rows;	// round up
		if( numY < 1 )
			numY = 1;
		int count=0;
    	for(int i=0; i<size; i++)
    	{	
    		count++;
    		ImageSprite is = prevHand.get(i);
    		long delay = 1*i;
        	is.mScale = 1.0f;
    		is.mWidth = CardBitmapFactory.cardWidth;
    		is.mHeight = CardBitmapFactory.cardHeight;
    		is.z = z;
    		z++;
    		is.mVisible = true;
    		int offset = 0;
    		
    		// Cards in offsetSprits are raised by a third of a card height.
    		if( offsetSprits != null )
    		{    			
    			if( offsetSprits.size() > 0 && offsetSprits.contains(is) )
    				offset = CardBitmapFactory.cardHeight*-1/3;
    		}
    		
    		Translator t = is.animation;
    		// A new Translator is made only when the card has no animation or its current one ends
    		// elsewhere.
    		if( t == null || (t.endX != x || t.endY != (y+offset) ) )
    		{
    			tr.add(
    					new Translator(is, is.x, is.y, 0, is.mScale, 			
    					x, y+offset+is.yOffset, angle, scale, delay, (long) (200 * mSpeed)));    			
    		}
    		x += dx;
			if( count == numY )
			{
				y += CardBitmapFactory.cardHeight - overlap;
				cardsPerRow = size - count;
				if( cardsPerRow <= 1 )
					cardsPerRow = 2;
				dx = ((viewWidth-(CardBitmapFactory.cardWidth))/(cardsPerRow-1));
		    	if( dx > (CardBitmapFactory.cardWidth+(15*ScreenDensity.Scale)) )
		    	{
		    		dx = (int) (CardBitmapFactory.cardWidth+(15*ScreenDensity.Scale));    		
		    	}		    	
		    	startX = ((viewWidth-CardBitmapFactory.cardWidth) - (cardsPerRow-1)*dx)/2;
		    	x = startX;
			}    		    		    		
    	}    	    	  
    	
    	// The mover receives the whole list of translations at once.
    	mCardMover.setRenderables(tr);
	}
	
	/**
	 * Walks every suit and ranks 0 to 15 present in the hand mask. In the local hand, legal cards
	 * become enabled, clickable and draggable with the click listener, and illegal ones are
	 * disabled. Another player's cards are enabled without a listener. Cards with no sprite are
	 * skipped.
	 */
	public void toggleCards(long hand, long legal, boolean isMyHand, long suggestedCardIn)
	{
		Log.e("toogle", "@");
		for(int suit=0; suit <4; suit++ )
		{
			for(int n=0; n<=15; n++ )
			{
				if( Card.hasCard(hand,n,suit) )
				{	
					int card = Card.make(suit, n);
			    	CardSprite is = cardToSprite.get( card);
			    	if( is != null )
			    	{
			    		is.draggable = false;
			    		is.mClickable = false;
						
						if( isMyHand )
						{
							if( Card.hasCard(legal, card) )
							{
								is.mState = ImageSprite.ENABLED;
								is.setOnClickListener(mClickListener);
								is.draggable = true;
								is.mClickable = true;
							}
							else
							{
								is.mState = ImageSprite.DISABLED;
								is.setOnClickListener(null);                             							
							}							
						}
						else
						{
							is.mState = ImageSprite.ENABLED;
							is.setOnClickListener(null);
						}

		    			long mask = Card.toMask(is.getCardValue());
		    			// flag suggested cards
		    			if( (mask & suggestedCardIn) > 0 )
		    			{
							is.mState = is.mState | ImageSprite.SUGGESTION;
		    				
		    			}
			    	}						
				}				
			}
		}
		requestRender();
		
	}
	
	@Override
	public void loadCards(int s) {
		CardBitmapFactory.loadCards(getContext(), s);
	}

	/**
	 * v must be 0 to 7. The chosen row is shared, not copied.
	 */
	public void setSuitOrder(int v)
	{
		suitSortValue = suitSortValues[v];
	}	
	

	// simple sort routine for displaying up cards
	protected void sortCards(List<CardSprite> cards, GameModel m )
	{
		// Different suits compare by suitSortValue. Within a suit, mSortOrder true puts the lower
		// rank first and false puts the higher rank first.
		Collections.sort(cards, new Comparator<CardSprite>() {
			@Override
			public int compare(CardSprite lhs, CardSprite rhs) {
				int c1 = lhs.getCardValue();
				int c2 = rhs.getCardValue();
				int ret = 1;
				int s1 = Card.getSuit(c1);
				int s2 = Card.getSuit(c2);				
				if( s1 != s2)
				{
					ret = suitSortValue[s1] - suitSortValue[s2];					
				}				
				else
				{				
					int r1 = Card.getRank(c1);
					int r2 = Card.getRank(c2);				
					if( mSortOrder )
					{
						if( r1 <= r2 )
							ret = -1;
						
					}
					else
					{
						if( r1 > r2 )
							ret = -1;
						else if( r1 <= r2 )
							ret = 1;
					}
				}
				return ret;
			}
		});	
	}
		
	
	@Override
	public void endGame()
	{
		
	}

	/**
	 * Turns the absolute dealer seat into a display seat. For example, with me as player 2 and
	 * dealer 1, (4-2+1)%4 = 3, the right seat. The button moves there and keeps its z.
	 */
	@SuppressWarnings("unused")
	protected void updateDealerSprite(List<Renderable> r, int dealer, int mixed, int myPlayNumber)
	{
    	int displayDealer = (4-myPlayNumber+dealer) % 4;
    	PlayerInfo pInfo = mLocationMap.get("p" + (displayDealer));    	    		    	

    	r.add(mDealerSprite);
    	moveTo(mDealerSprite, pInfo.dealerButtonX, pInfo.dealerButtonY, mDealerSprite.z, 0, 0);     	    	
	}
    

	/**
	 * New hand cards appear 160 dp from the left, one card height above the bottom.
	 */
	protected Point getStartPoint(int card)
	{
		Point p = new Point();
		p.x = (int) (160*ScreenDensity.Scale);
		p.y = getHeight()-CardBitmapFactory.cardHeight;
		return p;
	}
	
	public abstract GameModel getGameModel();			
	
	protected boolean isTablet;
	
	/**
	 * Rebuilt by layoutPlayerCards; getPlayerCards returns this same list object.
	 */
	public List<CardSprite> playerCards = new ArrayList<CardSprite>();
	List<CardSprite> offsetSprites = new ArrayList<CardSprite>();
	public List<CardSprite> getPlayerCards() {
		return playerCards;
	}	
	/**
	 * Existing sprites are reused. New ones start at getStartPoint and are added to the renderer
	 * and cardToSprite. Cards whose bit is in topCards are raised. One row puts its top at
	 * height-ad-cardHeight+overlap. Two rows start at 2*overlap+height-ad-2*cardHeight, so in both
	 * cases the last row ends overlap pixels below the area above the banner.
	 */
	protected void layoutPlayerCards(List<Renderable> r, long cards, boolean animate, int rows, long topCards, int overlap)
	{
		playerCards.clear();
		offsetSprites.clear();
		
		for(int suit=0; suit <4; suit++ )
		{
			for(int n=0; n<=15; n++ )
			{
				if( Card.hasCard(cards,n,suit) )
				{	
					CardSprite is = null;
					int cardInt = Card.make(suit, n);
					if( !cardToSprite.containsKey(cardInt) )
					{
						Point p = getStartPoint(cardInt);
						is = createCardSprite(cardInt, p.x, p.y);
						spriteRenderer.addSprite(is);					
						cardToSprite.put(cardInt, is);			
						playerCards.add(is);
					}
					else
					{
						is = cardToSprite.get(cardInt);
						playerCards.add(is);
					}										
					is.hidden = !animate; 						
		    		r.add(is);							
		    		long test = Card.toMask(cardInt);
		    		if( (test & topCards) > 0 )
		    			offsetSprites.add(is);
						
				}
			}
		}
				
		// Sorted before layout so screen positions follow the chosen suit and rank order.
		sortCards(playerCards, model );
		
		if( rows == 1 )
		{
			layoutCards(playerCards, getHeight()-adHeight-CardBitmapFactory.cardHeight+overlap, 1, 1, offsetSprites, overlap);
		}
		else
		{
			layoutCards(playerCards, (overlap*2)+(getHeight()-adHeight-CardBitmapFactory.cardHeight*2), 2, 1, offsetSprites, overlap);
		}

	}
	
	public void showPlayPrompt(boolean show)
	{
	}	
	
	/**
	 * Layout is redone only when the banner height changes. The board is refreshed only while a
	 * model exists and its game is not over.
	 */
	@Override
	public void updateAdSize()
	{
		Activity act = (Activity)getContext();
		View adview = act.findViewById(R.id.bottomBanner);
		if( this.adHeight != adview.getHeight() )
		{
			this.adHeight = adview.getHeight();
			 layoutPosition();
			 if( model != null && !model.isGameOver() )
			 {
				 postUpdateBoard();		
				 mCardMover.setWait(false);
				 
			 }
		}
	}	
	
	@Override
	public abstract void updateBoard();

	/**
	 * Returns the y of the first hand row from the last layoutCards, not a height.
	 */
	public int getCardHeight() {
		return cardY;
	}
	

	/*
	 * Generic cards method for any trick taking card game
	 */	
	public void makeTrick(List<Renderable> r, TrickCardGameModel m, int myNumber)
	{
		// Plays are walked from startPlayer, and display seat = (playerIndex+4-myNumber)%4. For
		// example, start 3 and me 1: player 3 goes to seat 2, the top. Empty trick slots are
		// negative and skipped. Each card already animating adds 300*mSpeed ms to maxDelay, so
		// later cards wait behind it.
		float maxDelay = 0;
		trickCards = 0;		
		if( m.startPlayer >= 0 )
		{					
			for(int i=0; i<4; i++ )
			{
				int playerIndex = (m.startPlayer+i)%4;					
				
				int dist = Math.abs(playerIndex+4-myNumber);				
				
				dist =  dist % 4; 
				int card = m.trick[playerIndex];
				
				if( card < 0 )
					continue;
				
				PlayerInfo pInfo = mLocationMap.get("p" + (dist));	

				
				trickCards++;
											
				CardSprite is = null;
        		if( !cardToSprite.containsKey(card) )
        		{
        			is = createCardSprite(card, (int)pInfo.x, (int)pInfo.y);
        			spriteRenderer.addSprite(is);             			
        			cardToSprite.put(card, is);
        		}
        		else
        		{
        			is = cardToSprite.get(card);
        			// A reused hidden sprite jumps to the seat anchor so that it flies in from the
        			// player.
        			if( is.hidden )
        			{
						is.x = pInfo.x;
						is.y = pInfo.y;      
        			}
        		}
        		is.hidden = false;
        		r.add(is);	        	    				                			
        		// Each later play draws 5 z above the one before it.
        		is.z = (int) (zTrick+(5*i));
        		
				if( mCardMover.animated(is) )
				{
					maxDelay += (mSpeed * 300);					
				}
				else
				{
					float angle = (pInfo.trickAngle);				
					if( upRight )
						angle = (0);
					
					
					is.mScale = mTrickScale;
					is.mClickable = false;
					is.mState = 0;
					
					// The play sound fires only for a card that is not already in its trick slot.
					if( is.x != pInfo.trickX || pInfo.trickY != is.y)
						playSound(CardTableView.SOUND_PLAYCARD);					
					moveTo(is, pInfo.trickX, pInfo.trickY, is.z, angle, (long)maxDelay);
				}
			}				
			
		}		
		
	}
	/*
	 * Update the chat text in a card game...    
	 */
	protected void updateChatLocation()
	{
		// For each of the four model ids, a bubble is created once a player sprite exists. It is
		// placed 20 dp above the sprite at z 99500, so it draws above other layers. Players on the
		// right half get right-anchored bubbles. Near the top edge, a right-half bubble moves to
		// the sprite's top-left corner. A left-half one drops below the sprite, 54 dp plus
		// topOffset to the right, or is right-anchored at x plus topOffset when topOffset is
		// positive.
		for(int i=0; i<4; i++ )
		{
			CardGameModel m = (CardGameModel) model;
			String id = m.mIds[i];
			CardPlayerSprite ps = (CardPlayerSprite) playerSpriteMap.get(id);
			
			ChatSprite cs = chatSpriteMap.get(id);
			if( ps != null && cs == null )
			{
				cs = new ChatSprite();
				chatSpriteMap.put(id, cs);
			}
			if( cs != null && ps != null )
			{
				cs.x = ps.x;
				cs.y = ps.y-(20*ScreenDensity.Scale);
				cs.z = 99500;
				
				if( cs.x > getWidth()/2 )
				{
					cs.rightBased = true;
					if( cs.y < (10*ScreenDensity.Scale) )
					{
						cs.y = ps.mDst.top;
						cs.x = ps.mDst.left;
					}
				}
				else
				{
					cs.rightBased = false;
					if( cs.y < (10*ScreenDensity.Scale) )
					{
						cs.y = ps.mDst.bottom;
						cs.x += (54*ScreenDensity.Scale)+ps.topOffset;		
						cs.rightBased = false;
						if( ps.topOffset > 0 )
						{
							cs.x = ps.x + ps.topOffset;
							cs.rightBased = true;							
						}
					}				
				}							
			}
		}	
	}
	
	@Override
	public void updateChat(String id, String msg)
	{
    	// Ignored when no player sprite exists for the id. Otherwise the text is set, the bubble
    	// shown, and every bubble repositioned.
    	CardPlayerSprite ps = (CardPlayerSprite) playerSpriteMap.get(id);
    	if( ps != null )
    	{
    		ChatSprite cs=null;
    		if( chatSpriteMap.containsKey(id))
    		{
        		cs = chatSpriteMap.get(id);
    		}
    		else
    		{
    			cs = new ChatSprite();
				chatSpriteMap.put(id, cs);    			
    		}
    		cs.SetChatString(msg);
    		cs.mVisible = true;
    		updateChatLocation();
    		requestRender();
    	}
	}	
	
	/**
	 * Runnable held in updateProgressRunnable; it clears posted and then runs the updateProgress
	 * hook.
	 */
	class UpdateProgress implements Runnable
	{
		@Override
		public void run() {
			posted=false;
			updateProgress();
		}
	}
}
