/*
 * Exposes an in-memory list of row lists as an Android Cursor. The constructor makes sure there is
 * an _id column, appending one filled with each row's index when the given names lack it. The
 * typed getters read the row at AbstractCursor's mPos, so a move call must position the cursor
 * first. fillWindow copies rows into a CursorWindow and leaves that position as it found it.
 */
package com.almero.lockscreenshortcuts;

import android.database.AbstractCursor;
import android.database.CursorWindow;

import java.util.ArrayList;

public class ListCursor extends AbstractCursor {
    private String[] columnNames;
    /**
     * One list per row, holding values in columnNames order; the array index is the cursor
     * position.
     */
    private ArrayList[] rows;

    public ListCursor(String[] columnNames, ArrayList rows) {

        boolean hasID = false;
        int columnCount = columnNames.length;

        for (int i = 0; i < columnCount; i++) {
            // Case-insensitive, so "_ID" also counts; without a match the names are copied one
            // slot longer with "_id" last.
            if (columnNames[i].compareToIgnoreCase("_id") == 0) {
                hasID = true;
                this.columnNames = columnNames;
                break;
            }
        }

        if (!hasID) {
            this.columnNames = new String[columnCount+1];
            System.arraycopy(columnNames, 0, this.columnNames, 0, columnNames.length);
            this.columnNames[columnCount] = "_id";
        }

        int rowCount = rows.size();

        this.rows = new ArrayList[rowCount];

        for (int i = 0; i < rowCount; i++) {
            this.rows[i] = (ArrayList)rows.get(i);
            // The caller's row list is changed in place: with columns {name, icon} and two rows,
            // row 0 gets 0 and row 1 gets 1 as the third value.
            if (!hasID) {
                this.rows[i].add(i);
            }
        }

    }

    @Override
    public void fillWindow(int position, CursorWindow window) {
        if (position < 0 || position > getCount()) {
            return;
        }
        // The reference keeps the window alive while rows are written; finally releases it.
        window.acquireReference();
        try {
            int oldpos = mPos;
            // Starting one before lets the first moveToNext land on the requested row, e.g.
            // position 5 sets mPos to 4; the old position is restored after.
            mPos = position - 1;
            window.clear();
            window.setStartPosition(position);
            int columnNum = getColumnCount();
            window.setNumColumns(columnNum);
            while (moveToNext() && window.allocRow()) {
                for (int i = 0; i < columnNum; i++) {
                    Object value = rows[mPos].get(i);
                    if (value != null) {
                        // Byte arrays are stored as blobs, other non-null values as their toString
                        // text.
                        if (value instanceof byte[]) {
                            byte[] field = (byte[])value;
                            if (!window.putBlob(field, mPos, i)) {
                                // A failed put frees the partly written row and leaves the column
                                // loop.
                                window.freeLastRow();
                                break;
                            }
                        } else {
                            String field = value.toString();
                            if (!window.putString(field, mPos, i)) {
                                window.freeLastRow();
                                break;
                            }
                        }
                    } else {
                        if (!window.putNull(mPos, i)) {
                            window.freeLastRow();
                            break;
                        }
                    }
                }
            }
            mPos = oldpos;
        } catch (IllegalStateException e){
            // simply ignore it
        } finally {
            window.releaseReference();
        }
    }

    @Override
    public byte[] getBlob(int column) {
        return (byte[])rows[mPos].get(column);
    }

    @Override
    public String[] getColumnNames() {
        return columnNames;
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.length;
    }

    @Override
    public double getDouble(int column) {
        // The stored value must be a Number; a Long 3 read here gives 3.0.
        Number num = (Number)rows[mPos].get(column);
        return num.doubleValue();
    }

    @Override
    public float getFloat(int column) {
        Number num = (Number)rows[mPos].get(column);
        return num.floatValue();
    }

    @Override
    public int getInt(int column) {
        Number num = (Number)rows[mPos].get(column);
        return num.intValue();
    }

    @Override
    public long getLong(int column) {
        Number num = (Number)rows[mPos].get(column);
        return num.longValue();
    }

    @Override
    public short getShort(int column) {
        Number num = (Number)rows[mPos].get(column);
        return num.shortValue();
    }

    @Override
    public String getString(int column) {
        // Non-string values come back as their toString text; null stays null.
        Object value = rows[mPos].get(column);
        if (value instanceof String) {
            return (String)value;
        } else if (value == null){
            return null;
        } else{
            return value.toString();
        }
    }

    @Override
    public boolean isNull(int column) {
        return rows[mPos].get(column) == null;
    }

}
