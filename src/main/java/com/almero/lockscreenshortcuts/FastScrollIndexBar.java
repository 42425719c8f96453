/*
 * Draws a vertical bar of index characters split into two pages, handles touches on it, and
 * reports the selected character to an IndexChangeListener. initialize must run once to copy the
 * characters and size the per-page width arrays. drawIndexBar then lays out the bar, and through
 * drawItems and drawCharacters it records indexRect and the arrow rectangles that onTouchEvent
 * later hit-tests. Touches update selectedIndex, which drawCharacters highlights and drawIndexBar
 * shows as a large centered label. Releasing on an arrow flips the static firstPageActive flag and
 * calls setCharacters to recompute widths and row spacing, and each release starts an
 * OverlayFadeAnimation that drives the label paint's alpha.
 */
package com.almero.lockscreenshortcuts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

class FastScrollIndexBar
{
	protected IndexChangeListener	listener; 			//listener for handling index changes
	/**
	 * Index into characters of the highlighted entry, or -1 for none; drawIndexBar reads
	 * characters[selectedIndex] whenever it is non-negative.
	 */
	protected int selectedIndex; 							//selected character index
	protected int boldTextSize;
	/**
	 * Number of characters in use; it can be less than characters.length after setCharacters with
	 * a shorter array, and it is 0 after a null one.
	 */
	protected int charCount;
	protected boolean []flags;
	/**
	 * Maps row positions to indices in characters; computeVisibleIndices rebuilds it on every draw
	 * and every selection.
	 */
	protected int	[]visibleIndices;					//visible indices
	private int textColor = 0xFFFFFFFF; 				//color of the text characters
	private int highlightColor = 0xFF1DB0DC;	
	protected int textSize;								//text size
	/**
	 * Static, so every instance shares them; the constructor overwrites barWidth and drawIndexBar
	 * overwrites barHeight on each draw.
	 */
	public	static	int	barWidth;
	public	static	int	barHeight;
	private static String language = null;
	
	/**
	 * Shared by all instances: true shows the first page of rows and false the second; a release
	 * over the shown arrow toggles it.
	 */
	protected static boolean firstPageActive = true;
	/**
	 * Recomputed in drawItems; onTouchEvent tests only their vertical extent, widened by half of
	 * arrowHeightPadding on each side.
	 */
	protected RectF lowerArrowRect;
	protected RectF upperArrowRect;
	protected static float arrowLeftPadding; 
	protected static float arrowRightPadding; 
	protected static float arrowHeightPadding;
	
	private OverlayFadeAnimation animation;				//animation for the popup overlay
	protected Paint textPaint; 							//paint for drawing text on the index	
	protected Paint overlayPaint; 
	private int overlaySize;
	private int overlayTextSize;
	protected float textGap;							//gap between index characters
	/**
	 * Vertical inset of the text rows, set by initialize and setCharacters from orientation and
	 * page; selectIndexAt subtracts it so touch rows line up with drawn rows.
	 */
	protected static float textHeightPadding;
	
	protected Drawable scrollBackground;				//scroll bar background
	protected Drawable arrowDown;
	protected Drawable arrowUp;
	Drawable	labelBackground;						//overlay popup background		
	protected Drawable headerBackground;
	
	protected View view;       							//view to use for region invalidations	
	/**
	 * Set from the drawn rectangle in drawItems and used for every hit test, so touches find an
	 * empty rect and miss until the bar has been drawn once.
	 */
	protected Rect indexRect;  							//rectangle for index
	protected Rect textRect;
	
	protected Context context;
	protected Resources resources;	
	static protected boolean touching;      								//is the user touching the index	
	
	/**
	 * Fade length in milliseconds, counted after the fixed 750 ms start offset; static, so all
	 * instances share it.
	 */
	protected static int animationDuration = 1000;
	protected char []characters;						//characters to display
	protected int	rightPadding;
	
	/**
	 * firstWidths holds glyph widths for the first page and secondWidths for the rest; initialize
	 * sizes firstWidths to the page split, so its length is the split point.
	 */
	protected float[] firstWidths;
	protected float[] secondWidths;
		
