/*
 * Produces the card images a game view draws: 52 faces and two jokers in a 64-slot static array,
 * plus a separate back, all at the current card size. loadCards chooses a style by deck number and
 * runs the matching loader on a new thread under loadLock. That thread empties the slots, refills
 * them, sets mCardsLoaded and asks the GameActivity's card view to render. Most styles draw faces
 * with Canvas and Paint, one scales drawable resources, and the SVG style reads PNGs rendered from
 * SVG assets into app files, starting a rendering thread when they are missing. All state is
 * static and shared, and the width overload of loadCards sets cardWidth and cardHeight before
 * starting a load, since every loader reads them.
 */
package com.allatra.android.cardgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.allatra.GameEngine2.GameActivity;
import com.allatra.card.Card;
import com.allatra.graphicsengine.ScreenDensity;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;
import com.larvalabs.svgandroid.SVGParseException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * All members are static, so every caller shares one set of images, one current deck and one card
 * size.
 */
public class CardBitmapFactory {
  /**
   * Slots 0 to 51 hold the faces in the order getCardBitmapIndex gives, and 52 and 53 hold the two
   * jokers; the loaders shown never fill the higher slots. A loader thread recycles and nulls
   * every filled slot before drawing, so readers can see null while a load is running.
   */
  public static Bitmap[] mCardBitmaps = new Bitmap[64];
  
  /**
   * Current card size in pixels. Every loader draws or scales to it, and the width overload of
   * loadCards is what changes both values.
   */
  public static int cardWidth = 69;
  public static int cardHeight = 96;
  /**
   * Set false when a load is requested and set true by the loader thread after its deck branch
   * returns, including for a deck number that no branch handles, in which case the slots stay
   * empty.
   */
  public static boolean mCardsLoaded = false;
  /**
   * Read by the simple and large loaders to pick per-suit colors. The deck dispatch sets it before
   * each loader, but loadPictureCards, loadSolitaireCards and loadSolitaireCards2 overwrite it
   * themselves.
   */
  private static boolean fourColor = true;
  public static Bitmap mCardBack;
  /**
   * Deck number of the last request, or -1 when none has been made. It is set when the request is
   * made, not when loading ends.
   */
  public static int mDeck = -1;
  /**
   * Corner radius that the renderer reads through getRoundedEdge. Each loader sets it to match the
   * card shape it drew.
   */
  public static float roundedEdge = 0f;

  /**
   * Only loadLargeCards reads it. The loader thread resets it to false before every deck, and only
   * deck 7 turns it back on.
   */
  static boolean inverse = true;

 public static int getDX() {   	
	 
	 // The large-card decks 4, 5 and 7 get half the card width, and every other deck, including -1
	 // before any load, gets a quarter. With the default width 69, integer division gives 34 or
	 // 17.
	 if (mDeck == 4 || mDeck == 5 || mDeck == 7) {
		 return cardWidth/2;
	 }
	 return  cardWidth/4; 
 }

  /**
   * Scales drawable images to the card size instead of drawing them.
   */
  private static void loadPictureCards(Context context) {
    Bitmap bitmap;

    fourColor = false;
    // The loop walks resource ids from card00 to card51 and uses the offset from card00 as the
    // slot. This needs those ids to be consecutive and in slot order.
    for (int x = R.drawable.card00; x <= R.drawable.card51; x++) {
      int index = x - R.drawable.card00;    	
      bitmap = BitmapFactory.decodeResource(context.getResources(), x);
      bitmap = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);
      mCardBitmaps[index ] = bitmap;
    }
    
