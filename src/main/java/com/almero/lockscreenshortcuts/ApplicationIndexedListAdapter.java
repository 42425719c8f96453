package com.almero.lockscreenshortcuts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fills rows from ApplicationIndexedList.appsList. Cursor column 5 gives the index into that list.
 */
public class ApplicationIndexedListAdapter extends IndexedListAdapter 
{

    final ApplicationIndexedList list;

    public ApplicationIndexedListAdapter(ApplicationIndexedList indexedList, Context context)
    {
        super(context);
        list = indexedList;
        initState(context);
    }

    public void initState(Context context) {
        addHeaderItems(context, R.layout.sample_lv_group_indexedlist, 
                86, 
                R.layout.sample_lv_group_indexedlist, 58);
    }

    @Override
    protected void bindSeparatorView(View separatorView, int position) {
    }
    
    @Override
    public void bindItem(View view, int position, Context context, Cursor cursor, boolean flag)
    {
        // A view is bound only when this argument equals 1. For any other value, the view is left
        // untouched.
        if (1 == position)
        {
            SkyListViewBaseGroup l_groupView = (SkyListViewBaseGroup)view;

            // Column 5 must hold a decimal integer, otherwise parseInt throws. An index outside
            // appsList is only logged.
            int Inext = Integer.parseInt(cursor.getString(5));
        
            if ((ApplicationIndexedList.appsList != null) && (ApplicationIndexedList.appsList.size() > Inext))
            {
                ImageView mMainIcon = (ImageView) l_groupView.findViewById(R.id.MainIcon);
                Drawable icon = ((ShortcutAppInfo)ApplicationIndexedList.appsList.get(Inext)).icon;
                
                String mMainLabel= ((ShortcutAppInfo)ApplicationIndexedList.appsList.get(Inext)).label;
                TextView l_textView = null;

                mMainIcon.setImageDrawable(icon);
                // The icon is always replaced, possibly with null. The label is set only when the
                // icon is non-null, so a reused view keeps its old text otherwise.
                if (icon != null)
                {
                    if (mMainLabel != null)
                    {
                        l_textView = (TextView) l_groupView.findViewById(R.id.MainText);
                        l_textView.setText(mMainLabel);
                    }
                }

            }
            else
	    	{
	    		Log.e("aaaaaaa", " Inext="+Inext);
	    	}
        }
    }

}
