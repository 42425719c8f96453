/*
 * Supplies the twenty rows of a collection widget from a ShortcutAppInfo. The slots are loaded on
 * the first getViewAt and loaded again on every getLoadingView call. A filled slot shows its icon
 * and label, and an empty slot shows only an add button. Each row carries a fill-in intent with
 * the slot index, edit state and component names, so whatever handles the click knows which slot
 * was pressed and what it holds.
 */
package com.almero.lockscreenshortcuts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

class ShortcutWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	public static final Boolean DEBUG = true;
    private Context context;
    RemoteViews views;
    ShortcutAppInfo shortcuts = new ShortcutAppInfo();

    /**
     * Renders the drawable at its minimum size into an ARGB_8888 bitmap, and returns null when
     * either size is 0.
     */
    public Bitmap drawableToBitmap(Drawable drawable)
    {
    	Bitmap bitmap = null;
    	  
        int width = drawable.getMinimumWidth();
        int height = drawable.getMinimumHeight();
    	  
        if(drawable !=null && width > 0 && height > 0)
        {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);     
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }

      	return bitmap;
    }
    
    public ShortcutWidgetRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
    }

    @Override
    public void onCreate() {}

    @Override
    public void onDataSetChanged() {
    	if(DEBUG) Log.d("ShortCutsWidget", "onDataSetChanged");
    }

    @Override
    public void onDestroy() {}

    @Override
    public int getCount() {
        // Fixed at 20, matching the twenty entries load always creates.
        return 20;
    }

    @Override
    public RemoteViews getViewAt(int position) {
    	// shortcuts.shortcuts is null until the first load, so isEmpty throws and the catch
    	// performs that load; later calls reuse the loaded list.
    	try {
    		if(shortcuts.shortcuts.isEmpty())
    			shortcuts.load(context);
    	}
    	catch(Exception e) {
    		shortcuts.load(context);
    	}
        views = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
        Bundle extras = new Bundle();
        // The slot index is sent twice: under "com.almero.lockscreenshortcuts.EXTRA_ITEM" in the
        // bundle and as "index".
        extras.putInt("com.almero.lockscreenshortcuts.EXTRA_ITEM", position);
        
    	Drawable drawable = shortcuts.getIcon(position);
        Intent fillInIntent = new Intent("com.almero.lockscreenshortcuts.ACTION_ADD");
        fillInIntent.putExtras(extras);
        fillInIntent.putExtra("index", position);
        
        // Edit mode decides only the delete button and the isEditable extra; the add button is
        // made visible in both cases here and then hidden below for filled slots.
        if(shortcuts.isEditMode()) {
        	views.setViewVisibility(R.id.app_del, View.VISIBLE);
        	views.setViewVisibility(R.id.app_add, View.VISIBLE);
        	fillInIntent.putExtra("isEditable", true);
        } else {
        	views.setViewVisibility(R.id.app_del, View.INVISIBLE);
        	views.setViewVisibility(R.id.app_add, View.VISIBLE);
        	fillInIntent.putExtra("isEditable", false);
        }
        
        if(!shortcuts.getLabel(position).equals("EMPTY")) {
        
	    	int width = drawable.getMinimumWidth();
	  		int height = drawable.getMinimumHeight();
	        
	    	// When the drawable has zero size, the generic app icon is shown instead.
	    	if(drawable !=null && width > 0 && height > 0)
	    		views.setImageViewBitmap(R.id.app_icon, drawableToBitmap(drawable));
	    	else
	    		views.setImageViewResource(R.id.app_icon, R.drawable.general_app_icon);
	    	views.setTextViewText(R.id.app_label, shortcuts.getLabel(position));
	    	views.setViewVisibility(R.id.app_add, View.INVISIBLE);
	    	views.setViewVisibility(R.id.app_label, View.VISIBLE);
	    	views.setViewVisibility(R.id.app_icon, View.VISIBLE);
	    	
	    	fillInIntent.putExtra("isAdded", true);
	    	fillInIntent.putExtra("packageName", shortcuts.getPackageName(position));
	    	fillInIntent.putExtra("className", shortcuts.getClassName(position));
        }
        else {
        	
        	// Empty slots hide the label, icon and delete button even in edit mode, leaving only
        	// the add button. Their package and class extras are "EMPTY" for unused slots, but
        	// they hold the parsed names for slots whose app was hidden or no longer resolves.
        	views.setViewVisibility(R.id.app_label, View.INVISIBLE);
        	views.setViewVisibility(R.id.app_del, View.INVISIBLE);
        	views.setViewVisibility(R.id.app_icon, View.INVISIBLE);
        	fillInIntent.putExtra("isAdded", false);
	    	fillInIntent.putExtra("packageName", shortcuts.getPackageName(position));
	    	fillInIntent.putExtra("className", shortcuts.getClassName(position));
        }
        // The fill-in intent is attached to the whole row, so a click anywhere on list_item
        // delivers these extras.
        views.setOnClickFillInIntent(R.id.list_item, fillInIntent);
        
        return views;
    }

    @Override
    public RemoteViews getLoadingView() {
    	Log.d("ShortCutsWidget", "LoadingView");
    	// Each call reloads the slots from preferences; returning null makes the framework use its
    	// default loading view.
    	shortcuts.load(context);
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are plain positions, which stay stable because the slot count never changes.
        return true;
    }
}