    // Here resource card53 goes to slot 52 and card52 to slot 53, as in loadSVGImages, while the
    // drawn loaders load card52 into slot 52.
    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card53);
    bitmap = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);
      mCardBitmaps[52] = bitmap;
    
    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card52);
    bitmap = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);
      mCardBitmaps[53] = bitmap;
      
      bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cardback);
      mCardBack = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);
     
      // Zero radius, because these images are used as they are, with no rounded border drawn over
      // them.
      roundedEdge = 0f;
  }

  // Builds the bitmaps of the chosen deck on a background thread.
  public static synchronized void loadCards(Context context, final int deck) {
		Log.e("start", "start loading cards");
	 // If the same deck is requested again, nothing is rebuilt. The width overload changes mDeck
	 // to force a rebuild at a new size.
	 if (mDeck == deck) return;
	 // Cleared on the calling thread, so the flag is already false when this method returns,
	 // before the loader thread has started.
	 mCardsLoaded=false;
	 // mDeck is set before the loading happens, so a repeated call made while the thread is still
	 // running is ignored by the check above.
	 mDeck = deck;
	 // The loader runs off the calling thread. Nothing joins it, so callers learn that it finished
	 // through mCardsLoaded or the render request it makes at the end.
	 Thread t = new Thread(new Runnable() {
		      public void run() {
		    	  // One loader at a time changes the bitmaps; one whose deck has been replaced by a
		    	  // later call leaves them to that call's loader.
		    	  synchronized (loadLock) {
		    	  if (mDeck != deck) return;
		    		 mCardsLoaded = false;
		    		 
		    		    // Recycling and nulling come before any drawing, so getBitmapForIndex
		    		    // returns null for a slot that has not been refilled yet. mCardBack is not
		    		    // in this array and is only replaced by the loaders.
		    		    for (int i = 0; i < mCardBitmaps.length; i++) {
		    		      if (mCardBitmaps[i] != null) {
		    		    	 try {
		    		          mCardBitmaps[i].recycle();
		    		    	 } catch ( NullPointerException npe)
		    		    	 {
		    		    		 
		    		    	 }
		    		          mCardBitmaps[i] = null;
		    		      }
		    		    }
		    		 
		    		 
		    		  // inverse is static and would otherwise keep the previous deck's value, so
		    		  // it is reset here and set again only in the deck 7 branch.
		    		  inverse = false;
		    		  // Deck numbers: 0 is faces rendered from SVG, 1 and 2 are simple drawn faces
		    		  // in two or four colors, 3 is the solitaire style, 4 and 5 are large faces
		    		  // in two or four colors, 6 is drawable pictures, and 7 is large four-color
		    		  // faces with inverted colors. Any other number loads nothing.
		    		  if (deck == 0) {
			    		  fourColor  = false;
		    			 loadSVGImages(context);
		    		  } else if (deck == 1) {
		    			  fourColor  = false;
		    			loadSimpleCards2(context);  
		    		  } else if (deck == 2) {
		    			  fourColor  = true;
		    			loadSimpleCards2(context);  
		    		  } else if (deck == 3) { 
		    			  fourColor  = false;
		    			// loadSolitaireCards sets fourColor to true itself, so after deck 3
		    			// isFourColor reports true even though this branch set false.
		    			loadSolitaireCards(context);  
		 		   	 } else if (deck == 4) {
		 		   		  fourColor  = false;
		    			loadLargeCards(context);  
		 		   	 } else if (deck == 5) {
		 		   		  fourColor  = true;
		    			loadLargeCards(context);  
		 		   	 } else if (deck == 6) {
		 		   		  fourColor  = false;
		    			loadPictureCards(context);  
		 		   	 } else if (deck == 7) {
	 		   		  fourColor  = true;
	 		   		 inverse = true;
	    			loadLargeCards(context);  
	 		   	 }
		    		  
		      		mCardsLoaded = true;
		      		// The cast requires the context given to loadCards to be a GameActivity. The
		      		// render request lets its card view draw the new images once they are in
		      		// place.
		      		GameActivity g = (GameActivity)context;
		      		if (g != null)  {
		      			if (g.mCardView != null) {
		      			g.mCardView.requestRender();
		      			}
		      		}
		  			Log.e("end", "ned loading cards");
		    	  }
		      }
		    });
	
	 t.start();
  }

 /**
  * Draws text faces in two or four colors, following fourColor. loadSVGImages calls it when the
  * cached SVG files are missing, so the deck has faces while the SVG rendering runs.
  */
 static void loadSimpleCards(Context context) {
    Bitmap bitmap;

    // The back and both jokers are first taken from resources. The joker loop at the end draws new
    // jokers into slots 52 and 53, replacing these.
    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cardback);
    mCardBack = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);

    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card52);
    bitmap = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);
      mCardBitmaps[52] = bitmap;
      
      bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card53);
      bitmap = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);
      mCardBitmaps[53] = bitmap;

    int fontSize = 24;
    int bigFontSize = 50;
    
    // The larger text set applies once the card is wider than 76 density-scaled pixels. With Scale
    // 1, a width of 80 gives sizes 32 and 72 instead of 24 and 50.
    if (cardWidth > 76*ScreenDensity.Scale) {
    	 fontSize = 32;
         bigFontSize = 72;	
    }

    // One Canvas is pointed at each new bitmap in turn. The save and restore around each card undo
    // its 180 degree rotation, so the next card starts unrotated.
    Canvas c = new Canvas();

    Paint p = new Paint();
    p.setColor(Color.WHITE);

    // paints, paintsuit and paintr are the colored paints, red at the start, for the corner rank,
    // corner suit and big rank. paintb, pb and paintbr are their black counterparts.
    Paint paints = new Paint();
    paints.setColor(Color.RED);
    paints.setAntiAlias(true);
    paints.setFakeBoldText(true);
    paints.setTextScaleX(0.75f);
    paints.setTextSize(fontSize * ScreenDensity.Scale);
    paints.setTypeface(Typeface.MONOSPACE);

    Paint paintsuit = new Paint();
    paintsuit.setColor(Color.RED);
    paintsuit.setAntiAlias(true);
    paintsuit.setFakeBoldText(true);
    paintsuit.setTextSize(20 * ScreenDensity.Scale);
    paintsuit.setTypeface(Typeface.MONOSPACE);
    
    Paint paintr = new Paint();
    paintr.setColor(Color.RED);
    paintr.setAntiAlias(true);
    paintr.setFakeBoldText(true);
    paintr.setTextScaleX(0.75f);
    paintr.setTextSize(bigFontSize * ScreenDensity.Scale);
    paintr.setTypeface(Typeface.SANS_SERIF);
    

    Paint pb = new Paint();
    pb.setColor(Color.BLACK);
    pb.setAntiAlias(true);
    pb.setFakeBoldText(true);
    pb.setTextSize(20 * ScreenDensity.Scale);
    pb.setTypeface(Typeface.MONOSPACE);

    
    Paint paintb = new Paint();
    paintb.setAntiAlias(true);
    paintb.setColor(Color.BLACK);
    paintb.setFakeBoldText(true);
    paintb.setTextSize(fontSize * ScreenDensity.Scale);
    paintb.setTypeface(Typeface.MONOSPACE);
    paintb.setTextScaleX(0.75f);

    Paint paintbr = new Paint();
    paintbr.setColor(Color.BLACK);
    paintbr.setAntiAlias(true);
    paintbr.setFakeBoldText(true);
    paintbr.setTextScaleX(0.75f);
    paintbr.setTextSize(bigFontSize * ScreenDensity.Scale);
    paintbr.setTypeface(Typeface.SANS_SERIF);
    

    // p3 strokes a border over the white fill drawn with p, using the same 8 * Scale corner radius
    // that roundedEdge reports.
    Paint p3 = new Paint();
    p3.setColor(Color.DKGRAY);
    p3.setStyle(Paint.Style.STROKE);
    p3.setStrokeWidth(2 * ScreenDensity.Scale);
    roundedEdge = 8*ScreenDensity.Scale;

    RectF bRect = new RectF(0, 0, cardWidth, cardHeight);
    // The slot comes from getCardBitmapIndex, not from the loop order, so both loops only need to
    // cover ranks 0 to 12 and suits 0 to 3.
    for (int rank = 0; rank <= 12; rank++) {
      for (int suit = 0; suit < 4; suit++) {
        bitmap = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888);

        c.setBitmap(bitmap);
        c.save();
        int index = getCardBitmapIndex(Card.make(suit, rank));
        c.drawRoundRect(bRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, p);
        c.drawRoundRect(bRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, p3);
        Paint paint = paints;
        Paint paintbig = paintr;
        Paint paintBigsuit = paintsuit;
        // In four-color mode the shared red paint objects are recolored and keep that color for
        // the next card. Every suit case sets all three paints, so no color carries over between
        // cards. In two-color mode the red paints are never changed.
        if (fourColor) {
	        switch (suit) {
	          case Card.SPADES:
	        	  paint.setColor(Color.DKGRAY);
	        	 paintbig.setColor(Color.DKGRAY);
	        	 paintBigsuit.setColor(Color.DKGRAY);
	            break;
	          case Card.CLUBS:
	        	paint.setARGB(255, 0x22, 0x8b, 0x22);
	        	paintbig.setARGB(255, 0x22, 0x8b, 0x22);
	        	paintBigsuit.setARGB(255, 0x22, 0x8b, 0x22);
	            break;
	          case Card.DIAMONDS:
	        	  paint.setColor(Color.BLUE);
	        	paintbig.setColor(Color.BLUE);
	        	paintBigsuit.setColor(Color.BLUE);
	            break;
	          case Card.HEARTS:
	        	  paint.setColor(Color.RED);
	        	paintbig.setColor(Color.RED);
	        	paintBigsuit.setColor(Color.RED);
	            break;
        }
      	} else {
      		// In two-color mode, spades and clubs switch to the black paints, and diamonds and hearts keep
      		// the red ones.
      		if (suit == Card.CLUBS || suit == Card.SPADES) {
      			 paint = paintb;
      			paintbig= paintbr;
      	        paintBigsuit = pb;
      		}
      	}

        String name = String.valueOf(Card.getRankChar(rank));
        // Rank index 8 is the ten, drawn as "10" instead of a single rank character.
        if (rank == 8) {
        	name = "10";
        }

        // The corner rank goes near the top left, with the suit character under it in the smaller
        // suit paint.
        c.drawText(name,1 * ScreenDensity.Scale, (fontSize-4) *ScreenDensity.Scale, paint);
        c.drawText(Card.getSuitChar(suit), 0 * ScreenDensity.Scale, (fontSize+14) * ScreenDensity.Scale, paintBigsuit);
        
        // The large rank sits near the bottom. A two-character name starts at 7 * Scale instead of
        // 15 * Scale so the wider text still fits.
        c.drawText(name, name.length() > 1 ? 7 * ScreenDensity.Scale : 15 * ScreenDensity.Scale,
        		cardHeight -20*ScreenDensity.Scale, paintbig);
        
        // Rotating 180 degrees about the center and drawing the corner again puts an upside-down
        // copy in the bottom-right corner.
        c.rotate(180, cardWidth / 2, cardHeight / 2);
        c.drawText(name,1 * ScreenDensity.Scale, (fontSize-4) *ScreenDensity.Scale, paint);
        c.drawText(Card.getSuitChar(suit), 0 * ScreenDensity.Scale, (fontSize+14) * ScreenDensity.Scale, paintBigsuit);

        c.restore();
        mCardBitmaps[index] = bitmap;
      }
    }

    // Slot 52 gets JOKER in paints and slot 53 in the black paintb. The text sizes set below run
    // after the face loop, so they only affect the jokers. In four-color mode the joker color of
    // paints is whatever the last face left.
    for (int i = 0; i < 2; i++) {

      bitmap = Bitmap.createBitmap(cardWidth,
          cardHeight, Bitmap.Config.ARGB_8888);

      c.setBitmap(bitmap);
      c.save();
      c.drawRoundRect(bRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, p);
      c.drawRoundRect(bRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, p3);

      Paint paint = paints;
      paints.setTextSize(20 * ScreenDensity.Scale);
      paintb.setTextSize(20 * ScreenDensity.Scale);
      if (i == 1) {
        paint = paintb;
      }

      // The path runs straight down from (4, 4) to (4, 80) times Scale, so JOKER is laid out
      // vertically along the left edge, and the rotated copy along the right.
      Path path = new Path();

      path.moveTo(4 * ScreenDensity.Scale, 4 * ScreenDensity.Scale);
      path.lineTo(4 * ScreenDensity.Scale, 80 * ScreenDensity.Scale);

      c.drawTextOnPath("JOKER", path, 0, 0, paint);
      
      c.rotate(180, cardWidth/2, cardHeight/2);
      c.drawTextOnPath("JOKER", path, 0, 0, paint);
      
      c.restore();

        mCardBitmaps[i + 52] = bitmap;

    }

  }

  // Maps a card to its slot in mCardBitmaps, highest rank first.
  public static int getCardBitmapIndex(int c) {
	int rank = Card.getRank(c);
    int suit = Card.getSuit(c);

    // The suit is rotated by two: suit 0 lands in column 2, suit 1 in column 3, suit 2 in column 0
    // and suit 3 in column 1 of its rank row.
    suit = (suit + 2) % 4;
   
    // There are four slots per rank, with rank 12 first. For example, rank 0 and suit 1 give
    // column 3 and slot 12 * 4 + 3 = 51, and rank 12 and suit 0 give slot 2. Ranks 0 to 12 and
    // suits 0 to 3 keep the result in 0 to 51.
    int index = (12 - rank) * 4 + suit;
    
    return  index;
  }

  public static boolean isFourColor() {
	  // This is the mode the last loader left, which can differ from what the deck branch set, as
	  // with deck 3.
	  return fourColor ;
  }

  /**
   * Draws solitaire-style faces: the rank and suit side by side in the corner, a second suit below
   * them, and a large rank centered on the card. fourColor is set true here, but the suit switch
   * below uses only dark gray and red.
   */
  static void loadSolitaireCards(Context context) {
	    Bitmap bitmap;
	    fourColor = true;
	    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cardback);
	    mCardBack = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);

	    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card52);
	    bitmap = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);
	      mCardBitmaps[52] = bitmap;
	      
	      bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card53);
	      bitmap = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);
	      mCardBitmaps[53] = bitmap;

	      int fontSize = (int)(16 * ScreenDensity.Scale);
	      // The corner size follows the card width, with a floor of 18 * Scale, and suitFontSize
	      // is taken before the floor. For example, width 69 with Scale 1 gives bigFontSize 13 and
	      // suitFontSize 39. The floor then raises bigFontSize to 18, while the big rank stays at
	      // 39.
	      int bigFontSize = (cardWidth/5);
	      int suitFontSize = bigFontSize*3;
	      
	      if (bigFontSize < 18*ScreenDensity.Scale) {
	    	  bigFontSize = (int)(18*ScreenDensity.Scale);
	      }

	    Canvas c = new Canvas();

	    Paint p = new Paint();
	    p.setColor(Color.WHITE);

	    Paint paints = new Paint();
	    paints.setColor(Color.WHITE);
	    paints.setAntiAlias(true);
	    paints.setFakeBoldText(true);
	    paints.setTextScaleX(0.75f);
	    paints.setTextSize(bigFontSize);
	    paints.setTypeface(Typeface.MONOSPACE);

	    Paint paintsuit = new Paint();
	    paintsuit.setColor(Color.BLACK);
	    paintsuit.setAntiAlias(true);
	    paintsuit.setTextSize(bigFontSize);
	    paintsuit.setTypeface(Typeface.MONOSPACE);
	    
	    Paint paintr = new Paint();
	    paintr.setColor(Color.WHITE);
	    paintr.setAntiAlias(true);
	    paintr.setFakeBoldText(true);
	    paintr.setTextScaleX(0.75f);
	    paintr.setTextSize(suitFontSize);
	    paintr.setTypeface(Typeface.SANS_SERIF);
	    

	    Paint pb = new Paint();
	    pb.setColor(Color.BLACK);
	    pb.setAntiAlias(true);
	    pb.setTextSize(bigFontSize);
	    pb.setTypeface(Typeface.MONOSPACE);

	    
	    Paint paintb = new Paint();
	    paintb.setAntiAlias(true);
	    paintb.setColor(Color.BLACK);
	    paintb.setFakeBoldText(true);
	    paintb.setTextSize(bigFontSize);
	    paintb.setTypeface(Typeface.SANS_SERIF);
	    paintb.setTextScaleX(0.75f);

	    Paint paintbr = new Paint();
	    paintbr.setColor(Color.BLACK);
	    paintbr.setAntiAlias(true);
	    paintbr.setFakeBoldText(true);
	    paintbr.setTextScaleX(0.75f);
	    paintbr.setTextSize(suitFontSize * ScreenDensity.Scale);
	    paintbr.setTypeface(Typeface.SANS_SERIF);
	    

	    Paint p3 = new Paint();
	    p3.setColor(Color.BLACK);
	    p3.setStyle(Paint.Style.STROKE);
	    p3.setStrokeWidth(1 * ScreenDensity.Scale);
	    roundedEdge = 8*ScreenDensity.Scale;

	    // The rectangle ends one pixel inside the bitmap, so the right and bottom lines of the 1 *
	    // Scale border fall inside it.
	    RectF bRect = new RectF(0, 0, cardWidth-1, cardHeight-1);
	    for (int rank = 0; rank <= 12; rank++) {
	      for (int suit = 0; suit < 4; suit++) {
	        bitmap = Bitmap.createBitmap(cardWidth,cardHeight, Bitmap.Config.ARGB_8888);

	        c.setBitmap(bitmap);
	        c.save();
	        int index = getCardBitmapIndex(Card.make(suit, rank));
	        
	        c.drawRoundRect(bRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, p);
	        c.drawRoundRect(bRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, p3);
	        Paint paint = paints;
	        Paint paintbig = paintr;
	        Paint paintBigsuit = paintsuit;
	    
	        switch (suit) {
	          case Card.SPADES:
	        	  paint.setColor(Color.DKGRAY);
	        	 paintbig.setColor(Color.DKGRAY);
	        	 paintBigsuit.setColor(Color.DKGRAY);
	            break;
	          case Card.CLUBS:
	        	paint.setColor(Color.DKGRAY);
	        	paintbig.setColor(Color.DKGRAY);
	        	paintBigsuit.setColor(Color.DKGRAY);
	            break;
	          case Card.DIAMONDS:
	        	  paint.setColor(Color.RED);
	        	paintbig.setColor(Color.RED);
	        	paintBigsuit.setColor(Color.RED);
	            break;
	          case Card.HEARTS:
	        	  paint.setColor(Color.RED);
	        	paintbig.setColor(Color.RED);
	        	paintBigsuit.setColor(Color.RED);
	            break;
	        }
	        
        String name = String.valueOf(Card.getRankChar(rank));
        if (rank == 8) {
        	name = "10";
        }
        
        float x = (4 *ScreenDensity.Scale);
        
        // The corner baseline sits 3 * Scale above bigFontSize. The suit follows the rank's
        // measured width plus 2 * Scale, so "10" pushes it further right than a single character
        // does.
        c.drawText(name,x, bigFontSize-(3 *ScreenDensity.Scale), paint);

        c.drawText(Card.getSuitChar(suit), paint.measureText(name)+ (2 *ScreenDensity.Scale),
        		(bigFontSize-(3 *ScreenDensity.Scale)), paintBigsuit);
       
        float offset = -paintBigsuit.measureText(Card.getSuitChar(suit));
		 
		float w = (paint.measureText(name)+offset)/2;
		
		// This offset is in plain pixels, not scaled: 1 for the ten and -2 for every other rank.
		// It moves the suit drawn under the corner rank.
		offset = -2;
		if (rank == 8) {
			offset = 1;
		}
        c.drawText(Card.getSuitChar(suit), (2 *ScreenDensity.Scale) + offset,(2*bigFontSize) -(5 *ScreenDensity.Scale), paintBigsuit); 
        
        // Center the large rank vertically using the font metrics
        Paint.FontMetrics fm = paintbig.getFontMetrics();
        
        float bigw = (cardWidth  - paintbig.measureText(name))/2;
        // The baseline is cardHeight - bigh, which is (cardHeight - ascent - descent) / 2, so the
        // text box is centered on half the height. For example, height 96, ascent -40 and descent
        // 10 give bigh = 33 and a baseline at 63. The box then spans 23 to 73, centered on 48.
        float bigh =  (cardHeight + fm.ascent+fm.descent)/2;
        
        c.drawText(name, bigw,  cardHeight - bigh, paintbig);
        
        c.rotate(180, cardWidth / 2, cardHeight / 2);
        
        // The mirrored corner uses baselines of 2 and 4 times Scale instead of 3 and 5, and reuses
        // the offset chosen above.
        c.drawText(name,x, bigFontSize-(2 *ScreenDensity.Scale), paint);

        c.drawText(Card.getSuitChar(suit), paint.measureText(name)+ (2 *ScreenDensity.Scale),
        		(bigFontSize-(2 *ScreenDensity.Scale)), paintBigsuit);
       
        c.drawText(Card.getSuitChar(suit), (2 *ScreenDensity.Scale) + offset,(2*bigFontSize) -(4 *ScreenDensity.Scale), paintBigsuit); 
        
        c.restore();
        mCardBitmaps[index] = bitmap;
      }
    }

    for (int i = 0; i < 2; i++) {

      bitmap = Bitmap.createBitmap(cardWidth,
          cardHeight, Bitmap.Config.ARGB_8888);

      c.setBitmap(bitmap);
      c.save();
      c.drawRoundRect(bRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, p);
      c.drawRoundRect(bRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, p3);

      // paints is set back to red and reconfigured. The later call sets its size to 20 * Scale,
      // and that is the size the jokers get. Slot 53 uses the black paintb.
      paints.setColor(Color.RED);
      paints.setAntiAlias(true);
      paints.setFakeBoldText(true);
      paints.setTextScaleX(0.75f);
      paints.setTextSize(bigFontSize * ScreenDensity.Scale);
      paints.setTypeface(Typeface.MONOSPACE);
      Paint paint = paints;
      paints.setTextSize(20 * ScreenDensity.Scale);
      paintb.setTextSize(20 * ScreenDensity.Scale);
      if (i == 1) {
        paint = paintb;
      }

      Path path = new Path();

      path.moveTo(4 * ScreenDensity.Scale, 4 * ScreenDensity.Scale);
      path.lineTo(4 * ScreenDensity.Scale, 80 * ScreenDensity.Scale);

      c.drawTextOnPath("JOKER", path, 0, 0, paint);
      
      c.rotate(180, cardWidth/2, cardHeight/2);
      c.drawTextOnPath("JOKER", path, 0, 0, paint);
      
      c.restore();

        mCardBitmaps[i + 52] = bitmap;

    }

  
  }  
  
  /**
   * A variant of the solitaire layout. Faces get only the stroked border and no white fill, so
   * their inside stays transparent, while the jokers are filled. The size step compares cardWidth
   * with a plain 76, without the density scale.
   */
  static void loadSolitaireCards2(Context context) {
	    Bitmap bitmap;
	    fourColor = true;
	    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cardback);
	    mCardBack = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);

	    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card52);
	    bitmap = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);
	      mCardBitmaps[52] = bitmap;
	      
	      bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card53);
	      bitmap = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);
	      mCardBitmaps[53] = bitmap;

	      int fontSize = 16;
	      int bigFontSize = 20;
	      
	      if (cardWidth > 76) {
	      	 fontSize = 18;
	           bigFontSize = 36;	
	      }

	    Canvas c = new Canvas();

	    Paint p = new Paint();
	    p.setColor(Color.WHITE);

	    Paint paints = new Paint();
	    paints.setColor(Color.WHITE);
	    paints.setAntiAlias(true);
	    paints.setFakeBoldText(true);
	    paints.setTextScaleX(0.75f);
	    paints.setTextSize(fontSize * ScreenDensity.Scale);
	    paints.setTypeface(Typeface.MONOSPACE);
	    
	    Paint paintsuit = new Paint();
	    paintsuit.setColor(Color.BLACK);
	    paintsuit.setAntiAlias(true);
	    // This size of 24 is not multiplied by Scale, unlike the rank paints, so the corner suit
	    // keeps the same pixel size on every density.
	    paintsuit.setTextSize(24);
	    paintsuit.setTypeface(Typeface.MONOSPACE);
	    
	    Paint paintr = new Paint();
	    paintr.setColor(Color.WHITE);
	    paintr.setAntiAlias(true);
	    paintr.setFakeBoldText(true);
	    paintr.setTextScaleX(0.75f);
	    paintr.setTextSize(bigFontSize * ScreenDensity.Scale);
	    paintr.setTypeface(Typeface.SANS_SERIF);
	    

	    Paint pb = new Paint();
	    pb.setColor(Color.BLACK);
	    pb.setAntiAlias(true);
	    pb.setTextSize(24);
	    pb.setTypeface(Typeface.MONOSPACE);

	    
	    Paint paintb = new Paint();
	    paintb.setAntiAlias(true);
	    paintb.setColor(Color.BLACK);
	    paintb.setFakeBoldText(true);
	    paintb.setTextSize(fontSize * ScreenDensity.Scale);
	    paintb.setTypeface(Typeface.SANS_SERIF);
	    paintb.setTextScaleX(0.75f);

	    Paint paintbr = new Paint();
	    paintbr.setColor(Color.BLACK);
	    paintbr.setAntiAlias(true);
	    paintbr.setFakeBoldText(true);
	    paintbr.setTextScaleX(0.75f);
	    paintbr.setTextSize(bigFontSize * ScreenDensity.Scale);
	    paintbr.setTypeface(Typeface.SANS_SERIF);
	    

	    Paint p3 = new Paint();
	    p3.setColor(Color.BLACK);
	    p3.setStyle(Paint.Style.STROKE);
	    p3.setStrokeWidth(2 * ScreenDensity.Scale);
	    
	    roundedEdge = 8*ScreenDensity.Scale;

	    RectF bRect = new RectF(0, 0, cardWidth, cardHeight);
	    for (int rank = 0; rank <= 12; rank++) {
	      for (int suit = 0; suit < 4; suit++) {
	        bitmap = Bitmap.createBitmap(cardWidth,cardHeight, Bitmap.Config.ARGB_8888);

	        c.setBitmap(bitmap);
	        c.save();
	        int index = getCardBitmapIndex(Card.make(suit, rank));
	        
	        // Only the border is drawn on the faces. The white paint p is used for the jokers
	        // below.
	        c.drawRoundRect(bRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, p3);
	        Paint paint = paints;
	        Paint paintbig = paintr;
	        Paint paintBigsuit = paintsuit;
	    
	        switch (suit) {
	          case Card.SPADES:
	        	  paint.setColor(Color.DKGRAY);
	        	 paintbig.setColor(Color.DKGRAY);
	        	 paintBigsuit.setColor(Color.DKGRAY);
	            break;
	          case Card.CLUBS:
	        	paint.setColor(Color.DKGRAY);
	        	paintbig.setColor(Color.DKGRAY);
	        	paintBigsuit.setColor(Color.DKGRAY);
	            break;
	          case Card.DIAMONDS:
	        	  paint.setColor(Color.RED);
	        	paintbig.setColor(Color.RED);
	        	paintBigsuit.setColor(Color.RED);
	            break;
	          case Card.HEARTS:
	        	  paint.setColor(Color.RED);
	        	paintbig.setColor(Color.RED);
	        	paintBigsuit.setColor(Color.RED);
	            break;
	        }
	        
        String name = String.valueOf(Card.getRankChar(rank));
        if (rank == 8) {
        	name = "10";
        }
        
        float x = (4 *ScreenDensity.Scale);
        
        c.drawText(name,x, (fontSize-2)*ScreenDensity.Scale, paint);

        c.drawText(Card.getSuitChar(suit), (2*ScreenDensity.Scale) + paint.measureText(name),
        		(fontSize-2) *ScreenDensity.Scale, paintBigsuit);
        
        float w =(cardWidth-paintbig.measureText(name))/2;
        // The big rank is centered horizontally by its measured width, and its baseline sits h
        // above the bottom, where h is half of the height left after 34 * Scale. For example,
        // height 96 with Scale 1 gives h = 31 and a baseline at 65.
        float h = (cardHeight - (34*ScreenDensity.Scale))/2;
        
        c.drawText(name, w, cardHeight-h,  paintbig);
        
        
        c.rotate(180, cardWidth / 2, cardHeight / 2);
        
        c.drawText(name,x, (fontSize-2)*ScreenDensity.Scale, paint);

        c.drawText(Card.getSuitChar(suit), (2*ScreenDensity.Scale) + paint.measureText(name),
        		(fontSize-2) *ScreenDensity.Scale, paintBigsuit);
        c.restore();
        mCardBitmaps[index] = bitmap;
      }
    }

    for (int i = 0; i < 2; i++) {

      bitmap = Bitmap.createBitmap(cardWidth,
          cardHeight, Bitmap.Config.ARGB_8888);

      c.setBitmap(bitmap);
      c.save();
      c.drawRoundRect(bRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, p);
      c.drawRoundRect(bRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, p3);

      Paint paint = paints;
      paints.setTextSize(20 * ScreenDensity.Scale);
      paintb.setTextSize(20 * ScreenDensity.Scale);
      if (i == 1) {
        paint = paintb;
      }

      Path path = new Path();

      path.moveTo(4 * ScreenDensity.Scale, 4 * ScreenDensity.Scale);
      path.lineTo(4 * ScreenDensity.Scale, 80 * ScreenDensity.Scale);

      c.drawTextOnPath("JOKER", path, 0, 0, paint);
      
      c.rotate(180, cardWidth/2, cardHeight/2);
      c.drawTextOnPath("JOKER", path, 0, 0, paint);
      
      c.restore();

        mCardBitmaps[i + 52] = bitmap;

    }

  
  }

  