	public FastScrollIndexBar(Context ctx)
	{
		context = ctx;
		
		// textSize is still 0 at this point; initialize sets the real size.
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(Typeface.SANS_SERIF);		
		
		resources = ctx.getResources();
		overlayPaint = new Paint();
		overlaySize = (int)resources.getDimension(R.dimen.idx_fastscroll_overlay_size);
		overlayTextSize = (int)resources.getDimension(R.dimen.idx_fastscroll_overlay_text_size);
		
		
		overlayPaint.setTextSize(overlayTextSize);
		overlayPaint.setAntiAlias(true);
		overlayPaint.setTextAlign(Paint.Align.CENTER);
		
		arrowLeftPadding = (int)resources.getDimension(R.dimen.arrow_left_padding);
		arrowRightPadding = (int)resources.getDimension(R.dimen.arrow_right_padding);
		arrowHeightPadding = (int)resources.getDimension(R.dimen.arrow_height_padding);

		indexRect = new Rect();		
		textRect = new Rect();
	
	    upperArrowRect = new RectF();
	    lowerArrowRect = new RectF();
	    
		characters = null;
		flags = null;
		view = null;
		listener = null;  
		visibleIndices = null;
		
		scrollBackground  = resources.getDrawable(R.drawable.index_scroll_bg);
		arrowDown  = resources.getDrawable(R.drawable.index_icon_arrow_down);
		arrowUp  = resources.getDrawable(R.drawable.index_icon_arrow_up);
		labelBackground = resources.getDrawable(R.drawable.fastscroll_label_holo);
		headerBackground = resources.getDrawable(R.drawable.pt_dark_header);
		// Alpha 230 of 255 leaves the header slightly translucent.
		headerBackground.setAlpha(230); 
		
		barWidth = (int)resources.getDimension(R.dimen.indexbar_width);		        		       
        rightPadding = (int)resources.getDimension(R.dimen.indexbar_right_padding);       
        
        // Read on each construction and stored statically; the page split and row counts below
        // branch on it.
        language = Locale.getDefault().getLanguage();        

	}		
	
    private void startFadeAnimation()
    {	
    	// A fresh animation on each call waits 750 ms, then runs for animationDuration ms;
    	// OverlayFadeAnimation keeps the label paint opaque while it runs, and
    	// IndexBarFadeListener makes it transparent at the end, both only when no touch is in
    	// progress. Nothing starts without a view.
    	animation = new OverlayFadeAnimation(this);

		animation.setDuration(animationDuration);
		animation.setStartOffset(750);

		animation.setAnimationListener(new IndexBarFadeListener(this)); 
		if(view!=null){
			view.setAnimation(animation);
			view.startAnimation(animation);
		}
    }
    
	/*
	 * Reset the index bar properties.
	 */
	public void reset()
	{
		// Drops paints, rects, drawables, character data and the listener; afterwards
		// setCharacters returns false because characters and firstWidths are null.
		// labelBackground, resources and the static fields are kept.
		firstWidths = null;
		secondWidths = null;
		view = null;
		listener = null;
		textPaint = null;
		overlayPaint = null;
		indexRect = null;
		textRect = null;
		upperArrowRect = null;
		lowerArrowRect = null;
		scrollBackground = null;
		arrowDown = null;
		arrowUp = null;
		headerBackground = null;
		characters = null;
		visibleIndices = null;
		flags = null;
		charCount = 0;
	}
	
	public void setTextColor(final int color)
	{		
		// Stored only; drawCharacters applies it to each row on the next draw.
		textColor = color;
	}
	
	
	/**
	 * Draw the background of the index bar.
	 * 
	 * @param	canvas
	 * 			Canvas to use for drawing.
	 */
	protected void drawBackground(Canvas canvas, Rect rect) 
	{
		// With no background set nothing is drawn; save and restore leave the canvas state as the
		// caller had it.
		if( scrollBackground != null )
			scrollBackground.setBounds(rect);
		
		canvas.save();		
		if( scrollBackground != null )
			scrollBackground.draw(canvas);		
		canvas.restore();
	}
	
	

