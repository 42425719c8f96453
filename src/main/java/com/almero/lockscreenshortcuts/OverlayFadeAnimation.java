/*
 * Keeps the owner's label paint fully opaque on every animation step while no touch is in
 * progress; the alpha does not change with time.
 */
package com.almero.lockscreenshortcuts;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class OverlayFadeAnimation extends Animation
{
	final FastScrollIndexBar owner;
	
	public OverlayFadeAnimation(FastScrollIndexBar owner)
	{
		this.owner = owner;  
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{		
		if( owner.isTouching() == false )
			owner.overlayPaint.setAlpha(255);
	}
}
