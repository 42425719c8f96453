/*
 * A RelativeLayout row that draws a hairline separator along its bottom edge. The color comes from
 * styled attributes or an opaque grey default. The row also keeps a cursor position, a pending
 * position and a link to its SkyIndexedListView for other code to set and read.
 */
package com.almero.lockscreenshortcuts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SkyListViewBaseGroup extends RelativeLayout {
    
    protected SkyIndexedListView parentList;
    protected Paint separatorPaint;
    protected boolean needsRedraw;
    protected int pendingPosition;
    protected int cursorPosition;
    protected Rect bounds;
    protected static int[] styleableAttributes = null; 
    
    public SkyListViewBaseGroup(Context context) {
        super(context);
        init(context, null);
    }   
    
    public SkyListViewBaseGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    
    private void init(Context context, AttributeSet attrs) {
        separatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Used when there is no AttributeSet or the separator attribute is unset.
        int separatorColor = 0xffbebebe;
        if(attrs != null) {
            TypedArray ta;
            if(styleableAttributes == null) {
                ta = context.obtainStyledAttributes(attrs, SkyStyleableAttributes.SkyListViewBaseGroup);
            } else {
                ta = context.obtainStyledAttributes(attrs, styleableAttributes);
            }
            separatorColor = ta.getColor(SkyStyleableAttributes.SkyListViewBaseGroup_colorSepLine, 0xffbebebe);
            ta.recycle();
        }
        separatorPaint.setColor(separatorColor);
        bounds = new Rect();
        needsRedraw = false;
    }
    
    protected void drawSeparator(Canvas canvas) {
        // The drawing rect is in scrolled coordinates. Everything but the top one-pixel strip
        // stays drawable before the bottom line is drawn, and save and restore keep that clip from
        // affecting later drawing.
        getDrawingRect(bounds);  
        canvas.save();
        canvas.clipRect(bounds.left, bounds.top, bounds.right, bounds.top+1, Region.Op.DIFFERENCE);
        canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, 
                separatorPaint);   
        canvas.restore();
    }
    
    /**
     * flag is ignored; only needsRedraw and pendingPosition change, and cursorPosition is left as
     * it was.
     */
    protected void resetPosition(boolean flag, int newPosition) {
        needsRedraw = false;
        pendingPosition = newPosition;
    }
    
    public int getCursorPosition() {
        return cursorPosition;
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSeparator(canvas);
    }    
    
    public void setCursorPosition(int newPosition) {        
        cursorPosition = newPosition;
    }
    
    public void setParent(SkyIndexedListView indexList) {
        parentList = indexList;
    }
}
