/*
 * Draws a translucent, outlined score breakdown panel for one entry of a spades game model's score
 * summary. update stores the entry index and the model's string and integer summary arrays, and
 * must run before draw or measure, which read them. draw lays out a bid row, optional rows for
 * bags, penalty, bonus and nil bid, a divider and a total row, each through drawRow's two
 * right-aligned columns. measure adds up the height of the same optional rows.
 */
package com.allatra.android.spades;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.allatra.android.cardgame.CardTableView;
import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;
import com.allatra.spades.SpadesGameModel;

public class EndGameSummary extends Renderable {
    Paint mTextPaint = new Paint();
    Paint mBackgroundPaint = new Paint();
    Paint mOutline = new Paint();
    int colWidth = 40;
    int headerWidth = 130;

    /**
     * Which summary entry draw and measure read; ms and ms2 are the model's arrays themselves, so
     * later changes to them show on the next draw.
     */
    int index = 0;
    String [][] ms;
    int [][] ms2;
    boolean mPartner;
    int winner;
    long scoreSummary;
    CardTableView.PlayerInfo p;

    EndGameSummary(boolean tablet) {
        if (tablet)
            mTextPaint.setTextSize(24.0f * ScreenDensity.Scale);
        else mTextPaint.setTextSize(14.0f * ScreenDensity.Scale);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTypeface(Typeface.SANS_SERIF);
        mTextPaint.setColor(0xffffffff);

        mOutline.setTextSize(20.0f * ScreenDensity.Scale);
        mOutline.setAntiAlias(true);
        mOutline.setStyle(Paint.Style.STROKE);
        mOutline.setColor(0xffffffff);

        mBackgroundPaint.setARGB(200,0,0,0);

        mWidth = (colWidth+headerWidth+30) * ScreenDensity.Scale;

        // Widths come from the text paint so the columns fit " -500" and "Bid: 10 Took: 10" at the
        // chosen text size; they are stored unscaled and mWidth is recomputed from them.
        colWidth = (int)(mTextPaint.measureText(" -500")/ScreenDensity.Scale);
        headerWidth = (int)(mTextPaint.measureText("Bid: 10 Took: 10")/ScreenDensity.Scale);
        mWidth = (colWidth+headerWidth+5) * ScreenDensity.Scale;
    }

    void update(SpadesGameModel model, int iMod)
    {
        index = iMod;
        ms = model.scoreSummary;
        ms2 = model.scoreSummary2;
    }

