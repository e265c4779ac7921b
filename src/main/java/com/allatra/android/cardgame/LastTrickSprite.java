/*
 * Shows the previous trick as small rank-and-suit tags in a cross: seat 0 below the centre, 1
 * left, 2 above and 3 right, with the tag for awardSeat filled with the green winner paint. Rank
 * text uses a paint chosen per suit, and suit glyphs come from SVG bitmaps rendered on a
 * background thread into suitsSmall. drawCard reloads those glyphs whenever the four-colour
 * setting no longer matches usingColor.
 */
package com.allatra.android.cardgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.allatra.card.Card;
import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;
import com.larvalabs.svgandroid.SVGParseException;

import java.io.IOException;

public class LastTrickSprite extends Renderable {
	/**
	 * Card value per seat, -1 for a seat with nothing to show; awardSeat is -1 when no tag is
	 * highlighted.
	 */
	public int mCards[] = { -1, -1, -1, -1 };
	public int awardSeat = -1;

	Context context;

	protected Bitmap mBackground;
	int playerSeat = 0;
	protected Paint mPaint;
	Paint black = new Paint();
	Paint red = new Paint();
	Paint redSuit = new Paint();
	Paint green = new Paint();
	Paint blue = new Paint();

	Paint winner = new Paint();

	public boolean twosHigh = false;
boolean fourColor = false;
	public LastTrickSprite(Context c, boolean isTablet) {
		context = c;
		
		mWidth = 80 * ScreenDensity.Scale;
		mHeight = 36 * ScreenDensity.Scale;
		float size = 18;
		this.isTablet = isTablet;
		if (isTablet) {
		size = 28;
		mWidth = 170 * ScreenDensity.Scale;
		mHeight = 72 * ScreenDensity.Scale;
		} 
		
		mPaint = new Paint();
		mPaint.setTextSize(size * ScreenDensity.Scale);
		// Replaces the preset height with two lines of text plus 12 density pixels; e.g. a font
		// spacing of 21 px at scale 1 gives 54.
		mHeight = (mPaint.getFontSpacing() * 2) + (6 * ScreenDensity.Scale) + (6 * ScreenDensity.Scale);
		z = 600;

		mPaint.setFakeBoldText(true);
		mPaint.setAntiAlias(true);
		mPaint.setTypeface(Typeface.SANS_SERIF);
		mPaint.setColor(Color.WHITE);
		mPaint.setAlpha(225);

		winner = new Paint();
		winner.setTextSize(size * ScreenDensity.Scale);
		winner.setFakeBoldText(true);
		winner.setAntiAlias(true);
		winner.setTypeface(Typeface.SANS_SERIF);
		winner.setColor(Color.GREEN);
		winner.setAlpha(180);

		red.setColor(0xffd40000);
		red.setAntiAlias(true);
		red.setFakeBoldText(true);
		red.setTextSize(size * ScreenDensity.Scale);
		red.setTypeface(Typeface.SANS_SERIF);

		redSuit.setColor(Color.RED);
		redSuit.setAntiAlias(true);
		redSuit.setFakeBoldText(true);
		redSuit.setTextSize(16 * ScreenDensity.Scale);
		redSuit.setTypeface(Typeface.SANS_SERIF);
		
		black.setAntiAlias(true);;
		black.setColor(Color.BLACK);
		black.setFakeBoldText(true);
		black.setTextSize(size * ScreenDensity.Scale);
		black.setTypeface(Typeface.SANS_SERIF);
		
		blue.setColor(Color.BLUE);
		blue.setAntiAlias(true);
		blue.setFakeBoldText(true);
		blue.setTextSize(size * ScreenDensity.Scale);
		blue.setTypeface(Typeface.SANS_SERIF);
		
		green.setARGB(0xff,0x22,0x8b,0x22);
		
		green.setAntiAlias(true);
		green.setFakeBoldText(true);
		green.setTextSize(20 * ScreenDensity.Scale);
		green.setTypeface(Typeface.SANS_SERIF);
		
		Paint frame = new Paint();
		frame.setColor(0xff444444);
		frame.setStyle(Style.STROKE);
		
		frame.setStrokeWidth(2 * ScreenDensity.Scale);
		
		usingColor = CardBitmapFactory.isFourColor();
		loadBitmaps(usingColor);

	}


	boolean isTablet;
	
	public void draw(Canvas canvas) {
		float offset = 24 * ScreenDensity.Scale;
		if (isTablet) {
			offset = 36 * ScreenDensity.Scale;
		}
		
		// The centre sits offset plus 4 density pixels from the origin; side tags move two thirds
		// of the offset, e.g. 16 px at scale 1 on a phone, and the upper and lower tags move the
		// full offset.
		float ox = this.x + offset + ((4) * ScreenDensity.Scale);
		float oy = this.y + offset + ((4) * ScreenDensity.Scale);
		// bottom
		if (mCards[0] != -1) {
			drawCard(canvas, mCards[0], ox, oy + offset, awardSeat == 0);
		}
		// left
		if (mCards[1] != -1) {
			drawCard(canvas, mCards[1], ox - ((2 * offset) / 3), oy, awardSeat == 1);
		}

		// top
		if (mCards[2] != -1) {
			drawCard(canvas, mCards[2], ox, oy - offset, awardSeat == 2);
		}
		// right
		if (mCards[3] != -1) {
			drawCard(canvas, mCards[3], ox + ((2 * offset) / 3), oy,awardSeat == 3);
		}

	}

	RectF rectF = new RectF();

	boolean usingColor;
	