	/**
	 * Draw the index bar and the overlay popup showing the currently selected index character.
	 * 			  
	 * @param	canvas
	 * 			Canvas to use for drawing.
	 * @param	rect
     *			Rectangle to draw in.
	 * @param	overlay
	 * 			Character passed on to drawItems.
	 */
	void drawIndexBar(Canvas canvas, Rect rect, char overlay)
	{
		// Padding and screen size are read on every draw; the screen size, not the view's bounds,
		// places the label.
		int topPadding = (int)resources.getDimension(R.dimen.indexbar_top_padding);
		int bottomPadding = (int)resources.getDimension(R.dimen.indexbar_bottom_padding);
		int screenHeight = resources.getDisplayMetrics().heightPixels;
		int screenWidth = resources.getDisplayMetrics().widthPixels;

		canvas.save();
		
		// Modifies the caller's rect in place: top and bottom are inset, the right edge moves in
		// by rightPadding, and the bar is made exactly barWidth wide from there. Example: right
		// 1080, rightPadding 10 and barWidth 60 give left 1010, right 1070.
		rect.top    = rect.top + topPadding;
		rect.bottom = rect.bottom - bottomPadding;
		rect.right  = rect.right - rightPadding; 
		rect.left   = rect.right - barWidth;
		barHeight   = rect.bottom - rect.top;		
		// The clip holds only while items are drawn; the restore below lifts it so the label can
		// be drawn in the middle of the screen.
		canvas.clipRect(rect, Region.Op.INTERSECT);		
		
		drawItems(canvas,rect,overlay);
		canvas.restore();		
				
		
		// The label shows only while a character is selected; onTouchEvent clears the selection on
		// release, so it is gone from the next draw.
		if (selectedIndex >=0)
    	{	    		    		    		
    		// Centered horizontally and ending at the vertical middle of the screen. Example:
    		// width 1080, height 1920 and overlaySize 120 give left 480, right 600, top 840,
    		// bottom 960.
    		int left  = screenWidth / 2 - overlaySize/2;
    		int right = left + overlaySize; 
    		int top   = screenHeight / 2 - overlaySize;
    		int bottom= top + overlaySize ;    		     		   		    		

    		if(labelBackground != null) {
    			labelBackground.setBounds(  left, top, right, bottom);
    			labelBackground.draw(canvas);
    		}

    		
    		// The baseline sits overlaySize/3.3 above the middle, so with the numbers above it is
    		// 960 - 36.36 = 923.6; overlayPaint centers the text on x.
    		canvas.drawText(""+characters[selectedIndex], screenWidth/2, (float)( screenHeight / 2 -  overlaySize/3.3), overlayPaint);
    		    		
    	}
	
	}
	
	void drawBubble(Canvas canvas, Rect rect, char overlay, int headerTop)
	{								
		// Draws a header strip across rect's width, with the overlay character in bold white at x
		// 25. When headerTop lies strictly between 0 and bubbleHeight the strip moves up by the
		// difference: bubbleHeight 60 and headerTop 20 give offset -40, so the strip spans
		// rect.top-40 to rect.top+20.
		int ymove = (int)resources.getDimension(R.dimen.idexbar_padding_plus_y);
		int bubbleHeight=(int)resources.getDimension(R.dimen.idexbar_constant);

		int color = textPaint.getColor();
				
		char []ch = new char[2];
		ch[0] = overlay;
		ch[1] = ' ';
						
		int offset = 0;
		if(headerTop > 0 && headerTop < bubbleHeight){
			offset = headerTop - bubbleHeight;
		}
		
		int margY = ymove + rect.top + offset;
			
		canvas.save();
			
		headerBackground.setBounds(rect.left,   rect.top + offset,    rect.right, offset +  (bubbleHeight + rect.top));
		headerBackground.draw(canvas);		

		textPaint.setAlpha(255);		
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(boldTextSize);
		textPaint.setFakeBoldText(true);	
		
		float []widths = new float[2];
		textPaint.getTextWidths(ch, 0, 1, widths);			
		canvas.drawText(ch, 0, 1, 25,  margY, textPaint);
		// Color and fake bold are restored, but the text size stays at boldTextSize until
		// drawCharacters sets textSize again.
		textPaint.setFakeBoldText(false);
		textPaint.setColor(color);
		canvas.restore();
					
	}

	protected void drawDownArrow(Canvas canvas, RectF rect) {
		
		// Bounds are truncated from the float rectangle; with no drawable, nothing is drawn.
		if (arrowDown != null) {
			arrowDown.setBounds((int)rect.left,(int) rect.top,(int) rect.right,(int)rect.bottom);
		}
		canvas.save();
		if (arrowDown != null)
			arrowDown.draw(canvas);
		canvas.restore();
	}
	
	public void setScrollBackground(Drawable d)	{
		scrollBackground = d;
	}
	
	
	public  void setView(View v)	{
		view = v;
	}

	public void setListener(IndexChangeListener l)	{
		listener = l;
	}

