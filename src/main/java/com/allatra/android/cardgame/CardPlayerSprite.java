/*
 * Draws one card-game player seat: a fanned stack of card backs, a rounded info box with an
 * optional name, two subclass-supplied text lines, an optional avatar, a bottom-up progress bar,
 * and a chat bubble that lasts 20 seconds. The constructor picks font and box sizes for tablet or
 * phone and screen density. draw recomputes the box layout on every frame and stores boxWidth and
 * boxHeight. updateSize repeats the same layout for a given width without drawing, so it must stay
 * in step with draw. Position, name, paints and flags such as drawAvatar come from the
 * PlayerSprite superclass.
 */
package com.allatra.android.cardgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.allatra.GameEngine2.GameActivity;
import com.allatra.graphicsengine.ScreenDensity;

public abstract class CardPlayerSprite extends PlayerSprite {
	protected float mScale = 0.75F;
	Rect mBitmapSrc = new Rect();
	RectF mProgressRect = new RectF();

	public int progress = -1;
	public int numCards;
	Paint progressPaint = new Paint();
	Paint progressFramePaint = new Paint();
	Paint background = new Paint();
	Paint backgroundFrame = new Paint();
	Paint urgentProgressPaint = new Paint();
	public boolean vertical;
	public Paint nilBid = new Paint();

	Paint chatBackground = new Paint();
	TextPaint chatPaint = new TextPaint();
	TextPaint namePaint = new TextPaint();

	public int boxWidth = 0;
	public int boxHeight = 0;
	public float boxBottom = 0;
	public int tricks;

	Bitmap cardBack;
	public int seatNum = 0;
	protected boolean isTablet = false;
	public String locationName;
	String mChat = null;
	long mChatTime;
	Drawable alertFrame;
	boolean allowChat = true;
	public Bitmap avatar;

	public CardTableView.PlayerInfo playerInfo;

	/**
	 * context must be a GameActivity because of the tablet cast. The card back is scaled to 50x64
	 * dp, while the avatar is a fixed 48x48 px.
	 */
	public CardPlayerSprite(Context context) {

		cardBack = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cardback);

		cardBack = Bitmap.createScaledBitmap(cardBack,
				(int) (50 * ScreenDensity.Scale), (int) (64 * ScreenDensity.Scale),
				true);

		 alertFrame = context.getResources().getDrawable(android.R.drawable.alert_dark_frame);

		 // Tablets then override this to 2; draw resets it to the density scale on every frame.
		 mScale = ScreenDensity.Scale;
		text.setSubpixelText(true);
		nilBid.setColor(0xffff0000);
		nilBid.setSubpixelText(true);
		nilBid.setAntiAlias(true);
		namePaint.setSubpixelText(true);
		namePaint.setAntiAlias(true);
		namePaint.setColor(0xffffffff);
		isTablet = ((GameActivity) context).isTablet();
		if (isTablet) {
			nilBid.setTextSize(20 * ScreenDensity.Scale);
			text.setTextSize(20 * ScreenDensity.Scale);
			boxWidth = (int) (90 * ScreenDensity.Scale);
			mScale = 2;

		} else {

			text.setTextSize(14 * ScreenDensity.Scale);

			nilBid.setTextSize(14 * ScreenDensity.Scale);

			boxWidth = (int) (50 * ScreenDensity.Scale);

		}
		int textHeight = (int) Math.abs(text.ascent());