/**
 * A rebuild happens only when the width changed or nothing is loaded yet. The height follows the
 * 69:96 ratio, so a width of 69 gives 96 and a width of 100 gives 139. A new width rebuilds even
 * the deck that is loaded; otherwise the deck check in the other overload still applies.
 */
public static synchronized void loadCards(Context c, int width, int deck) {
  // Both overloads lock the class. The inner loadCards call re-enters the lock this thread already
  // holds, which Java allows.
  if (cardWidth != width || !mCardsLoaded) {
    if (cardWidth != width)
      mDeck = -1;
    cardWidth = width;
    // The cast truncates. For example, width 70 gives 97.39, which is stored as 97.
    cardHeight = (int) (1.391304347826087 * width);
    loadCards(c, deck);
  }

}


/**
 * Renders one face from its SVG asset at the current card size and writes it to app-private
 * storage as a PNG named by rank, suit and width. For example, rank 9 and suit 1 at width 69 read
 * JD.svg and write JD69.png. An IOException is dropped, leaving that file unwritten.
 */
static void loadSVGCard(Context context, int card) {
	String[] suit = {"S", "D", "C", "H"};
	String[] rank = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A"};
	
	try {
		int r = Card.getRank(card);
		int s = Card.getSuit(card);
		
		int index = getCardBitmapIndex(card);
		
		String file = rank[r] + suit[s] + ".svg";
		
		Bitmap bm = loadSVGFile(context, file);
		
		file = rank[r] + suit[s] + cardWidth + ".png";
		// MODE_PRIVATE replaces any earlier file of the same name, so rendering again at the same
		// width overwrites the cached face.
		OutputStream fos = context.openFileOutput (file, Context.MODE_PRIVATE);
		 bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
		
		fos.close();		
		
	} catch (IOException e) {
	}


}