	/**
	 * Select the character index at the specified y-coordinate.
	 *
	 * @param	yPos
	 * 			The y-coordinate to use to determine the index character.
	 * 
	 * @return	True if the selected index character changed.
	 */
	protected boolean selectIndexAt(float xPos, float yPos)
	{
		// Offset from the first text row, matching the textHeightPadding inset drawItems applies
		// before drawing rows.
		float ydiff = yPos - indexRect.top - textHeightPadding;
		
		int lastidx =0;
		
		// Rows on the first page: 28 or 17 in the first branch and 16 or 12 in the other, by
		// orientation; drawCharacters uses the same values, so the two must stay in step.
		if(!language.equals("") && !language.equals("") ) {
			if(isPortrait())
				lastidx = 28;
			else 
				lastidx = 17;
		}
		else {
			if(isPortrait())
				lastidx = 16;
			else 
				lastidx = 12;
		}
		
		// Rebuilt here so that idx maps to a character index even before the next draw.
		computeVisibleIndices();
		int idx =-1;
		// Row from the offset: textGap 20 and ydiff 45 give 2.25, so row 2. On the second page
		// lastidx is added, so with 28 this becomes row 30, accepted only when it is below
		// charCount.
		if (firstPageActive) {									
			float index = ydiff / textGap;			
			if (index < 0 || index >= lastidx)				
				idx = -1;
			else 
				idx = (int)index;
		} else {
			float index = ydiff / textGap + lastidx;					
			
			if ( index < lastidx || index >= charCount)				
				idx = -1;
			else 
				idx = (int)index;
		}
		
    	// The listener gets the row position idx, not the index into characters, along with the
    	// character. It fires only when the selection actually changes, and a miss clears the
    	// selection without notifying.
    	if( idx >= 0 && idx < visibleIndices.length )
    	{
    		if( selectedIndex != visibleIndices[idx] )
    		{
    			selectedIndex = visibleIndices[idx];
    			
    			if( listener != null )
    			{
    				// Fire the listener callback
    				listener.onIndexChanged(idx, characters[visibleIndices[idx]], null);
    			}
    			return true;
    		}
    	}
    	else
    		selectedIndex = -1;
    	
    	return false;
	}
	
	
	/**
	 * Hit test the index bar.
	 * 
	 * @param	type
	 * 			Hit test region.
	 * @param	x
	 * 			Specified x-coordinate
	 * @param	y
	 * 			Specified y-coordinate
	 * @return	true if the x-y coordinate is in the index bar region.
	 */
	public boolean containsPoint(int type, int x, int y)
	{
		// Only hit-test type 0 is supported; any other type reports false.
		if( type == 0 )
			return indexRect.contains(x, y);								
		return false;
	}