		// Initial height of three text ascents plus 8 dp; draw recomputes it.
		boxHeight = (int) (textHeight * 3 + 8F * ScreenDensity.Scale);
		progressPaint.setARGB(200, 255, 128, 0);
		progressPaint.setAlpha(200);
		progressPaint.setAntiAlias(true);
		urgentProgressPaint.setARGB(200, 255, 25, 0);
		urgentProgressPaint.setAlpha(200);
		urgentProgressPaint.setAntiAlias(true);
		progressFramePaint.setARGB(200, 255, 128, 0);
		progressFramePaint.setAlpha(200);
		progressFramePaint.setAntiAlias(true);
		progressFramePaint.setStyle(Paint.Style.STROKE);
		background.setColor(0xff000000);
		background.setAlpha(220);
		background.setAntiAlias(true);
		backgroundFrame.setColor(0xffcccccc);
		backgroundFrame.setStyle(Paint.Style.STROKE);
		backgroundFrame.setAntiAlias(true);
		backgroundFrame.setStrokeWidth(2 * ScreenDensity.Scale);
		avatar = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_contact_picture);
		avatar = Bitmap.createScaledBitmap(avatar, 48, 48, true);

		chatPaint.setColor(0xff000000);
		chatPaint.setTextSize(14 * ScreenDensity.Scale);
		chatPaint.setSubpixelText(true);
		chatPaint.setAntiAlias(true);
		chatBackground.setColor(0xffffffff);
		chatBackground.setAlpha(220);

	}

	/**
	 * Team 0 gets a red frame and any other value blue; the frame outlines both the info box and
	 * the chat bubble.
	 */
	public void setTeamColor(int team) {
		if (team == 0) {
			backgroundFrame.setColor(0xffff0000);
		} else {
			backgroundFrame.setColor(0xff0000ff);
		}

	}

	RectF chatDst = new RectF();

	/**
	 * Shows mChat for 20000 ms after mChatTime, then clears it. Near the top of the screen (chatY
	 * under 30 dp) the bubble sits 4 dp from the top, to the left of x. Otherwise it sits 52 dp
	 * right of this.x and is pulled back to stay 55 dp inside the canvas edge.
	 */
	void drawChat(Canvas canvas, float x, float y) {
		if (mChat == null || mChat.length() == 0)
			return;
		long currentTime = System.currentTimeMillis();
		if (currentTime > mChatTime + 20000) {
			mChat = null;
		} else {
			// Text width plus 10 dp padding, capped at half the canvas so StaticLayout wraps. For
			// example, 300 px of text at scale 2 gives 320, and a 480 px canvas caps it at 240.
			float textWidth = (Layout.getDesiredWidth(mChat, chatPaint) + 10
					* ScreenDensity.Scale);
			int boxWidth = (int) Math.min(textWidth, canvas.getWidth() / 2.0F);

			StaticLayout chatAV = new StaticLayout(mChat, chatPaint, boxWidth,
					Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

			float chatY = y + 16 * ScreenDensity.Scale + 2 * ScreenDensity.Scale;
			float chatX = this.x;

			if (chatY < 30 * ScreenDensity.Scale) {
				chatY = 4 * ScreenDensity.Scale;
				chatX = x-boxWidth-5* ScreenDensity.Scale;
			} else {
				chatX = this.x + 52 * ScreenDensity.Scale;
				if ((boxWidth + x + 55 * ScreenDensity.Scale) > canvas
						.getWidth()) {
					chatX = canvas.getWidth() - boxWidth - 55
							* ScreenDensity.Scale;
				}
			}

			chatDst.left = chatX;
			chatDst.right = chatX + boxWidth + 5 * ScreenDensity.Scale;
			chatDst.top = chatY;
			// Bubble height is the wrapped layout height plus 4 dp; the text is inset 2 dp.
			chatDst.bottom = chatY + chatAV.getHeight() + 4 * ScreenDensity.Scale;
			canvas.drawRoundRect(chatDst, 5 * ScreenDensity.Scale,
					5 * ScreenDensity.Scale, chatBackground);
			canvas.drawRoundRect(chatDst, 5 * ScreenDensity.Scale,
					5 * ScreenDensity.Scale, backgroundFrame);
			canvas.save();
			canvas.translate(chatX + 2 * ScreenDensity.Scale, chatY
					+ 2 * ScreenDensity.Scale);
			chatAV.draw(canvas);
			canvas.restore();
		}

	}

	@Override
	public synchronized void draw(Canvas canvas) {

		// Extra unscaled pixel width reserved for the avatar.
		int w = 0;

		if (drawAvatar) {
			w = 32;
		}
		mDst.left = (int) x;
		mDst.right = (int) (x + (w + 60) * mScale);
		mDst.top = (int) y;
		mDst.bottom = (int) (y + 64 * mScale);
		mScale = ScreenDensity.Scale;
		mBitmapSrc.top = 0;
		mBitmapSrc.left = 0;
		if (mDrawCards) {

			// Each card shows a 4*mScale slice, and h centres the stack against a full 13-card
			// hand. For example, 5 cards at scale 2 give (13-5)*4*2/2 = 32 px offset. Vertical
			// seats draw horizontal strips from the top of the bitmap; horizontal seats draw
			// vertical strips.
			float h = (13 - numCards) * 4 * mScale;

			h = h / 2;

			for (int i = 0; i < numCards; i++) {
				if (vertical) {
					mDst.left = (int) x;
					mDst.top = (int) (y + 4 * i * mScale + h - (16 * mScale));
					mDst.right = (int) (mDst.left + 50 * mScale);
					mDst.bottom = (int) (mDst.top + 4 * mScale);

					mBitmapSrc.right = (int) (50 * mScale);

					mBitmapSrc.bottom = (int) (4 * mScale);

				} else {

					mDst.left = (int) ((int) x + 4 * i * mScale + h + 12 * mScale);
					mDst.top = (int) y;
					mDst.right = (int) (mDst.left + 4 * mScale);
					mDst.bottom = (int) (mDst.top + 64 * mScale);
					mBitmapSrc.right = (int) (4 * mScale);

					mBitmapSrc.bottom = (int) (64 * mScale);
				}
				Rect use = mBitmapSrc;

				// the top card is drawn whole
				if (i == numCards - 1) {
					mDst.right=(int) (mDst.left + 50 * mScale);
					mDst.bottom = (int) (mDst.top + 62 * mScale);
					use = null;
				}
				if (null != cardBack && canvas!=null) {

					canvas.drawBitmap(cardBack, use, mDst, text);
				}
			}
		}

		

		// y is clamped at 0 and moved up 10 dp, and mDst.top adds 10*mScale back. The box top
		// therefore equals max(y, 0) when mScale matches the density scale.
		int boxY = (int) y;
		if (boxY < 0) {
			boxY = 0;
		}

		boxY = (int) (boxY - (10F * ScreenDensity.Scale));

		// At least 50 dp wide, widened to the subclass's widest text.
		int boxWidth = (int) (50 * mScale);

		float maxTextWidth = getMaxTextWidth();

		if (boxWidth < maxTextWidth) {
			boxWidth = (int) maxTextWidth;

		}

		int boxX = (int) (x + (2 * mScale));

		// A box reaching the right edge is pulled left, leaving a 2*mScale gap; one starting left
		// of 10 dp is snapped to 2 dp. topOffset is added after this clamp.
		if (boxX + boxWidth + w >= canvas.getWidth()) {
			boxX = (int) (canvas.getWidth() - boxWidth - w - (2 * mScale));
		} else if (boxX < (10 * mScale)) {
			boxX = (int) (2 * ScreenDensity.Scale);
		}

		boxX = (int) (boxX + topOffset);
		int textHeight = (int) Math.abs(text.ascent());
		// Two text rows plus 8 dp, or three rows plus 10 dp when a name is shown.
		boxHeight = (int) (textHeight * 2 + 8F * ScreenDensity.Scale);

		if (name.length() > 0) {

			boxHeight = (int) (textHeight * 3 + 10F * ScreenDensity.Scale);
		}
		mDst.left = boxX;
		mDst.right = boxX + boxWidth + w;
		mDst.top = boxY + 10 * mScale;
		mDst.bottom = mDst.top + boxHeight;
		// Stored width includes the avatar column.
		this.boxWidth = (int) (boxWidth + w);
		canvas.drawRoundRect(mDst, 5 * ScreenDensity.Scale,
				5 * ScreenDensity.Scale, background);

		if (progress >= 0) {

			mProgressRect.set(mDst);

			// The bar height is progress percent of the box. For example, 25 on a 100 px box gives
			// a 25 px bar with green at 28+75 = 103. Green falls from 128 at 0 to 28 at 100, so
			// the bar reddens as progress rises. Values above 100 are drawn, then reset to 0.
			float barH = boxHeight * (progress / 100f);
			mProgressRect.top = mProgressRect.bottom - barH;

			Paint barPaint = progressPaint;

			progressPaint.setARGB(200, 255, (int) (28 + (100 - progress) * 100
					/ 100f), 0);
			canvas.drawRoundRect(mProgressRect, 5 * ScreenDensity.Scale, 5
					* ScreenDensity.Scale, barPaint);

			if (progress > 100)
				progress = 0;

		}

		canvas.drawRoundRect(mDst, 5 * ScreenDensity.Scale,
				5 * ScreenDensity.Scale, backgroundFrame);

		// Text lines start right of the avatar column; the avatar is drawn back at boxX - w.
		boxX = (int) (boxX + w);

		int margin = (int) (2 * ScreenDensity.Scale);

		if (name.length() > 0) {

			if (isTablet) {

				namePaint.setTextSize(20 * ScreenDensity.Scale);

			} else {
				namePaint.setTextSize(14 * ScreenDensity.Scale);

			}
			// we try reducing text size if it's needed.
			CharSequence lname = name;
			// measure centres the name in the full box width. For example, box 100 and text 130
			// give -15, and the font shrinks to 90%, up to four times (about 66% in all).
			int lenTriesDown = 4;
			int measure = 0;
			// Shrinks namePaint by 10% up to four times, measuring with it each time.
			do {
				measure = (int) (this.boxWidth - namePaint.measureText(name)) / 2;
				if (measure < 0) {
					namePaint.setTextSize(namePaint.getTextSize() * .9f);
					--lenTriesDown;

				}

			} while (measure < 0 && lenTriesDown > 0);

			// Still under a 2 dp margin: the name is left-aligned at 2 dp and ellipsized to the
			// local box width, which excludes the avatar, minus 4 dp.
			if (measure < 2 * ScreenDensity.Scale) {
				measure = (int) (2 * ScreenDensity.Scale);
				// truncate it
				lname = TextUtils.ellipsize(name, namePaint, (boxWidth) - (4 * ScreenDensity.Scale),
						TextUtils.TruncateAt.END);
			}
			int nameLen = lname.length();
			float nameY = mDst.top + textHeight;
			float nameX = measure + mDst.left;
			canvas.drawText(lname, 0, nameLen, nameX,
					nameY + 2 * ScreenDensity.Scale, namePaint);

			// Pushes both text lines down by one name row.
			margin = (int) (margin + (textHeight + 2 * ScreenDensity.Scale));
		}
		drawLine1(canvas, boxX, mDst.top + textHeight + margin);
		drawLine2(canvas, boxX, mDst.top + (textHeight * 2) + margin
				+ (4 * ScreenDensity.Scale));

		if (drawAvatar) {
			canvas.drawBitmap(avatar, boxX + (2 * ScreenDensity.Scale) - w,
					mDst.top + (2 * ScreenDensity.Scale), text);

		}
		if(allowChat){
		drawChat(canvas, boxX, mDst.top);
		}
	}

	public void drawLine1(Canvas c, float x, float y) {

		c.drawText(getLine1(), x + (int) (15 * mScale), y, getLine1Paint());
	}

	public void drawLine2(Canvas c, float x, float y) {
		c.drawText(getLine2(), x + (int) (15 *mScale), y, text);
	}

	public abstract String getLine1();

	public abstract String getLine2();

	public abstract Paint getLine1Paint();

	public abstract float getMaxTextWidth();

	/**
	 * Mirrors draw's box layout with width in place of the canvas width. It updates mDst,
	 * boxHeight and boxWidth without drawing, so changes to one must be copied to the other.
	 */
	public void updateSize(int width) {
		int w = 0;

		if (drawAvatar) {
			w = 32;
		}
		mDst.left = (int) x;
		mDst.right = (int) (x + (w + 60) * mScale);
		mDst.top = (int) y;
		mDst.bottom = (int) (y + 64 * mScale);
		mScale = ScreenDensity.Scale;

		int boxY = (int) y;
		if (boxY < 0) {
			boxY = 0;
		}

		boxY = (int) (boxY - (10F * ScreenDensity.Scale));

		int boxWidth = (int) (50 * mScale);

		float maxTextWidth = getMaxTextWidth();

		if (boxWidth < maxTextWidth) {
			boxWidth = (int) maxTextWidth;

		}

		int boxX = (int) (x + (mScale * 2));

		if (boxX + boxWidth + w >= width) {
			boxX = (int) (width - boxWidth - w - (mScale * 2));
		} else if (boxX < (mScale * 10)) {
			boxX = (int) (2 * ScreenDensity.Scale);
		}

		boxX = (int) (boxX + topOffset);
		int textHeight = (int) Math.abs(text.ascent());
		boxHeight = (int) (textHeight * 2 + 8F * ScreenDensity.Scale);

		if (name.length() > 0) {

			boxHeight = (int) (textHeight * 3 + 10F * ScreenDensity.Scale);
		}
		mDst.left = boxX;
		mDst.right = boxX + boxWidth + w;
		mDst.top = boxY + mScale * 10;
		mDst.bottom = mDst.top + boxHeight;
		this.boxWidth = (int) (boxWidth + w);
	}
}