	void drawCard(Canvas c, int val, float x, float y, boolean winner) {

		if (val == -1)
			return;
		int number = Card.getRank(val);
		int suit = Card.getSuit(val);
		Paint p = red;
		
		// With twos high, ranks shift up by one. In spades, the ace and the three jokers become the
		// twos of hearts, clubs, diamonds and spades in that order.
		if (twosHigh) {
			switch (suit) {
			case Card.SPADES:
				if (number <= Card.KING) {
					number++;
				} else if (number == Card.ACE) {
					suit = Card.HEARTS;
					number = Card.TWO;
				} else if (number == Card.JOKER1) {
					suit = Card.CLUBS;
					number = Card.TWO;
				} else if (number == Card.JOKER2) {
					suit = Card.DIAMONDS;
					number = Card.TWO;
				} else if (number == Card.JOKER3) {
					suit = Card.SPADES;
					number = Card.TWO;
				}
				break;
			default:
				number++;
			}
		}
		Paint suitPaint = redSuit;
		
		// In two-colour mode, spades and clubs get black text and the rest red.
		if (suit == Card.CLUBS || suit == Card.SPADES) {
			p = black;
		}
		// loadBitmaps updates usingColor at once, so a settings change starts one reload rather
		// than one per drawn card.
		if (usingColor != CardBitmapFactory.isFourColor()) {
			loadBitmaps(CardBitmapFactory.isFourColor());
		}
		// Four-colour mode overrides the two-colour choice; a suit matching no case keeps the
		// paint picked above.
		if (CardBitmapFactory.isFourColor()) {
			switch (suit) {
			case Card.SPADES:
				p = black; break;
			case Card.DIAMONDS:
				p = blue; break;
			case Card.CLUBS:
				p = green;
				break;
			case Card.HEARTS:
				p = red; 
			}
		}
		try {
			// Glyphs are indexed by suit value; until the loader fills a slot, the whole tag is
			// skipped.
			if (suitsSmall[suit] != null) {
				float vOffset = mPaint.getFontSpacing();
				float width = 30 * ScreenDensity.Scale;
				if (isTablet) {
					width = 44 * ScreenDensity.Scale;
				}
				rectF.set(x, y, x + (width), y + vOffset + (6 * ScreenDensity.Scale));
				// The boolean parameter shadows the field, so this.winner names the green
				// highlight paint.
				c.drawRoundRect(rectF, 3 * ScreenDensity.Scale, 3 * ScreenDensity.Scale, winner? this.winner : mPaint);
				int bookOffset = 2;
				// Rank value 9 gets 2 extra density pixels of left inset.
				if (number == 9) {
					bookOffset += 2;
				}
				c.drawText(Character.toString(Card.getRankChar(number)), bookOffset* ScreenDensity.Scale + x,
						y + vOffset - (3* ScreenDensity.Scale), p);

				float suitx = p.measureText(Character.toString(Card
						.getRankChar(number)));
				float x2 = x + suitx + bookOffset * ScreenDensity.Scale;
				int cardWidth = (int) (16 * ScreenDensity.Scale);
				if (isTablet) {
					cardWidth = (int) (24 * ScreenDensity.Scale );
				}
				   
				// Centres the glyph in the line height, e.g. spacing 21 and glyph 16 give 2.5;
				// clamped at 0 when the glyph is taller.
				float bookOff = (vOffset - cardWidth) / 2;
				if (bookOff < 0) {
					bookOff = 0;
				}
				c.drawBitmap(suitsSmall[suit], 
						x2,
						y + bookOff + (2 * ScreenDensity.Scale),
						suitPaint);
			}
			} catch (Throwable e) {
				// A failure while drawing one tag is printed, and only that tag is lost.
				e.printStackTrace();
			}
	}
	
	Bitmap[] suitsSmall = new Bitmap[4];
	
	void loadBitmaps(boolean fourColor) {
		// Glyphs are square: 16 density pixels, or 24 on tablets.
		final int cb = (int) (16 * ScreenDensity.Scale);
		int cardWidth = cb;
		if (isTablet) {
			cardWidth = (int) (24 * ScreenDensity.Scale );
		}
		final int cardWidth2 = cardWidth;
		// Set before the thread starts; drawCard compares the setting against it, and each loader
		// compares its captured colour with it.
		usingColor = fourColor;
		final boolean color = fourColor;
		// suit bitmaps are rendered off the UI thread, one loader at a time; a loader whose colours
		// a later call has changed leaves the bitmaps to that call's loader
		Runnable r = new Runnable() {
			public void run() {
				// Locking the shared array makes loaders run one after another, so two never write
				// slots at once.
				synchronized (suitsSmall) {
				if (color != usingColor) return;
				try {
					// Slots are 0 spade, 1 diamond, 2 club and 3 heart; only diamond and club
					// differ between the two modes.
					suitsSmall[3] = CardBitmapFactory.loadSVGFile(context, "heart.svg", cardWidth2, cardWidth2);
					suitsSmall[0] = CardBitmapFactory.loadSVGFile(context, "spade.svg", cardWidth2, cardWidth2);
				if (color) {
					suitsSmall[1] = CardBitmapFactory.loadSVGFile(context, "diamond.svg", cardWidth2, cardWidth2, 0xffd40000, Color.BLUE);
					suitsSmall[2] = CardBitmapFactory.loadSVGFile(context, "club.svg", cardWidth2, cardWidth2, Color.BLACK, Color.argb(255,34, 139, 34));
				} else {
					suitsSmall[1] = CardBitmapFactory.loadSVGFile(context, "diamond.svg", cardWidth2, cardWidth2);
					suitsSmall[2] = CardBitmapFactory.loadSVGFile(context, "club.svg", cardWidth2, cardWidth2);
				}
				} catch (SVGParseException e) {
					// A parse or read error stops this loader, leaving the remaining slots as they
					// were.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				}
			}
		};
		
		new Thread(r).start();
	}

}