/**
 * Stretches the whole SVG picture into a bitmap of the current card size. The size is read at call
 * time, so cardWidth and cardHeight must already be set.
 */
public static Bitmap loadSVGFile(Context context, String svgFile) throws SVGParseException, IOException {
	SVG svg = new SVGBuilder()
    .readFromAsset(context.getAssets(), svgFile)
    .build();
	
	Picture picture = svg.getPicture();
			Bitmap.Config conf = Bitmap.Config.ARGB_8888;
			Bitmap bmp = Bitmap.createBitmap(cardWidth, cardHeight, conf);
			 Canvas canvas = new Canvas(bmp);
	           canvas.drawPicture(picture, new Rect(0,0,cardWidth,cardHeight));
	           
	           return bmp;
}

/**
 * The bitmap is always card-sized, but the picture fills only its top-left w by h area and the
 * rest stays transparent. loadLargeCards positions these bitmaps with that layout in mind.
 */
public static Bitmap loadSVGFile(Context context, String svgFile, int w, int h) throws SVGParseException, IOException {
	SVG svg = new SVGBuilder()
    .readFromAsset(context.getAssets(), svgFile)
    .build();
	
	Picture picture = svg.getPicture();
			Bitmap.Config conf = Bitmap.Config.ARGB_8888;
			Bitmap bmp = Bitmap.createBitmap(cardWidth, cardHeight, conf);
			 Canvas canvas = new Canvas(bmp);
	           canvas.drawPicture(picture, new Rect(0,0,w,h));
	           
	           return bmp;
}