	/**
	 * Handle touch events
	 * 
	 * @param	event
	 *          MotionEvent describing the touch event.
	 * @return	true if the event was handled.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean	used = true;

		float xPos = event.getX();
		float yPos = event.getY();
		// All three zones test only the vertical coordinate. The arrow zones extend half of
		// arrowHeightPadding past each arrow rectangle and come from the last draw.
		boolean insideIndexBar = ( indexRect.top < (int)yPos && (int)yPos < indexRect.bottom );
		boolean insideArrowDown = ( lowerArrowRect.top-arrowHeightPadding/2 < yPos && yPos  < lowerArrowRect.bottom+arrowHeightPadding/2);
		boolean insideArrowUp = ( upperArrowRect.top-arrowHeightPadding/2 < yPos && yPos  < upperArrowRect.bottom+arrowHeightPadding/2);

		
		
		switch( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				// Press: select the row under the finger and swap in the pressed image of
				// whichever arrow the current page shows.
				touching = true;

				{
					// A partial redraw of the bar is asked for only when the press is inside it
					// and the selection changed.
					if( insideIndexBar && selectIndexAt(xPos, yPos) && view != null)
						view.postInvalidate(indexRect.left, indexRect.top, indexRect.right, indexRect.bottom);
						    				
					used = true;
				}
				
				if( firstPageActive && insideArrowDown) {
					arrowDown  = resources.getDrawable(R.drawable.index_icon_arrow_down_pre);
				}
				
				if( !firstPageActive && insideArrowUp) {									
					arrowUp  = resources.getDrawable(R.drawable.index_icon_arrow_up_pre);
				}				
				
				break;

			case MotionEvent.ACTION_MOVE:
			
				// Drag: re-select and always redraw the bar. Both arrows go back to their normal
				// images, then the active one is pressed again if the finger is still over it.
				if( insideIndexBar )
				{
					selectIndexAt(xPos, yPos);
					used = true;
				}

				if(view != null) {
					view.postInvalidate(indexRect.left, indexRect.top, indexRect.right, indexRect.bottom);					
				}
				
				arrowDown  = resources.getDrawable(R.drawable.index_icon_arrow_down);
				arrowUp  = resources.getDrawable(R.drawable.index_icon_arrow_up);
					
			    if( firstPageActive && insideArrowDown) {
						arrowDown  = resources.getDrawable(R.drawable.index_icon_arrow_down_pre);
				}
		    			
				if( !firstPageActive && insideArrowUp) {											
					arrowUp  = resources.getDrawable(R.drawable.index_icon_arrow_up_pre);
				}
			
				break;

			case MotionEvent.ACTION_UP:
				// Release: a last selection, which can still notify the listener, after which the
				// selection is cleared so the label and highlight vanish on the next draw.
				touching = false;
				
				if( insideIndexBar )
				{
					selectIndexAt(xPos, yPos);
				}
				
				selectedIndex = -1;
				if(view != null) {
						view.postInvalidate(indexRect.left, indexRect.top, indexRect.right, indexRect.bottom);
				}
					arrowDown  = resources.getDrawable(R.drawable.index_icon_arrow_down);
					arrowUp  = resources.getDrawable(R.drawable.index_icon_arrow_up);					
					
					// Releasing over the shown arrow flips the page, hides that arrow, shows the
					// other, and calls setCharacters with the current array to recompute widths,
					// textGap and textHeightPadding for the new page. The two checks run in order,
					// so the second sees the page the first may have just set.
					if( firstPageActive && insideArrowDown) {
						
							arrowDown.setAlpha(0);
							arrowUp.setAlpha(255);
							firstPageActive = false;
							setCharacters(characters);														
					}
					
					if( !firstPageActive && insideArrowUp) {
										
							arrowUp.setAlpha(0);
							arrowDown.setAlpha(255);							
							firstPageActive = true;
							setCharacters(characters);							
					}									

																				    					    				    				
				// Each release starts a new fade, whether or not anything was selected.
				startFadeAnimation();
				break;

			default:				
	
				// Any other action, such as a cancel, ends the touch and clears the selection and
				// pressed images, with no page change and no fade.
				touching = false;
				selectedIndex = -1;
				if(view != null)
					view.postInvalidate(indexRect.left, indexRect.top, indexRect.right, indexRect.bottom);
				arrowDown  = resources.getDrawable(R.drawable.index_icon_arrow_down);
				arrowUp  = resources.getDrawable(R.drawable.index_icon_arrow_up);
				break;
		}
		// Every event is reported as handled.
		return used;
	}

	

	/**
	 * Set the array of characters to display in the index bar.
	 * 
	 * @param	characters
	 * 			IN: Array of of characters or NULL to reset the character display.
	 * 
	 * @return	True if the specified characters were set.
	 */
	public boolean setCharacters(char[] characters)
	{
		// Works only after initialize, and the array stored there sets the capacity: a longer
		// argument is refused with false. A null argument sets charCount to 0 and still returns
		// true.
		boolean result = true;
		if(  this.characters == null 
		  || firstWidths == null || textPaint == null )
		{
			result = false;
		}
		else if( characters == null )
		{
			charCount = 0;
		}
		else
		{			
			int numChars = characters.length;
			if( numChars > 0 && numChars <= this.characters.length)
			{
					// Copies into the existing buffer; entries past numChars keep their old values
					// but lie beyond charCount.
					System.arraycopy(characters, 0, this.characters, 0, numChars);
					charCount = numChars;

				if(!language.equals("") && !language.equals("") ) {
					// Only the active page's widths are recomputed: the first page from position 0
					// up to the split, the second from the split through numChars-1. Example: a
					// split of 16 and 20 characters measure positions 16 to 19 into
					// secondWidths[0..3], so that remainder must fit secondWidths.
					if(firstPageActive) {
						textPaint.getTextWidths(this.characters, 0, 28, firstWidths);
						if(isPortrait()) {
							textGap = resources.getDimension(R.dimen.indextext_gap_eng_lang1);
							textHeightPadding = (int)resources.getDimension(R.dimen.indextext_height_padding);
						}
						else {
							textGap = resources.getDimension(R.dimen.indextext_gap_eng_lang1_landscape);
							textHeightPadding = (int)resources.getDimension(R.dimen.indextext_height_padding_eng_lang1_landscape);
						}
					}
					else {
						textPaint.getTextWidths(this.characters, 28, numChars-28, secondWidths);
						if(isPortrait()) {
							textGap = resources.getDimension(R.dimen.indextext_gap_eng_lang2);
							textHeightPadding = (int)resources.getDimension(R.dimen.indextext_height_padding_eng_lang2);
						}
						else {
							textGap = resources.getDimension(R.dimen.indextext_gap_eng_lang2_landscape);
							textHeightPadding = (int)resources.getDimension(R.dimen.indextext_height_padding_eng_lang2_landscape);
						}
					}
				}
				else {
					textHeightPadding = (int)resources.getDimension(R.dimen.indextext_height_padding);
			        if(firstPageActive) {
			        	textPaint.getTextWidths(this.characters, 0, 16, firstWidths);
			        	if(isPortrait())
							textGap = resources.getDimension(R.dimen.indextext_gap_kor_lang1);
			        	else
			        		textGap = resources.getDimension(R.dimen.indextext_gap_kor_lang1_landscape);	
					}
					else {				
						textPaint.getTextWidths(this.characters, 16, numChars-16, secondWidths);
						if(isPortrait())
							textGap = resources.getDimension(R.dimen.indextext_gap_kor_lang2);
						else
							textGap = resources.getDimension(R.dimen.indextext_gap_kor_lang2_landscape);
					}
				}
				
				// A new character set or page drops any selection.
				selectedIndex = -1;
			}
			else
				result = false;				
		}

		
		return result;
	}

