/*
 * Holds the attribute id arrays passed to obtainStyledAttributes, together with each attribute's
 * position inside its array. The returned TypedArray lists values in array order, so an index
 * constant is a position, not an id. SkyListView_colorIndexedListSeparatorText = 3 reads the
 * fourth id of SkyListView, and SkyListViewBaseGroup_colorSepLine = 4 reads the fifth and last id
 * of SkyListViewBaseGroup.
 */
package com.almero.lockscreenshortcuts;

public final class SkyStyleableAttributes {
    
    public static final int SkyListView_colorNormalGroupBg = 0;
    public static final int SkyListView_colorTouchGroupBg = 1;
    public static final int SkyListView_colorGroupSepLine = 2;
    public static final int SkyListView_colorIndexedListSeparatorText = 3;
    public static final int SkyListView_backgroundNormalChild = 4;
    /**
     * Ids are kept in ascending order, as obtainStyledAttributes expects; inserting an attribute
     * means keeping that order and renumbering every index after it.
     */
    public static final int[] SkyListView = {
        2130771968, 2130771969, 2130771970, 2130771971, 2130771972  
    };
    
    public static final int SkyListViewBaseChild_backgroundNormal = 0;
    /**
     * Single-entry array, so its only valid index is 0.
     */
    public static final int[] SkyListViewBaseChild = { 2130771978 };
    public static final int SkyListViewBaseGroup_colorNormalBg = 0;
    public static final int SkyListViewBaseGroup_colorTouchBg = 1;
    public static final int SkyListViewBaseGroup_colorDisableBg = 2;
    public static final int SkyListViewBaseGroup_colorCheckedBg = 3;
    public static final int SkyListViewBaseGroup_colorSepLine = 4;
    public static final int[] SkyListViewBaseGroup = {
        2130771973, 2130771974, 2130771975, 2130771976, 2130771977  
    };
    public static final int SkyListViewRearrangeGroup_imageNormal = 0;
    public static final int SkyListViewRearrangeGroup_imageTouch = 1;
    public static final int SkyListViewRearrangeGroup_imageDim = 2;
    public static final int SkyListViewRearrangeGroup_imageSelectedMoveBg = 3;
    /**
     * Four ids, matched by indices 0 to 3.
     */
    public static final int[] SkyListViewRearrangeGroup = {
        2130771979, 2130771980, 2130771981, 2130771982  
    };
    public static final int SkyStaticText_text = 0;
    public static final int SkyStaticText_textSize = 1;
    public static final int SkyStaticText_textColorEnable = 2;
    public static final int SkyStaticText_textColorDisable = 3;
    public static final int SkyStaticText_textColorFocus = 4;
    public static final int SkyStaticText_textColorSelect = 5;
    public static final int SkyStaticText_textColorPress = 6;
    public static final int SkyStaticText_textAlignV = 7;
    public static final int SkyStaticText_textAlignH = 8;
    /**
     * Nine ids, matched by indices 0 to 8.
     */
    public static final int[] SkyStaticText = {
        2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991  
    };
}
