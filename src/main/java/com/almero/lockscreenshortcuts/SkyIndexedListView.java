/*
 * A ListView that accepts only an IndexedListAdapter and draws that adapter's FastScrollIndexBar
 * over its rows. After the rows are drawn, dispatchDraw finds the section letter for the top row
 * and has the indexer draw a bubble and, when the scroll bar is enabled, an index bar. While the
 * bar is enabled, touches on it go to the indexer first. Lifting a finger and scroll-state changes
 * post message 0 or 1 to a ListViewHandler. setAdapter must run before the setters that reach the
 * indexer, and scrollBarEnabled and theme are static, so every instance shares them.
 */
package com.almero.lockscreenshortcuts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SkyIndexedListView extends ListView implements AbsListView.OnScrollListener {
    
    /**
     * One-character buffer holding the current index letter; init seeds it with 'A'.
     */
    protected StringBuffer indexText = new StringBuffer();
    private final Handler scrollHandler = new ListViewHandler(this);
    protected Rect drawingRect;
    protected char currentIndexChar;
    protected IndexedListAdapter adapter;
    protected int separatorTextColor;
    protected boolean indexVisible;
    protected static int[] styleableAttributes = null;
    private static int theme = -1;
    public static final int defaultIndexColor = Color.rgb(6, 6, 6);
    /**
     * Static, so the init of any newly built instance resets it to false for all of them.
     */
    private static boolean scrollBarEnabled = false; 
    /**
     * true after ACTION_DOWN until an ACTION_MOVE arrives; up and cancel leave it unchanged.
     */
    boolean touchDown = true;

    public SkyIndexedListView(Context context) {
        super(context, null);
        init(context, null);
    }
    
    public SkyIndexedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    
    public SkyIndexedListView(Context context, AttributeSet attrs, int defStyle) { 
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    
    private void init(Context context, AttributeSet attrs) { 
        indexText.append('A');		
        indexVisible = false;
        scrollBarEnabled = false;
	    touchDown = true;
        drawingRect = new Rect();
        if(attrs == null) {
            separatorTextColor = 0xfff0f0f0;    
        } else {
            TypedArray ta;
            if(styleableAttributes == null) {
                // When styleableAttributes has been set it replaces the default array, and the
                // index constant read below must still point into it.
                ta = context.obtainStyledAttributes(attrs, SkyStyleableAttributes.SkyListView);
            } else {
                ta = context.obtainStyledAttributes(attrs, styleableAttributes);
            }            
            // The same opaque light grey is used when no AttributeSet is given.
            separatorTextColor = ta.getColor(SkyStyleableAttributes.SkyListView_colorIndexedListSeparatorText, 0xfff0f0f0);
            ta.recycle();                    
        }
        // Transparent cache hint, no fading edges and no scrolling cache.
        setCacheColorHint(0x00000000);
        setFadingEdgeLength(0);
        setScrollingCacheEnabled(false);
        setSmoothScrollbarEnabled(true);      
    }    
    
    private void trackTouch(MotionEvent event)
    {
        switch (event.getAction()) 
        {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                break;    
            case MotionEvent.ACTION_MOVE:
                touchDown = false;
                break;    
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL: 
                break;
        }       
    }
        
    public void release() {
        drawingRect = null;
        indexText = null;
    }
    
    // Top of the first visible header row (view type 3), or 0 if none is shown
    int getHeaderTop()
    {
        int headerTop = 0;
        int childCount = getChildCount();
        if(adapter != null)
        {
            for(int childIdx = 0; childIdx < childCount; childIdx++)
            {
                View child = getChildAt(childIdx);
                // Child ids are read as adapter position plus 10, so a child with id 14 is checked
                // as position 4.
                int positionId = child.getId() - 10;
                
                if (3 == adapter.getItemViewType(positionId))
                {
                    headerTop = child.getTop();
                    break;
                }
            }
        }
        return headerTop;
    }
    
    public void onIndexChanged() {
        
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        char indexChar = ' ';
        
        super.dispatchDraw(canvas);
        // Without the scroll bar nothing is drawn unless indexVisible, and only then is the
        // indexer fetched. With the scroll bar, the index bar is drawn on every frame and the
        // bubble only while indexVisible.
        if (scrollBarEnabled == false) {
            if(indexVisible) {                      
                
                FastScrollIndexBar indexer = adapter.getIndexer();
                
                int yoffset = getHeaderTop();
                // A header row whose top is below 0 selects the first visible position; otherwise
                // the next row is used. For example, first visible 4 with no header shown gives
                // getSectionFloor(5).
                int top = (yoffset > 0) ? 0 : 1;
                indexChar = adapter.getSectionFloor(getFirstVisiblePosition() + top);
                
                getDrawingRect(drawingRect);
                // The buffer is rewritten only when the letter changes.
                if(indexChar != currentIndexChar) {
                    currentIndexChar = indexChar;
                    indexText.setCharAt(0, indexChar);
                }
                indexer.drawBubble(canvas, drawingRect, indexChar, yoffset);
            }
        } else {
            FastScrollIndexBar indexer = adapter.getIndexer();
            
            int yoffset = getHeaderTop();
            int top = (yoffset > 0) ? 0 : 1;
            indexChar = adapter.getSectionFloor(getFirstVisiblePosition() + top);
            
            getDrawingRect(drawingRect);
            if(indexChar != currentIndexChar) {
                currentIndexChar = indexChar;
                indexText.setCharAt(0, indexChar);
            }
        
        	if(indexVisible) {
                indexer.drawBubble(canvas, drawingRect, indexChar, yoffset);                
            }           
            indexer.drawIndexBar(canvas, drawingRect, indexChar);
        }    
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (scrollBarEnabled == true) {
            // Needs an adapter already set. The indexer takes the event while it is tracking a
            // touch or the event lands on it, and only while visible; such events reach neither
            // the list nor trackTouch.
            FastScrollIndexBar indexer = adapter.getIndexer();
            if (indexer != null && (indexer.isTouching() || indexer.containsPoint(
                        event.getAction(), (int) event.getX(), (int) event.getY())) && indexer.isVisible()) {
                return indexer.onTouchEvent(event);
            }
        }
        // On lift it sends message 0, the same message onScrollStateChanged sends at idle.
        if(MotionEvent.ACTION_UP == event.getAction()) {
            scrollHandler.sendEmptyMessage(0);
        }
        trackTouch(event);
        return super.dispatchTouchEvent(event);
    }
    
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }

    public int getColorIndexedListSeparatorText() {
        return separatorTextColor;
    }

    public int getTheme()
    {
        return theme;
    }
    
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, 
            int totalItemCount) {
    }
 
    /**
     * Message 1 is sent only while some items are off screen. For example, 8 rows on screen and 30
     * items send 1, while 30 rows on screen and 30 items send 0.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	final int shownRowCount = getChildCount();
    	final int totalItemCount = view.getAdapter().getCount();   	
        switch(scrollState) {
            case SCROLL_STATE_FLING:
                if(shownRowCount < totalItemCount) {
                    scrollHandler.sendEmptyMessage(1);
                } else {
                    scrollHandler.sendEmptyMessage(0);
                }
                break;
            case SCROLL_STATE_IDLE:
                scrollHandler.sendEmptyMessage(0);
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                if(shownRowCount < totalItemCount) {
                    scrollHandler.sendEmptyMessage(1);
                } else {
                    scrollHandler.sendEmptyMessage(0);
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Gaining window focus redraws every row.
        if (hasFocus)
            invalidateViews();
    }
    
    @Override
    public void setAdapter(ListAdapter listAdapter) {
        // Any other adapter type is rejected. The adapter gets its back reference before
        // super.setAdapter, and the indexer, if any, is pointed at this view.
        if(!(listAdapter instanceof IndexedListAdapter))
            throw new RuntimeException("Must use SkyCursorListAdapter");
        adapter = (IndexedListAdapter)listAdapter;
        adapter.setListView(this);
        super.setAdapter(listAdapter);
        FastScrollIndexBar indexer = adapter.getIndexer();
        if(indexer != null) {
            indexer.setView(this);
        }
    }
    
    public void setIndexColor(int color) {
        FastScrollIndexBar indexer = adapter.getIndexer();
        indexer.setTextColor(color);
    }
    
    public void setIndexScrollBarEnable(boolean enable) {
        scrollBarEnabled = enable;
        // Registers this view as its own scroll listener, so onScrollStateChanged receives state
        // changes and posts handler messages.
        setOnScrollListener(this);
    }
    
    public void setOverlayBg(Drawable drawable) {
        FastScrollIndexBar indexer = adapter.getIndexer();
        indexer.setLabelBackground(drawable);
    }
    
    public void setOverlayIndexColor(int color) {
        FastScrollIndexBar indexer = adapter.getIndexer();
        indexer.setOverlayColor(color);
    }
    
    public void setScrollBarBg(Drawable drawable) {
        FastScrollIndexBar indexer = adapter.getIndexer();
        indexer.setScrollBackground(drawable);
    }
    
    public void setTheme(int themeColor)
    {
        // theme is static, so getTheme on every instance returns the new value, but only this
        // view's background is changed.
        theme = themeColor;
        setBackgroundColor(theme);
    }
}