	boolean isVisible()
	{
		return true;
	}
	
	public boolean initialize(char[] characters, int size)
	{
		// Runs once: it returns false without changes if characters were already set or the
		// argument is null or empty. It copies the array, sets textSize and boldTextSize as a
		// dimension plus size, splits the width arrays and measures the active page. The array
		// must be at least as long as the split, or new float[] throws NegativeArraySizeException.
		boolean result = false;
		if( this.characters == null && characters != null )
		{
			int numChars = characters.length;
			if( numChars > 0 )
			{								
				
				textSize = size;
				boldTextSize = (int)resources.getDimension(R.dimen.idexbar_font_plus)+size;
				textPaint.setTextSize(textSize);
				
				this.characters = new char[numChars];
				System.arraycopy(characters, 0, this.characters, 0, numChars);
				charCount = characters.length;
				
				if(language.equals("") || language.equals("")  ) {
					textHeightPadding = (int)resources.getDimension(R.dimen.indextext_height_padding);
					// The split is 16 here and 28 in the other branch; drawCharacters treats
					// firstWidths.length as that split point.
					firstWidths = new float[16];
					secondWidths = new float[charCount-16];
			        if(firstPageActive) {
			        	textPaint.getTextWidths(this.characters, 0, 16, firstWidths);
			        	if(isPortrait())
							textGap = resources.getDimension(R.dimen.indextext_gap_kor_lang1);
			        	else
			        		textGap = resources.getDimension(R.dimen.indextext_gap_kor_lang1_landscape);	
					}
					else {				
						textPaint.getTextWidths(this.characters, 16, charCount-16, secondWidths);
						if(isPortrait())
							textGap = resources.getDimension(R.dimen.indextext_gap_kor_lang2);
						else
							textGap = resources.getDimension(R.dimen.indextext_gap_kor_lang2_landscape);
					}
				}
				else {
					firstWidths = new float[28];
					secondWidths = new float[charCount-28];
					if(firstPageActive) {
			        	textPaint.getTextWidths(this.characters, 0, 28, firstWidths);
			        	
			        	if(isPortrait()) {
			        		textGap = resources.getDimension(R.dimen.indextext_gap_eng_lang1);
			        		textHeightPadding = (int)resources.getDimension(R.dimen.indextext_height_padding);
			        	}
						else {
							textGap = resources.getDimension(R.dimen.indextext_gap_eng_lang1_landscape);
							textHeightPadding = (int)resources.getDimension(R.dimen.indextext_height_padding_eng_lang1_landscape);
						}
			        							
					}
					else {				
						textPaint.getTextWidths(this.characters, 28, charCount-28, secondWidths);
						if(isPortrait()) {
							textGap = resources.getDimension(R.dimen.indextext_gap_eng_lang2);
							textHeightPadding = (int)resources.getDimension(R.dimen.indextext_height_padding_eng_lang2);
						}
						else {
							textGap = resources.getDimension(R.dimen.indextext_gap_eng_lang2_landscape);
							textHeightPadding = (int)resources.getDimension(R.dimen.indextext_height_padding_eng_lang2_landscape);
						}
					}											
				}
															
				// Starts with no touch and no selection.
				touching = false;   
				selectedIndex = -1;
				result = true;
			}
		}
		return result;
	}
	
