/*
 * Ends the label fade: when the animation finishes and no touch is in progress, the owner's label
 * paint becomes fully transparent.
 */
package com.almero.lockscreenshortcuts;

import android.util.Log;
import android.view.animation.Animation;

class IndexBarFadeListener implements Animation.AnimationListener
{	
	final FastScrollIndexBar owner;
	
	IndexBarFadeListener(FastScrollIndexBar owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onAnimationEnd(Animation animation)
	{
		// A touch in progress keeps the label visible.
		if( owner.isTouching() == false )
			owner.overlayPaint.setAlpha(0);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		Log.i("SkyIndexBar", "onAnimationStart");
	}
}
