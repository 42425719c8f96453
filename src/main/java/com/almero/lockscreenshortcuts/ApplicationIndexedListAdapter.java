/*
 * Binds the rows of an indexed list of applications. The adapter takes an ApplicationIndexedList
 * and a Context and registers two header items through its superclass. It then fills each data
 * row's icon and text from the static ApplicationIndexedList.appsList. The cursor supplies only an
 * index into that list, read from column 5, so the cursor rows and appsList must describe the same
 * apps in the same order.
 */
package com.almero.lockscreenshortcuts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ApplicationIndexedListAdapter extends IndexedListAdapter 
{

    final ApplicationIndexedList list;

    public ApplicationIndexedListAdapter(ApplicationIndexedList indexedList, Context context)
    {
        super(context);
        list = indexedList;
        // Header items are registered right after the base adapter is built, so they exist before
        // any row is bound.
        initState(context);
    }

    public void initState(Context context) {
        // Both header items use the same group layout; only the number passed with each differs.
        addHeaderItems(context, R.layout.sample_lv_group_indexedlist, 
                86, 
                R.layout.sample_lv_group_indexedlist, 58);
    }

    @Override
    protected void bindSeparatorView(View view, int viewType) {
    }
    
    @Override
    public void bindItem(View view, int viewType, Context context, Cursor cursor, boolean inMultiMode)
    {
        // Only data rows (view type 1) are bound. Any other view is left untouched.
        if (1 == viewType)
        {
            SkyListViewBaseGroup groupView = (SkyListViewBaseGroup)view;

            // Column 5 holds the app's position as text, so "3" selects appsList entry 3; a
            // non-numeric value throws NumberFormatException.
            int appIndex = Integer.parseInt(cursor.getString(5));
        
            // With 3 apps in appsList, index 3 fails this check and is logged instead of bound.
            if ((ApplicationIndexedList.appsList != null) && (ApplicationIndexedList.appsList.size() > appIndex))
            {
                ImageView iconView = (ImageView) groupView.findViewById(R.id.MainIcon);
                Drawable icon = ((ShortcutAppInfo)ApplicationIndexedList.appsList.get(appIndex)).icon;
                
                String label = ((ShortcutAppInfo)ApplicationIndexedList.appsList.get(appIndex)).label;
                TextView labelView = null;

                // The image is set even when icon is null, which clears a picture left in a
                // recycled row; the text is set only when both icon and label are non-null.
                iconView.setImageDrawable(icon);
                if (icon != null)
                {
                    if (label != null)
                    {
                        labelView = (TextView) groupView.findViewById(R.id.MainText);
                        labelView.setText(label);
                    }
                }

            }
            else
	    	{
	    		Log.e("aaaaaaa", " Inext="+appIndex);
	    	}
        }
    }

}
