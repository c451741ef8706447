/*
 * Holds styleable tables: each int[] lists the attribute resource ids for one widget or theme, and
 * the int constants give positions inside one of those arrays. Arrays of this shape are what
 * Context.obtainStyledAttributes takes, and the TypedArray it returns is read by position in the
 * array, so reading code uses an id's index rather than its value. Each array keeps its ids in
 * ascending numeric order. The same id can sit in several arrays at different positions. Only
 * EllipsizedTextView has index constants here.
 */
package com.prileno.ellipsizedtextview;

public final class R$styleable {
   /**
    * Many ids here also appear in Toolbar, but at other positions: 2130968921 is at index 3 here
    * and at index 5 in Toolbar. An index is therefore only valid for the array it was taken from.
    */
   public static final int[] ActionBar = new int[]{2130968663, 2130968671, 2130968672, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968967, 2130968997, 2130968998, 2130969033, 2130969164, 2130969172, 2130969178, 2130969179, 2130969183, 2130969203, 2130969228, 2130969354, 2130969487, 2130969551, 2130969574, 2130969575, 2130969744, 2130969748, 2130969892, 2130969906};
   /**
    * Single-entry table, so 0 is the only valid index. The same id 16842931 also leads
    * CoordinatorLayout_Layout and LinearLayoutCompat_Layout at index 0.
    */
   public static final int[] ActionBarLayout = new int[]{16842931};
   public static final int[] ActionMenuItemView = new int[]{16843071};
   /**
    * Starts with the same two ids as ActionBar (2130968663, 2130968671), so indices 0 and 1 agree
    * across both tables. Index 2 already differs (2130968835 here, 2130968672 in ActionBar).
    */
   public static final int[] ActionMode = new int[]{2130968663, 2130968671, 2130968835, 2130969164, 2130969748, 2130969906};
   public static final int[] ActivityChooserView = new int[]{2130969066, 2130969210};
   public static final int[] AlertDialog = new int[]{16842994, 2130968742, 2130968745, 2130969343, 2130969344, 2130969483, 2130969676, 2130969684};
   public static final int[] AppCompatImageView = new int[]{16843033, 2130969707, 2130969889, 2130969890};
   public static final int[] AppCompatSeekBar = new int[]{16843074, 2130969883, 2130969884, 2130969885};
   public static final int[] AppCompatTextHelper = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
   /**
    * Ends with 2130969797 and 2130969852 like TextAppearance, but those ids sit at indices 20 and
    * 21 here against 14 and 15 there, because this array has 22 entries and TextAppearance has 16.
    */
   public static final int[] AppCompatTextView = new int[]{16842804, 2130968656, 2130968657, 2130968658, 2130968659, 2130968660, 2130969011, 2130969012, 2130969013, 2130969014, 2130969016, 2130969017, 2130969018, 2130969019, 2130969039, 2130969104, 2130969140, 2130969149, 2130969257, 2130969336, 2130969797, 2130969852};
   /**
    * The largest table. Its first two entries come from the lower id range and the rest from the
    * higher one, which keeps the ascending order. 16842926 sits at index 1 here and at index 0 in
    * MenuView.
    */
   public static final int[] AppCompatTheme = new int[]{
           16842839,
           16842926,
           2130968578,
           2130968579,
           2130968580,
           2130968581,
           2130968582,
           2130968583,
           2130968584,
           2130968585,
           2130968586,
           2130968587,
           2130968588,
           2130968589,
           2130968590,
           2130968592,
           2130968593,
           2130968594,
           2130968595,
           2130968596,
           2130968597,
           2130968598,
           2130968599,
           2130968600,
           2130968601,
           2130968602,
           2130968603,
           2130968604,
           2130968605,
           2130968606,
           2130968607,
           2130968608,
           2130968609,
           2130968610,
           2130968616,
           2130968626,
           2130968627,
           2130968628,
           2130968629,
           2130968654,
           2130968715,
           2130968734,
           2130968735,
           2130968736,
           2130968737,
           2130968738,
           2130968747,
           2130968748,
           2130968777,
           2130968788,
           2130968848,
           2130968849,
           2130968850,
           2130968852,
           2130968853,
           2130968854,
           2130968855,
           2130968880,
           2130968882,
           2130968904,
           2130968936,
           2130968988,
           2130968993,
           2130968994,
           2130969000,
           2130969005,
           2130969024,
           2130969025,
           2130969029,
           2130969030,
           2130969032,
           2130969178,
           2130969197,
           2130969339,
           2130969340,
           2130969341,
           2130969342,
           2130969345,
           2130969346,
           2130969347,
           2130969348,
           2130969349,
           2130969350,
           2130969351,
           2130969352,
           2130969353,
           2130969523,
           2130969524,
           2130969525,
           2130969550,
           2130969552,
           2130969593,
           2130969595,
           2130969596,
           2130969597,
           2130969640,
           2130969645,
           2130969647,
           2130969648,
           2130969695,
           2130969696,
           2130969760,
           2130969820,
           2130969822,
           2130969823,
           2130969824,
           2130969826,
           2130969827,
           2130969828,
           2130969829,
           2130969840,
           2130969841,
           2130969911,
           2130969912,
           2130969914,
           2130969915,
           2130969962,
           2130969978,
           2130969979,
           2130969980,
           2130969981,
           2130969982,
           2130969983,
           2130969984,
           2130969985,
           2130969986,
           2130969987
   };
   public static final int[] ButtonBarLayout = new int[]{2130968633};
   public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968634, 2130969252};
   public static final int[] CompoundButton = new int[]{16843015, 2130968739, 2130968749, 2130968750};
   public static final int[] CoordinatorLayout = new int[]{2130969251, 2130969726};
   public static final int[] CoordinatorLayout_Layout = new int[]{16842931, 2130969263, 2130969264, 2130969265, 2130969314, 2130969324, 2130969325};
   public static final int[] DrawerArrowToggle = new int[]{2130968649, 2130968650, 2130968693, 2130968847, 2130969015, 2130969157, 2130969694, 2130969864};
   /**
    * Position of 2130969037 in the EllipsizedTextView array below. Reordering that array without
    * updating this constant and the next one would make each read return the other attribute.
    */
   public static final int EllipsizedTextView_ellipsis = 0;
   /**
    * Position of 2130969038 in the EllipsizedTextView array below.
    */
   public static final int EllipsizedTextView_ellipsisColor = 1;
   public static final int[] EllipsizedTextView = new int[]{2130969037, 2130969038};
   public static final int[] FontFamily = new int[]{2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147};
   /**
    * 2130969149 sits at index 7 here, at 17 in AppCompatTextView and at 13 in TextAppearance, so
    * each table needs its own lookup for the same attribute.
    */
   public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969139, 2130969148, 2130969149, 2130969150, 2130969945};
   public static final int[] LinearLayoutCompat = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968998, 2130969003, 2130969419, 2130969670};
   public static final int[] LinearLayoutCompat_Layout = new int[]{16842931, 16842996, 16842997, 16843137};
   public static final int[] ListPopupWindow = new int[]{16843436, 16843437};
   public static final int[] MenuGroup = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
   public static final int[] MenuItem = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968635, 2130968920, 2130969190, 2130969191, 2130969498, 2130969668, 2130969917};
   public static final int[] MenuView = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969567, 2130969738};
   public static final int[] PopupWindow = new int[]{16843126, 16843465, 2130969509};
   public static final int[] PopupWindowBackgroundState = new int[]{2130969717};
   public static final int[] RecycleListView = new int[]{2130969512, 2130969519};
   /**
    * Shares 16842804 at index 0 with AppCompatTextHelper, AppCompatTextView and TextAppearance's
    * neighbours in the lower range, while its later ids are specific to this table.
    */
   public static final int[] SearchView = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968639, 2130968640, 2130968655, 2130968662, 2130968673, 2130968828, 2130968910, 2130968980, 2130969159, 2130969163, 2130969171, 2130969192, 2130969259, 2130969590, 2130969591, 2130969637, 2130969638, 2130969639, 2130969743, 2130969752, 2130969955, 2130969968};
   public static final int[] Spinner = new int[]{16842930, 16843126, 16843131, 16843362, 2130969551};
   public static final int[] SwitchCompat = new int[]{16843044, 16843045, 16843074, 2130969675, 2130969701, 2130969756, 2130969757, 2130969761, 2130969875, 2130969876, 2130969877, 2130969922, 2130969934, 2130969935};
   public static final int[] TextAppearance = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969140, 2130969149, 2130969797, 2130969852};
   /**
    * Overlaps heavily with ActionBar (2130968921 to 2130968926, 2130969354, 2130969551,
    * 2130969744, 2130969892), always at higher indices, because two lower-range ids and three
    * other ids come first.
    */
   public static final int[] Toolbar = new int[]{16842927, 16843072, 2130968740, 2130968836, 2130968837, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130969354, 2130969356, 2130969411, 2130969420, 2130969484, 2130969485, 2130969551, 2130969744, 2130969746, 2130969747, 2130969892, 2130969896, 2130969897, 2130969898, 2130969899, 2130969900, 2130969901, 2130969903, 2130969904};
   public static final int[] View = new int[]{16842752, 16842970, 2130969514, 2130969517, 2130969863};
   public static final int[] ViewBackgroundHelper = new int[]{16842964, 2130968673, 2130968674};
   public static final int[] ViewStubCompat = new int[]{16842960, 16842994, 16842995};
}
