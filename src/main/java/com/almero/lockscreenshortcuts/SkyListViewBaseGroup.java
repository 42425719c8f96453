package com.almero.lockscreenshortcuts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Row container that draws a separator line along its bottom edge. parentList and cursorPosition
 * are set only from outside.
 */
public class SkyListViewBaseGroup extends RelativeLayout {
    
    protected SkyIndexedListView parentList;
    protected Paint separatorPaint;
    protected boolean needsRedraw;
    protected int pendingPosition;
    protected int cursorPosition;
    /**
     * Must be assigned before the first draw, because drawSeparator fills it in place with
     * getDrawingRect.
     */
    protected Rect bounds;
    protected static int[] styleableAttributes = null; 
    
    public SkyListViewBaseGroup(Context paramContext) {
        super(paramContext);
        init(paramContext, null);
    }   
    
    public SkyListViewBaseGroup(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        init(paramContext, paramAttributeSet);
    }
    
    private void init(Context paramContext, AttributeSet paramAttributeSet) {
        separatorPaint = null;
        separatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int separatorColor = 0xffbebebe;
        if(paramAttributeSet != null) {
            TypedArray ta;
            if(styleableAttributes == null) {
                ta = paramContext.obtainStyledAttributes(paramAttributeSet, SkyStyleableAttributes.SkyListViewBaseGroup);
            } else {
                ta = paramContext.obtainStyledAttributes(paramAttributeSet, styleableAttributes);
            }
            // Index 4 is SkyListViewBaseGroup_colorSepLine.
            separatorColor = ta.getColor(4, 0xffbebebe);
            ta.recycle();
        }
        separatorPaint.setColor(separatorColor);
        bounds = new Rect();
        needsRedraw = false;
    }
    
    protected void drawSeparator(Canvas canvas) {
        Rect l_bounds = bounds;
        getDrawingRect(l_bounds);  
        canvas.save();
        // The DIFFERENCE clip excludes the top pixel row from drawing. save and restore keep that
        // clip limited to this call.
        canvas.clipRect(l_bounds.left, l_bounds.top, l_bounds.right, l_bounds.top+1, Region.Op.DIFFERENCE);
        canvas.drawLine(l_bounds.left, l_bounds.bottom, l_bounds.right, l_bounds.bottom, 
                separatorPaint);   
        canvas.restore();
    }
    
    /**
     * Clears the redraw flag and stores the pending position. cursorPosition is left unchanged.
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
        return;
    }    
    
    public void setCursorPosition(int newPosition) {        
        cursorPosition = newPosition;
    }
    
    public void setParent(SkyIndexedListView indexList) {
        parentList = indexList;
    }
}
