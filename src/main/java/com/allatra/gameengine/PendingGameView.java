/*
 * Draws the waiting room of a pending game from JSON set through update: a dark header bar with
 * the centred game name, then one picture-and-name slot per player. Positions are kept in
 * density-independent units and multiplied by ScreenDensity.Scale when drawn.
 */
package com.allatra.gameengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.allatra.graphicsengine.ScreenDensity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingGameView extends LinearLayout {

	JSONObject gameInfo;
	TextPaint textPaint = new TextPaint();
	Paint header = new Paint();
	Paint headerBackground = new Paint();
	String gameName = "Block Game";
	Bitmap pictureBitmap;
	
	public PendingGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		textPaint.setTextSize(18.0f*ScreenDensity.Scale);
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);

		header.setTextSize(24.0f*ScreenDensity.Scale);
		header.setColor(Color.WHITE);
		header.setAntiAlias(true);
		header.setTypeface(Typeface.SANS_SERIF);
		headerBackground.setColor(Color.DKGRAY);
		
		pictureBitmap =   BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_contact_picture);

		PendingPlayer p = new PendingPlayer(context);
		this.addView(p);
		
	}

	/**
	 * Centres a slot 100 units wide on x: the picture sits at x+50, the name is ellipsized to
	 * width and centred, and the optional stats line goes below it.
	 */
	void drawWaitingPlayer(Canvas canvas, String who, String stats, int x, int y, int width) {
		canvas.drawBitmap(pictureBitmap, ((x+50)*ScreenDensity.Scale) -(((pictureBitmap.getWidth()*ScreenDensity.Scale))/2), y*ScreenDensity.Scale, textPaint);
		CharSequence cs =  TextUtils.ellipsize(who, textPaint, width, TextUtils.TruncateAt.END);
		float offsetX = (width - textPaint.measureText(cs.toString()))/2;
		canvas.drawText(cs.toString(), x*ScreenDensity.Scale + offsetX, (y+18)*ScreenDensity.Scale +pictureBitmap.getHeight(), textPaint);
		
		if (stats != null) {
			offsetX = (100-textPaint.measureText(stats) )/2;
			canvas.drawText(stats, (x+offsetX)*ScreenDensity.Scale, (y+36)*ScreenDensity.Scale+pictureBitmap.getHeight(), textPaint);		
		}
	}	
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until update supplies game info.
		if (gameInfo == null) return;
		
		canvas.drawRect(0,0,getWidth(), 32*ScreenDensity.Scale, headerBackground);
		
		
		try {	
			// A missing gameName, numPlayers or players key throws, and the rest of the drawing is
			// skipped.
			gameName = gameInfo.getString("gameName");
	
			float headerWidth = header.measureText(gameName);
			canvas.drawText(gameName, (getWidth()-headerWidth)/2,23*ScreenDensity.Scale, header);
			
			
			int y = 40;
			int c = gameInfo.getInt("numPlayers");
			
			Object players = gameInfo.get("players");
			Object stats = gameInfo.opt("stats");
			
			// Narrow views use two slots per row. Example: a width of 800 px at Scale 2 is below
			// 880, so divideBy is 2, nextX is 400/2 = 200 and startX is (200-100)/2 = 50, giving
			// slots at 50 and 250 before wrapping.
			boolean secondLine = getWidth() < (110 * ScreenDensity.Scale) * 4;
			int divideBy = secondLine ? 2 : 4;
			int startX = (int)((getWidth()/ScreenDensity.Scale)/divideBy-100)/2;
			int nextX = (int)((getWidth()/ScreenDensity.Scale)/divideBy);
			int x = startX;
			
			
			for (int i=0; i < c; i++) {
			
				String player="";
				String playerStats=null;
				
				// A single string names every slot; an array is read by index, and slots past its
				// end get an empty name and no stats.
				if (players instanceof String) {
					player = (String)players;
					if (stats != null) {
						playerStats = (String)stats;
					}
				}
				else {
					JSONArray a = (JSONArray)players;
					if(i<a.length()) {
						player = a.getString(i);
					}
					if (stats != null) {
						JSONArray b = (JSONArray)stats;
						if (i<b.length()) {
							playerStats = b.getString(i);
						}
					}
				}
				
				drawWaitingPlayer(canvas, player, playerStats, x, y, nextX);
				x+=nextX;
				// In two-column mode, after every second slot x returns to startX and y moves down
				// 100 units.
				if ((i+1)%2==0 && secondLine) {
					x = startX;
					y+=100;
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Stores the info for the next onDraw; it does not request a redraw itself.
	 */
	public void update(JSONObject gameInfo) {
		this.gameInfo = gameInfo;
	}
}