    void drawRow(Canvas canvas, String field1, String field2, int vOffset)
    {
        int len = (int) mTextPaint.measureText(field1);
        // The first field ends 4 scaled pixels left of the divider; with headerWidth 130, Scale 2
        // and text 100 wide, it starts at x+152.
        canvas.drawText(field1, x + headerWidth*ScreenDensity.Scale - len - 4*ScreenDensity.Scale, vOffset, mTextPaint);

        len = (int) mTextPaint.measureText(field2);
        canvas.drawText(field2, x + headerWidth*ScreenDensity.Scale + (colWidth*ScreenDensity.Scale - len),
                vOffset, mTextPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null)
            return;
        // Paint.getFontMetrics with a metrics object returns the recommended line spacing, used
        // here as the row height.
        float fontSize = mTextPaint.getFontMetrics(mTextPaint.getFontMetrics());
        int lineHeight;

        colWidth = (int)(mTextPaint.measureText(" -500")/ScreenDensity.Scale);
        headerWidth = (int)(mTextPaint.measureText("Bid: 10 Took: 10")/ScreenDensity.Scale);
        mWidth = (colWidth+headerWidth+5) * ScreenDensity.Scale;

        lineHeight = (int)fontSize;
        if (lineHeight == 0)
            lineHeight = (int) (18.0f * ScreenDensity.Scale);

        canvas.drawRect(x,y,x+mWidth,y+mHeight, mBackgroundPaint);
        canvas.drawRect(x,y,x+mWidth,y+mHeight, mOutline);

        int yOff = (int)y;
        yOff += (lineHeight);

        drawRow(canvas, "Bid:" + ms[index][2] +
                " Made:" + ms[index][3], ms[index][7], yOff);

        if (ms2[index].length > 5)
        {
            yOff += lineHeight;
            int totalBags = ms2[index][5];
            drawRow(canvas, "Bags:" + ms[index][1] +
                    "+" + ms[index][4], Integer.toString(totalBags), yOff);
        }

        if (ms2[index].length > 1)
        {
            if (ms2[index][1] < 0)
            {
                yOff += lineHeight;
                drawRow(canvas, "10 Bag Penalty", Integer.toString(ms2[index][1]), yOff);
            }
        }

        if (ms2[index].length > 2) {
            if (ms2[index][2] > 0)
            {
                yOff += lineHeight;
                // An entry of exactly 100 picks one bonus label, and any other positive value
                // picks the other.
                if (ms2[index][2] == 100)
                    drawRow(canvas, "10 for 200", Integer.toString(ms2[index][2]), yOff);
                else
                    drawRow(canvas, "7 for 70", Integer.toString(ms2[index][2]), yOff);
            }
        }

        int nilBid = 0;

        if (ms2[index].length > 6)
            nilBid = ms2[index][6];

        if (nilBid < 0)
        {
            yOff += lineHeight;
            drawRow(canvas, "Missed nil bid", Integer.toString(nilBid), yOff);
        }
        else if (nilBid > 0)
        {
            yOff += lineHeight;
            drawRow(canvas, "Made nil bid", Integer.toString(nilBid), yOff);
        }

        // The vertical line separates the two columns and the horizontal one underlines the rows,
        // both just below the last row drawn.
        canvas.drawLine(x+headerWidth*ScreenDensity.Scale, y, x+headerWidth*ScreenDensity.Scale,
                yOff+5*ScreenDensity.Scale,mTextPaint);
        canvas.drawLine(x, yOff+7*ScreenDensity.Scale, x+mWidth,
                yOff+7*ScreenDensity.Scale,mTextPaint);

        yOff += lineHeight + 2*ScreenDensity.Scale;

        int point = 0;
        // Without index 4 the amount is ms[index][7] parsed and summed three times, so "12" gives
        // 36; a non-numeric string throws NumberFormatException.
        if (ms2[index].length > 4)
            point = ms2[index][4];
        else
        {
            point = Integer.parseInt(ms[index][7]) +
                    Integer.parseInt(ms[index][7]) +
                    Integer.parseInt(ms[index][7]);
        }

        // A negative amount already carries its minus sign, so "+" is added only otherwise: "150"
        // with -30 shows "150-30", with 40 "150+40".
        if (point < 0)
            drawRow(canvas, ms[index][0]+point, ms[index][8]+"", yOff);
        else drawRow(canvas, ms[index][0]+"+"+point, ms[index][8]+"", yOff);
    }

    /**
     * Counts one font line for the bid row and for each optional row draw would show, then adds 6
     * scaled pixels plus one more line for the total row.
     */
    float measure()
    {
        float fontSize =  mTextPaint.getFontMetrics(mTextPaint.getFontMetrics());
        float height = fontSize;

        if (ms2[index].length > 5) {
            height += fontSize;
        }

        int penalty = 0;
        if (ms2[index].length > 1)
        {
            penalty = ms2[index][1];
        }

        if (penalty < 0)
        {
            height += fontSize;
        }

        if (ms2[index].length > 2 && ms2[index][2] > 0)
        {
            height += fontSize;
        }

        int nilBid = 0;
        if (ms2[index].length > 6)
            nilBid = ms2[index][6];

        if (nilBid < 0)
            height += fontSize;
         else if (nilBid > 0)
            height += fontSize;


        return (height + (6*ScreenDensity.Scale + fontSize));
    }
}