/**
 * Same as the sized overload, except the builder is asked to swap the color replace for with while
 * building the picture. loadLargeCards uses this to recolor suit icons.
 */
public static Bitmap loadSVGFile(Context context, String svgFile, int w, int h, int replace, int with) throws SVGParseException, IOException {
	SVG svg = new SVGBuilder()
    .readFromAsset(context.getAssets(), svgFile)
    .setColorSwap(replace, with)
    .build();
	
	Picture picture = svg.getPicture();
			Bitmap.Config conf = Bitmap.Config.ARGB_8888;
			Bitmap bmp = Bitmap.createBitmap(cardWidth, cardHeight, conf);
			 Canvas canvas = new Canvas(bmp);
	           canvas.drawPicture(picture, new Rect(0,0,w,h));
	           
	           return bmp;
}



// Loads the PNG files rendered from SVG; renders them first when they are missing.
private static void loadSVGImages(Context context ) {
	String[] suit = {"S", "D", "C", "H"};
	String[] rank = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A"};
   
	try {
		// The back file is checked first. If cardback<width>.png is missing, openFileInput throws
		// FileNotFoundException and the catch below takes over; width 69 looks for cardback69.png.
		FileInputStream fis = context.openFileInput("cardback" + cardWidth + ".png");
	
		 mCardBack = BitmapFactory.decodeStream(fis);
		  
		 fis.close();
			
			// A missing face file also throws FileNotFoundException. The catch then redraws every
			// face, including the ones already decoded in this loop.
			for (int s = 0; s < 4; s++)
			{ 
				for (int r = 0; r < 13; r++) {
					int c = Card.make(s, r);
					int index = getCardBitmapIndex(c);
					String file = rank[r] + suit[s] + cardWidth + ".png";
					 FileInputStream is = context.openFileInput (file);
	
					 if (is != null) {
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						if (bitmap != null) {
							// Each decoded face is tagged with the screen's density in dpi.
							bitmap.setDensity(ScreenDensity.metrics.densityDpi );
							is.close();
						  mCardBitmaps[index] = bitmap;
						}
					 }
				
			 }
			// The back decoded from the cache file above is replaced here by the resource back
			// scaled to the card size.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cardback);
		    mCardBack = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);
			
			// SVG faces get a 2 * Scale corner radius, smaller than the 8 * Scale of the drawn
			// decks.
			roundedEdge = 2*ScreenDensity.Scale;
		}
	  

	  // Jokers come from resources, with card53 in slot 52 and card52 in slot 53, as in
	  // loadPictureCards.
	  Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card53);
	    bitmap = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);
	      mCardBitmaps[52] = bitmap;
	      
	      bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card52);
	      bitmap = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);
	      mCardBitmaps[53] = bitmap;
		
	} catch (FileNotFoundException e) {
		 // The rendering thread waits on loadLock, which the calling loader thread holds. Until
		 // that thread returns, simple faces are drawn here in two colors; fourColor is set false
		 // first because loadSimpleCards reads it.
		 createSVGCards(context);
         fourColor  = false;
         loadSimpleCards(context);	  
	} catch (IOException e) {
		e.printStackTrace();
	}	
}

  /**
   * This renders and saves all 52 faces and the back at the current width. The cache is written to
   * files, and only the jokers, the colour mode and the corner radius change in memory here, while
   * the SVG deck is the one selected.
   */
  private static void  loadSVGCards(Context context) 
  {
	  // Only the SVG deck forces two-color mode here, while the files are rendered whatever deck
	  // is selected.
	  if (mDeck == 0)
		  fourColor = false;
	  // Thirteen ranks by four suits give 52 files, each needing one SVG parse and one PNG write,
	  // all on the thread createSVGCards starts.
	  for (int s = 0; s < 4; s++)
			{ 
				for (int r = 0; r < 13; r++) {
				int c = Card.make(s, r);
				loadSVGCard(context, c);
			}
		}
		
		Bitmap bm;
		try {
			// The back is rendered at card size and cached as cardback<width>.png after the 52
			// faces. It is the first file loadSVGImages looks for.
			bm = loadSVGFile(context, "cardback.svg");
			
			OutputStream fos = context.openFileOutput ( ("cardback" + cardWidth + ".png"), Context.MODE_PRIVATE);
			 bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (SVGParseException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// If another deck was chosen meanwhile, the files stay on disk and the slots in use are
		// left alone.
		if (mDeck != 0) return;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card53);
	    bitmap = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);
	      mCardBitmaps[52] = bitmap;
	      
	      bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card52);
	      bitmap = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);
	      mCardBitmaps[53] = bitmap;	
	      roundedEdge = 2*ScreenDensity.Scale;
	}
	