	public void setOverlayColor(int color)
	{
		// Paint.setColor sets alpha too, so this also resets the label's opacity until the fade
		// animation or its listener changes it.
		overlayPaint.setColor(color);
	}
	
	public void drawItems(Canvas canvas, Rect rect, char overlay)
	{
		
		// indexRect becomes the hit-test area for onTouchEvent and containsPoint.
		indexRect.set(rect);
		
	    int right = indexRect.right;
	    int left = indexRect.left;
	    int top = indexRect.top;
	    int bottom = indexRect.bottom;
		
	    // The text area is 8 pixels narrower than the bar on the right.
	    textRect.set(left, top, right-8, bottom);		
		drawBackground(canvas, rect); 
			
		
		
		canvas.save(); 
		// The clip covers the full text area; the inset below only moves the rows.
		canvas.clipRect(textRect);
			
			textRect.top    = (int)(textRect.top + textHeightPadding);
			textRect.bottom = (int)(textRect.bottom - textHeightPadding);
			
			
			drawCharacters(canvas, textRect, overlay);   
			
			
		canvas.restore();
		
		// The up arrow spans one to two arrowHeightPadding below the top, and the down arrow
		// mirrors it above the bottom. Example: top 100 and padding 20 give 120 to 140.
		upperArrowRect.set(
			indexRect.left+arrowLeftPadding,
			indexRect.top+arrowHeightPadding,
			indexRect.right-arrowRightPadding,
			indexRect.top+arrowHeightPadding*2);
		lowerArrowRect.set(
			indexRect.left+arrowLeftPadding,
			indexRect.bottom-arrowHeightPadding*2,
			indexRect.right-arrowRightPadding,
			indexRect.bottom-arrowHeightPadding);
		
		canvas.save(); 
		    canvas.clipRect(lowerArrowRect);		
		    drawDownArrow(canvas, lowerArrowRect);
		canvas.restore();		
		canvas.save(); 
			canvas.clipRect(upperArrowRect);		
			drawUpArrow(canvas, upperArrowRect);
		canvas.restore();		
		    
		// Alpha is set after both arrows are drawn, so it applies to these drawables the next time
		// they are drawn: the first page shows only the down arrow, the second only the up arrow.
		if(firstPageActive) {
			arrowDown.setAlpha(255);
			arrowUp.setAlpha(0);	
		} else {
			arrowDown.setAlpha(0);
			arrowUp.setAlpha(255);	
		}				
	}
	

	protected void drawUpArrow(Canvas canvas, RectF rect) {			
		if (arrowUp != null) {			
			arrowUp.setBounds((int)rect.left,(int) rect.top,(int) rect.right,(int)rect.bottom);
		}
		canvas.save();
		if (arrowUp != null)
			arrowUp.draw(canvas);
		canvas.restore();
	}
	
	public void setLabelBackground(Drawable d)
	{
		labelBackground = d;
	}
	
	/**
	 * Current touch status of the index bar.
	 * 
	 * @return True if the index bar is being touched.
	 */
	public boolean isTouching()
	{		
		return touching; 
	}
	
	protected void computeVisibleIndices()
	{
		// Builds visibleIndices from every position 0 to charCount-1; in landscape, positions
		// listed in tmp, which must be ascending, are left out and the rest shift down. Example:
		// charCount 5 and tmp {1, 3} give {0, 2, 4}.
		int[] indices = null;
		if( visibleIndices != null )
			visibleIndices = null;
		int []tmp = null;
		int	numEntries = charCount;
		
		
		int []first = new int []{};
		int []second = new int []{};   
		
		if(!language.equals("") && !language.equals("")  ) {
			tmp = new int[first.length];
			System.arraycopy(second, 0, tmp, 0, first.length);
		} else {
			tmp = new int[first.length];
			System.arraycopy(first, 0, tmp, 0, first.length);
		}
		
		if(isPortrait()) {
			indices = new int[numEntries];

			for(int i=0; i < numEntries; i++)
				indices[i] = i;
		}else {
			indices = new int[numEntries - tmp.length];
			
			// skip the entries listed in tmp
			for(int i=0, j=0; i < numEntries; i++) {						
				// j counts the positions skipped so far, so each kept position i lands at i - j.
				if(j < tmp.length) {
					if(i != tmp[j])
						indices[i-j] = i;
					else
						j++;
				} else {
					indices[i-j] = i;					
				}								
			}
		}
	
		visibleIndices = new int[indices.length]; 
		System.arraycopy(indices, 0, visibleIndices, 0, indices.length);
	}
	
	protected void drawCharacters(Canvas canvas, Rect rect, char overlay)
	{
		float left = rect.left;
		float top = rect.top;
		float bottom = rect.bottom;
		float lineHeight = textGap;
		// right holds the text area's width, not its right edge.
		float right = rect.right - rect.left;		
		// top becomes the first row's baseline, one textSize below the area top; bottom gains one
		// row so that a row whose baseline falls up to textGap below the area still draws, and the
		// clip from drawItems trims it.
		top += textSize;
		bottom += lineHeight;		
		// Rows whose baseline is not below -textSize are skipped.
		float minY = textSize * -1;			
				
		{
			if( textPaint != null && characters != null )
			{				
				if(textPaint != null)
					textPaint.setTextSize(textSize);				
				
				computeVisibleIndices();
				
				int lastidx =0;
				
				if(!language.equals("") && !language.equals("") ) {
					if(isPortrait())
						lastidx = 28;
					else 
						lastidx = 17;
				}
				else {
					if(isPortrait())
						lastidx = 16;
					else 
						lastidx = 12;
				}
				
				float []widths = null;
				int	visibleCount = 0;
				// The first page draws rows 0 to lastidx-1; the second draws from lastidx to the
				// end of visibleIndices. Both also stop once rows pass bottom.
				if (firstPageActive) {
					visibleCount = lastidx;
				} else {
					visibleCount = visibleIndices.length;					
				}

				int index = 0;
				if (!firstPageActive)
					index = lastidx;

				for (; index < visibleCount && top < bottom; index++, top += lineHeight) {
					if (top > minY) {
						// firstWidths and secondWidths split the chars at firstWidths.length
						int widthIndex = visibleIndices[index];
						// Example: with firstWidths of length 16, character 20 reads
						// secondWidths[4].
						if (widthIndex < firstWidths.length) {
							widths = firstWidths;
						} else {
							widths = secondWidths;
							widthIndex -= firstWidths.length;
						}
						// Horizontal placement is left plus the spare width divided by 1.5.
						// Example: area width 40 and glyph width 10 give left + 20.
						float posX = left + (right - widths[widthIndex]) / 1.5f;
						// setColor also resets alpha to textColor's, so each row starts at that
						// color's full opacity.
						if (textPaint != null)
							textPaint.setColor(textColor);

						// The selected character is drawn bold in highlightColor. The block after
						// drawing turns bold off and sets alpha 200, which the next row's setColor
						// replaces.
						if (visibleIndices[index] == selectedIndex && textPaint != null) {
							textPaint.setFakeBoldText(true);
							textPaint.setAlpha(255);
							textPaint.setColor(highlightColor);
						}
						if (index != visibleCount - 1) { 
							if (visibleIndices[index + 1] != visibleIndices[index] + 1) {
								char[] ch = {};
								canvas.drawText(ch, 0, 1, left + right / 3.5f, top, textPaint);
							} else {
								canvas.drawText(characters, visibleIndices[index], 1, posX, top, textPaint);
							}
						} else {
							canvas.drawText(characters, visibleIndices[index], 1, posX, top, textPaint);
						}
						if (visibleIndices[index] == selectedIndex && textPaint != null) {
							textPaint.setFakeBoldText(false);
							textPaint.setAlpha(200);
							textPaint.setColor(textColor);
						}
					}
			    }
			}
		}
	 }
	
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
	}
	
	public boolean isPortrait() {
		// Portrait only when the width is strictly less than the height, so a square display
		// counts as landscape. It is read on each call, so a rotation changes the layout on the
		// next draw or touch.
		boolean check = false;		
		if(context.getResources().getDisplayMetrics().widthPixels <
				context.getResources().getDisplayMetrics().heightPixels)
			check = true;
		return check;
	}
}