/**
 * loadingSVG is set before the thread starts and cleared once the files are written, so a call
 * while rendering returns, and a later one (at a new width) renders again.
 */
public static void createSVGCards(final Context context )
{	
	if (loadingSVG) return;
	loadingSVG = true;
		 Thread t = new Thread(new Runnable() {
		      public void run() {
		    	  // Holding loadLock keeps this rendering from running at the same time as a
		    	  // loadCards thread that is recycling or filling the slots.
		    	  synchronized (loadLock) {
		    	  loadSVGCards(context);
		    	  loadingSVG = false;
		    	  // Once the files exist, the SVG deck, if it is still selected, is reloaded from
		    	  // them. This replaces the simple faces drawn while they were missing.
		    	  if (mDeck == 0) {
		    	  loadSVGImages(context);  
		    	  }
		    	  }
		      }
		    });
		    t.start();
	}

/**
 * Lets createSVGCards see that a rendering thread is already running and return without starting
 * another.
 */
static boolean loadingSVG = false;
// held while a thread changes the bitmaps
static final Object loadLock = new Object();

public static Bitmap getBitmapForIndex( Context c, int index) {
	// The context is not used. The slot can be null while a load is running, and index must be
	// within 0 to 63.
	return mCardBitmaps[index] ;
}

public static float getRoundedEdge() {
	// 8 * Scale for the drawn decks, 2 * Scale for SVG faces and 0 for pictures, as set by the
	// last loader to run.
	return roundedEdge;
} 




/**
 * Used for decks 1 and 2. It is like loadSimpleCards, but with a 30-point corner rank, the corner
 * rank and suit each centered in a column as wide as "10", and the big rank placed lower on the
 * card.
 */
static void loadSimpleCards2(Context context) {
  
  Bitmap bitmap;

  bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cardback);
  mCardBack = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);

  bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card52);
  bitmap = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);
    mCardBitmaps[52] = bitmap;
    
    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card53);
    bitmap = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);
    mCardBitmaps[53] = bitmap;

  int fontSize = 30;
  int bigFontSize = 50;
  
  if (cardWidth > 76*ScreenDensity.Scale) {
  	 fontSize = 32;
       bigFontSize = 72;	
  }

  Canvas c = new Canvas();

  Paint p = new Paint();
  p.setColor(Color.WHITE);

  Paint paints = new Paint();
  paints.setColor(Color.RED);
  paints.setAntiAlias(true);
  paints.setFakeBoldText(true);
  paints.setTextScaleX(0.75f);
  paints.setTextSize(fontSize * ScreenDensity.Scale);
  paints.setTypeface(Typeface.MONOSPACE);

  Paint paintsuit = new Paint();
  paintsuit.setColor(Color.RED);
  paintsuit.setAntiAlias(true);
  paintsuit.setFakeBoldText(true);
  paintsuit.setTextSize(20 * ScreenDensity.Scale);
  paintsuit.setTypeface(Typeface.MONOSPACE);
  
  Paint paintr = new Paint();
  paintr.setColor(Color.RED);
  paintr.setAntiAlias(true);
  paintr.setFakeBoldText(true);
  paintr.setTextScaleX(0.75f);
  paintr.setTextSize(bigFontSize * ScreenDensity.Scale);
  paintr.setTypeface(Typeface.SANS_SERIF);
  

  Paint pb = new Paint();
  pb.setColor(Color.BLACK);
  pb.setAntiAlias(true);
  pb.setFakeBoldText(true);
  pb.setTextSize(20 * ScreenDensity.Scale);
  pb.setTypeface(Typeface.MONOSPACE);

  
  Paint paintb = new Paint();
  paintb.setAntiAlias(true);
  paintb.setColor(Color.BLACK);
  paintb.setFakeBoldText(true);
  paintb.setTextSize(fontSize * ScreenDensity.Scale);
  paintb.setTypeface(Typeface.MONOSPACE);
  paintb.setTextScaleX(0.75f);

  Paint paintbr = new Paint();
  paintbr.setColor(Color.BLACK);
  paintbr.setAntiAlias(true);
  paintbr.setFakeBoldText(true);
  paintbr.setTextScaleX(0.75f);
  paintbr.setTextSize(bigFontSize * ScreenDensity.Scale);
  paintbr.setTypeface(Typeface.SANS_SERIF);
  

  Paint p3 = new Paint();
  p3.setColor(Color.DKGRAY);
  p3.setStyle(Paint.Style.STROKE);
  p3.setStrokeWidth(2 * ScreenDensity.Scale);
  roundedEdge = 8*ScreenDensity.Scale;

  RectF bRect = new RectF(0, 0, cardWidth, cardHeight);
  
  paintbr.measureText("10");
  // Width of the widest rank, used to center the corner rank and suit
  float ww = paintb.measureText("10");
  for (int rank = 0; rank <= 12; rank++) {
    for (int suit = 0; suit < 4; suit++) {
      bitmap = Bitmap.createBitmap(cardWidth, cardHeight,  Bitmap.Config.ARGB_8888);

      c.setBitmap(bitmap);
      c.save();
      int index = getCardBitmapIndex(Card.make(suit, rank));
      c.drawRoundRect(bRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, p);
      c.drawRoundRect(bRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, p3);
      Paint paint = paints;
      Paint paintbig = paintr;
      Paint paintBigsuit = paintsuit;
      if (fourColor) {
      switch (suit) {
        case Card.SPADES:
      	  paint.setColor(Color.DKGRAY);
      	 paintbig.setColor(Color.DKGRAY);
      	 paintBigsuit.setColor(Color.DKGRAY);
          break;
        case Card.CLUBS:
      	paint.setARGB(255, 0x22, 0x8b, 0x22);
      	paintbig.setARGB(255, 0x22, 0x8b, 0x22);
      	paintBigsuit.setARGB(255, 0x22, 0x8b, 0x22);
          break;
        case Card.DIAMONDS:
      	  paint.setColor(Color.BLUE);
      	paintbig.setColor(Color.BLUE);
      	paintBigsuit.setColor(Color.BLUE);
          break;
        case Card.HEARTS:
      	  paint.setColor(Color.RED);
      	paintbig.setColor(Color.RED);
      	paintBigsuit.setColor(Color.RED);
          break;
    }
  	} else {
  		if (suit == Card.CLUBS || suit == Card.SPADES) {
  			 paint = paintb;
  			paintbig= paintbr;
  			paintBigsuit = pb;
  		}
  	}

      String name = String.valueOf(Card.getRankChar(rank));
      if (rank == 8) {
      	name = "10";
      }
     // Centering example: if "10" measures 30 and "K" measures 16, the rank starts at 7. The suit
     // is centered the same way, with its measured width reduced by 1 * Scale first.
     float x = (ww - paint.measureText(name))/2;
     
     float x2 = (ww - (paintBigsuit.measureText(Card.getSuitChar(suit))-(1 *ScreenDensity.Scale)))/2;

      c.drawText(name,x, (fontSize-4) *ScreenDensity.Scale, paint);
    
      c.drawText(Card.getSuitChar(suit), x2, (fontSize+16) * ScreenDensity.Scale, paintBigsuit);
      
      // The big rank's baseline sits 5 * Scale above the bottom edge, compared with 20 * Scale in
      // loadSimpleCards.
      c.drawText(name, name.length() > 1 ? 7 * ScreenDensity.Scale : 15 * ScreenDensity.Scale,
    		  cardHeight -(5 *ScreenDensity.Scale), paintbig);
      
      c.rotate(180, cardWidth / 2, cardHeight / 2);
      c.drawText(name,x, (fontSize-4) *ScreenDensity.Scale, paint);
      c.drawText(Card.getSuitChar(suit), x2, (fontSize+16) * ScreenDensity.Scale, paintBigsuit);
      c.restore();
      mCardBitmaps[index] = bitmap;
    }
  }

  // The jokers are drawn as in the other loaders, in red paints and black paintb at 20 * Scale. In
  // four-color mode paints keeps the last face's color.
  for (int i = 0; i < 2; i++) {

    bitmap = Bitmap.createBitmap(cardWidth,
        cardHeight, Bitmap.Config.ARGB_8888);

    c.setBitmap(bitmap);
    c.save();
    c.drawRoundRect(bRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, p);
    c.drawRoundRect(bRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, p3);

    Paint paint = paints;
    paints.setTextSize(20 * ScreenDensity.Scale);
    paintb.setTextSize(20 * ScreenDensity.Scale);
    if (i == 1) {
      paint = paintb;
    }

    Path path = new Path();

    path.moveTo(4 * ScreenDensity.Scale, 4 * ScreenDensity.Scale);
    path.lineTo(4 * ScreenDensity.Scale, 80 * ScreenDensity.Scale);

    c.drawTextOnPath("JOKER", path, 0, 0, paint);
    
    c.rotate(180, cardWidth/2, cardHeight/2);
    c.drawTextOnPath("JOKER", path, 0, 0, paint);
    
    c.restore();

      mCardBitmaps[i + 52] = bitmap;

  }

}

  /**
   * Used for decks 4, 5 and 7. Draws a large corner rank in the Roboto-Black asset font, a small
   * suit icon beside it and a large suit icon at the bottom right, with the icons rendered from
   * SVG assets. Nothing is drawn after the 180 degree rotation, so these faces have no mirrored
   * corner.
   */
  static void loadLargeCards(Context context) {
  
  Bitmap bitmap;

  bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cardback);
  mCardBack = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);


  bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card52);
  bitmap = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);
    mCardBitmaps[52] = bitmap;
    
    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card53);
    bitmap = Bitmap.createScaledBitmap(bitmap, cardWidth, cardHeight, true);
    mCardBitmaps[53] = bitmap;


  int fontSize = 48;
  int bigFontSize = 50;  
  float yy = -8*ScreenDensity.Scale;  
  int suitSize = (int)(46*ScreenDensity.Scale);
  int suitSizeSmall = (int)(21*ScreenDensity.Scale);
  float d = 0;
  
  // The larger set applies once cardWidth exceeds 76 * Scale. yy lifts the corner baseline,
  // suitSize and suitSizeSmall size the icons, and d moves the small icon 2 * Scale left.
  if (cardWidth > 76*ScreenDensity.Scale) {
  	 fontSize = 75;
       bigFontSize = 80;  
       yy = -12*ScreenDensity.Scale;
       suitSize = (int)(64*ScreenDensity.Scale);
       d = -2*ScreenDensity.Scale;
        suitSizeSmall = (int)(28*ScreenDensity.Scale);
  }
  
  // The font is read from the asset again on each call of this loader.
  Typeface tf = Typeface.createFromAsset(context.getAssets(), "Roboto-Black.ttf");

  Canvas c = new Canvas();

  Paint p = new Paint();
  p.setColor(Color.WHITE);

  Paint paints = new Paint();
  // 0xFFD40000 is also the red swapped out of the heart and diamond SVGs below, so the text and
  // recolored icons start from the same red.
  paints.setColor(0xFFD40000);
  paints.setAntiAlias(true);
  paints.setTextScaleX(1.0f);
  paints.setTextSize(fontSize * ScreenDensity.Scale);
  paints.setTypeface(tf);

  Paint paintsuit = new Paint();
  paintsuit.setColor(Color.RED);
  paintsuit.setAntiAlias(true);
  paintsuit.setTextSize(20 * ScreenDensity.Scale);
  paintsuit.setTypeface(tf);
  
  Paint paintr = new Paint();
  paintr.setColor(0xFFD40000);
  paintr.setAntiAlias(true);
  paintr.setTextScaleX(1.0f);
  paintr.setTextSize(bigFontSize * ScreenDensity.Scale);
  paintr.setTypeface(tf);
  

  Paint pb = new Paint();
  pb.setColor(Color.BLACK);
  pb.setAntiAlias(true);
  pb.setTextSize(20 * ScreenDensity.Scale);
  pb.setTypeface(tf);

  
  Paint paintb = new Paint();
  paintb.setAntiAlias(true);
  paintb.setColor(0xFF000000);
  paintb.setTextSize(fontSize * ScreenDensity.Scale);
  paintb.setTypeface(tf);
  paintb.setTextScaleX(1.0f);

  Paint paintbr = new Paint();
  paintbr.setColor(0xFF000000);
  paintbr.setAntiAlias(true);
  paintbr.setTextScaleX(1.0f);
  paintbr.setTextSize(bigFontSize * ScreenDensity.Scale);
  paintbr.setTypeface(tf);
  

  Paint p3 = new Paint();
  p3.setColor(Color.DKGRAY);
  p3.setStyle(Paint.Style.STROKE);
  p3.setStrokeWidth(2 * ScreenDensity.Scale);
  
  Paint imagePaint = new Paint();
  
  roundedEdge = 8*ScreenDensity.Scale;

  RectF bRect = new RectF(0, 0, cardWidth, cardHeight);
  paintbr.measureText("10");
  // The corner column width is "1" plus "0" in the black rank paint, which matches the ten drawn
  // below as two separate glyphs.
  float w = paintb.measureText("1") + paintb.measureText("0");

  // Indexed by suit number: 0 spade, 1 diamond, 2 club and 3 heart, the same S D C H order used
  // for the SVG file names in loadSVGCard.
  Bitmap[] suits = new Bitmap[4];
  Bitmap[] suitsSmall = new Bitmap[4];
  
  {     
  try {
	  // In inverse mode both the red and the black of each icon become white, to sit on a
	  // background of the suit's color. In four-color mode the diamond becomes blue and the club
	  // green. Otherwise the icons keep their own colors.
	  if (inverse) {
		  suits[3] = loadSVGFile(context, "heart.svg", suitSize, suitSize, 0xFFD40000, 0xFFFFFFFF);
		  suits[1] = loadSVGFile(context, "diamond.svg", suitSize, suitSize, 0xFFD40000, 0xFFFFFFFF);
		  suits[0] = loadSVGFile(context, "spade.svg", suitSize, suitSize, 0xFF000000, 0xFFFFFFFF);
		  suits[2] = loadSVGFile(context, "club.svg", suitSize, suitSize, 0xFF000000, 0xFFFFFFFF);
		  
		  suitsSmall[3] = loadSVGFile(context, "heart.svg",  suitSizeSmall, suitSizeSmall,0xFFD40000, 0xFFFFFFFF);
		  suitsSmall[1] = loadSVGFile(context, "diamond.svg", suitSizeSmall, suitSizeSmall,0xFFD40000, 0xFFFFFFFF);
		  suitsSmall[0] = loadSVGFile(context, "spade.svg", suitSizeSmall, suitSizeSmall,0xFF000000, 0xFFFFFFFF);
		  suitsSmall[2] = loadSVGFile(context, "club.svg", suitSizeSmall, suitSizeSmall, 0xFF000000, 0xFFFFFFFF);
	  } else if (fourColor) {
		  suits[3] = loadSVGFile(context, "heart.svg", suitSize, suitSize);
		  suits[1] = loadSVGFile(context, "diamond.svg", suitSize, suitSize, 0xFFD40000, Color.BLUE);
		  suits[0] = loadSVGFile(context, "spade.svg", suitSize, suitSize);
		  suits[2] = loadSVGFile(context, "club.svg", suitSize, suitSize, 0xFF000000 , Color.argb(255, 0x22, 0x8b, 0x22));
		  
		  suitsSmall[3] = loadSVGFile(context, "heart.svg",  suitSizeSmall, suitSizeSmall);
		  suitsSmall[1] = loadSVGFile(context, "diamond.svg", suitSizeSmall, suitSizeSmall,0xFFD40000, 0xFF0000FF);
		  suitsSmall[0] = loadSVGFile(context, "spade.svg", suitSizeSmall, suitSizeSmall);
		  suitsSmall[2] = loadSVGFile(context, "club.svg", suitSizeSmall, suitSizeSmall, 0xFF000000 , Color.argb(255, 0x22, 0x8b, 0x22));
	  } else {
		  suits[3] = loadSVGFile(context, "heart.svg", suitSize, suitSize);
		  suits[1] = loadSVGFile(context, "diamond.svg", suitSize, suitSize);
		  suits[0] = loadSVGFile(context, "spade.svg", suitSize, suitSize);
		  suits[2] = loadSVGFile(context, "club.svg", suitSize, suitSize);
		  
		  suitsSmall[3] = loadSVGFile(context, "heart.svg",  suitSizeSmall, suitSizeSmall);
		  suitsSmall[1] = loadSVGFile(context, "diamond.svg", suitSizeSmall, suitSizeSmall);
		  suitsSmall[0] = loadSVGFile(context, "spade.svg", suitSizeSmall, suitSizeSmall);
		  suitsSmall[2] = loadSVGFile(context, "club.svg", suitSizeSmall, suitSizeSmall);
	  }
	    
	} catch (SVGParseException e1) {
		e1.printStackTrace();
	} catch (IOException e1) {
		e1.printStackTrace();
	}
  }
  
  for (int rank = 0; rank <= 12; rank++) {
    for (int suit = 0; suit < 4; suit++) {
      bitmap = Bitmap.createBitmap(cardWidth, cardHeight,  Bitmap.Config.ARGB_8888);

      c.setBitmap(bitmap);
      c.save();
      int index = getCardBitmapIndex(Card.make(suit, rank));
      
      Paint paint = paints;
      Paint paintbig = paintr;
      Paint paintBigsuit = paintsuit;
      if (fourColor) {
      switch (suit) {
        case Card.SPADES:
      	  paint.setColor(Color.BLACK);
      	paintbig.setColor(Color.BLACK);
      	paintBigsuit.setColor(Color.BLACK);
          break;
        case Card.CLUBS:
      	paint.setARGB(255, 0x22, 0x8b, 0x22);
      	paintbig.setARGB(255, 0x22, 0x8b, 0x22);
      	paintBigsuit.setARGB(255, 0x22, 0x8b, 0x22);
          break;
        case Card.DIAMONDS:
      	  paint.setColor(Color.BLUE);
      	paintbig.setColor(Color.BLUE);
      	paintBigsuit.setColor(Color.BLUE);
          break;
        case Card.HEARTS:
      	  paint.setColor(0xFFD40000);
      	paintbig.setColor( 0xFFD40000);
      	paintBigsuit.setColor(0xFFD40000);
          break;
    }
      
      // Inverse deck: suit color as background, white symbols
      if (inverse) {
    	  // p keeps this color, so each card sets it again before the fill. That holds because
    	  // deck 7 runs with fourColor true, so the suit switch above runs for every card first.
    	  p.setColor(paint.getColor()); 
    	  paint.setColor(Color.WHITE); 
      paintbig.setColor(Color.WHITE); 
    	paintBigsuit.setColor(Color.WHITE);
      }
  	} else {
  		// Two-color mode switches only the rank paints to black. The suits are drawn as icon
  		// bitmaps, so the suit paint does not affect them.
  		if (suit == Card.CLUBS || suit == Card.SPADES) {
  			 paint = paintb;
  			paintbig= paintbr;
  		}
  	}
      
      // The card is filled only after the colors are chosen, because in inverse mode p carries the
      // suit color.
      c.drawRoundRect(bRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, p);
      c.drawRoundRect(bRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, p3);
      
      String name = String.valueOf(Card.getRankChar(rank));
      if (rank == 8) {
      	name = "10";
      }
     // The corner rank is centered in the w column and then moved 3 * Scale left.
     float x = (w - paint.measureText(name))/2  - 3*ScreenDensity.Scale;
     
      if (rank== 8) {
        // The ten is drawn as two glyphs: the 1 moved 2 * Scale right, and the 0 starting 6 *
        // Scale before the end of the 1, so the pair sits tighter than the font's own spacing.
        c.drawText("1",x + (2 *ScreenDensity.Scale), fontSize *ScreenDensity.Scale+yy, paint);
        
        c.drawText("0",x+paint.measureText("1") - 6 * ScreenDensity.Scale, fontSize *ScreenDensity.Scale+yy, paint);
      
      }
      else {
    	  c.drawText(name,x, fontSize *ScreenDensity.Scale+yy, paint);    	    
      }
      
      // The small icon sits just right of the corner column, moved by d, and is centered
      // vertically above the rank baseline. With Scale 1 on a narrow card the baseline is 48 - 8 =
      // 40, so the icon's top is at (40 - 21) / 2 = 9.5.
      c.drawBitmap(suitsSmall[suit], 
    		  w-(10*ScreenDensity.Scale) + d, (fontSize *ScreenDensity.Scale+yy-suitSizeSmall)/2, imagePaint ) ;
      
      paintbig.measureText(Card.getSuitChar(suit));
      
      // The icon bitmap is card-sized, with the symbol in its top-left suitSize square. Drawing it
      // here puts the symbol 3 * Scale from the right and bottom edges, and the transparent rest
      // falls outside the canvas. For example, width 69, height 96 and Scale 1 give 69 - 3 - 46 =
      // 20 and 96 - 46 - 3 = 47.
      c.drawBitmap(suits[suit],
    		   cardWidth-(3 * ScreenDensity.Scale) - suitSize,
    		   cardHeight- suitSize - (3*ScreenDensity.Scale) , imagePaint) ;
      
      Rect r1 = new Rect(0,0, suitSize, suitSize);
      RectF r2 = new RectF(5, 5, suitSize+5, suitSize+5);
      
      c.rotate(180, cardWidth / 2, cardHeight / 2);
      
      c.restore();
      mCardBitmaps[index] = bitmap;
    }
  }

  // The jokers use p, paints and paintb as the face loop left them. In inverse mode that means the
  // fill is the last face's suit color and paints is white.
  for (int i = 0; i < 2; i++) {

    bitmap = Bitmap.createBitmap(cardWidth,
        cardHeight, Bitmap.Config.ARGB_8888);

    c.setBitmap(bitmap);
    c.save();
    c.drawRoundRect(bRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, p);
    c.drawRoundRect(bRect, 8*ScreenDensity.Scale, 8*ScreenDensity.Scale, p3);

    Paint paint = paints;
    paints.setTextSize(20 * ScreenDensity.Scale);
    paintb.setTextSize(20 * ScreenDensity.Scale);
    if (i == 1) {
      paint = paintb;
    }

    Path path = new Path();

    path.moveTo(4 * ScreenDensity.Scale, 4 * ScreenDensity.Scale);
    path.lineTo(4 * ScreenDensity.Scale, 80 * ScreenDensity.Scale);

    c.drawTextOnPath("JOKER", path, 0, 0, paint);
    
    c.rotate(180, cardWidth/2, cardHeight/2);
    c.drawTextOnPath("JOKER", path, 0, 0, paint);
    
    c.restore();

      mCardBitmaps[i + 52] = bitmap;

  }

}


}
