/*
 * Resolves style settings from the tree in App.firebaseDataHolder.appStyle and applies them to
 * Android views. prepare() must run first: it rebuilds four alias tables (colors, font sizes, font
 * names and named styles), and later lookups translate aliases through them. Paths are dotted: the
 * last segment is a key in the nested map that the other segments reach through elementsMap.
 * applyStyle merges a style with its parent chain, sends text attributes through a PPStyleable
 * wrapper picked by view type, and sets alpha and a combined GradientDrawable background on the
 * view directly.
 */
package de.fenrevia.pp_newsapp.presentation.page

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.google.gson.Gson

import de.fenrevia.pp_newsapp.App
import de.fenrevia.pp_newsapp.data.app.model.firebase.stylev2.PPStyleItem
import de.fenrevia.pp_newsapp.util.ConfigUtils
import de.fenrevia.pp_newsapp.util.LayoutUtils

import java.util.TreeMap

import org.json.JSONObject

class StyleManager {

    /**
     * Alias tables filled by prepare(): colors hold ints parsed by Color.parseColor, font sizes
     * and font names are copied as given, and styles are looked up by alias when walking parent
     * chains.
     */
    private var colorsMap : HashMap<String, Int> = HashMap()
    private var fontSizesMap : HashMap<String, Float> = HashMap()
    private var fontNamesMap : HashMap<String, String> = HashMap()
    private var stylesMap : HashMap<String, PPStyleItem> = HashMap()


    /**
     * Accepts an Int or a numeric String: "12" gives 12, while "12.5", a Double or any other type
     * gives null. A NumberFormatException from toInt is caught and also ends in null.
     */
    fun integer(path: String): Int? {
        try {
            val ret = this.valueAny(path)?.let { value ->

                when (value) {
                    is String -> {
                        return value.toInt()
                    }

                    is Int -> {
                        return value

                    }

                    else -> {}
                }
                return null

            } ?: run {
                return null
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null

    }

    // Returns the attributes of the style referenced at the given path, merged with those of all its ancestor styles.
    // Attributes of a style override the ones inherited from its parents.
    private fun createMergedNode(stylePath: String) : Map<String, Any?>? {
        // For "a.b.c" the map at a.b is fetched, and its entry c must be a String naming a style;
        // fewer than two segments, a missing node or a non-String entry give null.
        val componentPathArray = ArrayList(stylePath.split("."))
        if (componentPathArray.size < 2) {
            return null
        }

        val key = componentPathArray.removeLast()
        val path = componentPathArray.joinToString(".")

        val node = getNode(path)
        val val1 = node?.get(key)
        if (val1 is String) {
            // Ordered from the root ancestor down to the named style; an unknown alias gives an
            // empty list and so an empty, non-null map.
            val styles = extractStyleNodesList(val1, arrayListOf())
            var mSrc = JSONObject()
            val gson = Gson()

            styles.let { styles ->
                for (nS in styles) {
                    // Each style is serialized with Gson and reparsed by JSONObject so its fields
                    // can be read by name. Copying from root to leaf lets a child overwrite its
                    // parent: base fontSize "m" and child "l" merge to "l". Gson omits null fields
                    // by default, so a child's null keeps the parent's value.
                    val jS = gson.toJson(nS)
                    val jsonObj = JSONObject(jS)
                    for (k in jsonObj.keys()) {
                        mSrc.put(k, jsonObj.get(k))
                    }
                }
            }
            val mDst = TreeMap<String, Any>()
            for (k in mSrc.keys()) {
                val v = mSrc.get(k)
                mDst.put(k, v)
            }
            return mDst
        } else {
            return null
        }
    }

    // Extract the raw value stored at the given path
    fun valueAny(path: String) : Any? {
        // "a.b.c" reads key c from the map at a.b; a single segment or any missing step gives
        // null, and the value keeps whatever type the tree holds.
        val componentPathArray = ArrayList(path.split("."))
        if (componentPathArray.size < 2) {
            return null
        }
        val key = componentPathArray.removeLast()
        val path = componentPathArray.joinToString(".")

        val node = getNode(path)
        var ret = node?.get(key)
        return ret
    }

    // Extract rawValue
    fun value(path: String) : String? {
        val componentPathArray = ArrayList(path.split("."))
        if (componentPathArray.size < 2) {
            return null
        }
        val key = componentPathArray.removeLast()
        val path = componentPathArray.joinToString(".")

        val node = getNode(path)
        val val1 = node?.get(key)
        if (val1 is String) {
            return val1
        } else {
            return null
        }

    }

    // Extract a predefined unique font name defined in the firebase builder
    fun font(path:String) : String? {
        // The value at path is a font alias; one missing from fontNamesMap, as happens before
        // prepare() runs, gives null.
        value(path)?.let {
            // return real font name from predefined fonts map if exist
            return fontNamesMap.get(it)
        } ?: run {
            return null
        }
    }

    // Extract a predefined unique font size defined in the firebase builder
    fun fontSize(path: String) : Float? {
        // Unlike font and color, path must name a style: the merged style's fontSize alias is
        // resolved through fontSizesMap, and a missing or non-String alias gives null.
        createMergedNode(path)?.let {
            it.get("fontSize")?.let {
                // return real font size from predefined font sizes map if exist
                return fontSizesMap.get(it as? String)
            } ?: run {
                return null
            }

        } ?: run {
            return null
        }
    }

    // Extract a predefined unique color defined in the firebase builder
    fun color(path: String) : Int? {
        value(path)?.let {
            // return real color from predefined colors map if exist
            return colorsMap.get(it)
        } ?: run {
            return null
        }
    }

    /**
     * Every segment, the last one included, must lead to a nested map, so a path that ends at a
     * leaf value gives null; the casts do not check the maps' value types.
     */
    private fun getNode(path: String) : Map<String, Any?>?  {
        val componentPathArray = path.split(".")
        var node = App.firebaseDataHolder.appStyle.elementsMap as Map<String, Any>?

        for (key in componentPathArray) {
            node = node?.get(key) as? Map<String, Any>
            if (node == null) {
                return null
            }
        }
        return node
    }

    // predefined maps: colors, fonts, font sizes have to be parsed before
    fun prepare()
    {
        // Clearing first means a repeat call drops aliases that are no longer in appStyle; a
        // duplicate alias keeps its last entry.
        try {
            val appStyle = App.firebaseDataHolder.appStyle
            colorsMap.clear()
            fontSizesMap.clear()
            fontNamesMap.clear()
            stylesMap.clear()

            for (nC in appStyle.predefinedColors) {
                try {
                    // An unparseable color string throws here, and only that entry is skipped.
                    val col = Color.parseColor(nC.value)
                    colorsMap.put(nC.alias, col)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            for (nsF in appStyle.predefinedFontSizes) {
                try {
                    fontSizesMap.put(nsF.alias, nsF.size)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            for (nF in appStyle.predefinedFonts) {
                try {
                    fontNamesMap.put(nF.alias, nF.name)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            for (nS in appStyle.predefinedStyles) {
                nS.alias?.let {
                    stylesMap.put(it, nS)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Recursive method for selecting all ancestors of a given style, following its parent reference
    private fun extractStyleNodesList(name:String?, list: ArrayList<PPStyleItem>) : List<PPStyleItem> {
        // Adds the style, recurses on its parent alias, and reverses the list once a name is null
        // or not in stylesMap; the parent chain must not loop, since each step recurses again.
        stylesMap.get(name)?.let { item ->
            list.add(item)
            return extractStyleNodesList(item.parent, list)
        } ?: run {
            return list.reversed()
        }
    }

    // Sets the predefined color found at the given path as background color
    fun setBackground(view: View, colorPath: String) {
        // If colorPath does not resolve to a known color alias, the background is left unchanged.
        color(colorPath)?.let {
            view.setBackgroundColor(it)
        }
    }

    // Some predefined properties will be applied to defined native element
    fun applyStyle(view: View, stylePath: String) {
        // An unresolvable path leaves the view untouched; an unknown style alias gives an empty
        // map, so only the EditText background reset takes effect.
        val mDict = createMergedNode(stylePath) ?: return

        var ppView : PPStyleable

        // Button and EditText both extend TextView, so they are tested first; any other view gets
        // ViewStyleable, which only takes a background color.
        if (view is Button) {
            ppView = ButtonStyleable(view)
        } else if (view is EditText) {
            // Drops the EditText's default background so that only the style's background shows.
            view.background = null
            ppView = EditTextStyleable(view)
        } else if (view is TextView) {
            ppView = TextViewStyleable(view)
        } else {
            ppView = ViewStyleable(view)
        }

        /* Alpha property */
        var alpha = mDict.get("alpha") as? Double
        // Applied only when the merged value is a Double, and set on the view itself rather than
        // through the wrapper.
        alpha?.let {
            try {
                view.setAlpha(alpha.toFloat())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /* Text Color property */
        var textColor = mDict.get("textColor")
        textColor?.let {
            // Color, font size and background entries are aliases; an alias missing from its table
            // is skipped.
            colorsMap.get(textColor)?.let {
                ppView.setTextColor(it)
            }
        }

        /* Placeholder Color property */
        val placeholderColor = mDict.get("placeholderColor")
        placeholderColor?.let {
            colorsMap.get(placeholderColor)?.let {
                ppView.setPlaceholderColor(it)
            }
        }

        /* Font property */
        mDict.get("font")?.let { fontName ->
            ppView.setTypeface(LayoutUtils.getTypeface(fontNamesMap.get(fontName), view.context))
        }

        /* Font Size property */
        mDict.get("fontSize")?.let {
            fontSizesMap.get(it)?.let {
                ppView.setTextSize(it)
            }
        }

        /* Background Color property */
        var backgroundColor : Int? = null
        mDict.get("background")?.let {
            colorsMap.get(it)?.let { colorInt ->
                backgroundColor = colorInt
                // Kept for the GradientDrawable below, which replaces this plain color whenever it
                // is installed.
                ppView.setBackgroundColor(colorInt)
            }
        }

        /*
         * Corner Radius property, Background color property
         */
        var cornerRadiusDS = (mDict.get("cornerRadius") as? String) ?: ""
        try {
            var appliedProp = false
            // Starts as a solid fill of backgroundColor, or with no colors when there is none; the
            // drawable is installed only if a border, a corner radius or a color was applied.
            val gD = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, backgroundColor?.let { intArrayOf(it,it) })
            val borderColor = (mDict.get("borderColor") as? String) ?: ""
            // A border needs a non-empty color alias and an Int width above zero, given in dp and
            // converted to pixels; a width of another number type falls back to -1 and draws no
            // border.
            val borderWidth = (mDict.get("borderWidth") as? Int) ?: -1
            if (borderColor.isNotEmpty() && borderWidth > 0) {
                try {
                    colorsMap.get(borderColor)?.let {
                        appliedProp = true
                        val widthPx = LayoutUtils.dpToPx(borderWidth)
                        gD.setStroke(widthPx, it)
                    }
                } catch (e:Exception) {
                    e.printStackTrace()
                }
            }
            if (cornerRadiusDS.isNotEmpty()) {
                // One value such as "8" rounds every corner alike. Four values such as "8,8,0,0"
                // set top-left, top-right, bottom-right and bottom-left in turn, each doubled into
                // x and y radii. Other counts are ignored, and a non-numeric part throws, so the
                // catch below leaves the whole drawable unset.
                val cornerDSArray = cornerRadiusDS.split(",")
                cornerDSArray.let {
                    if (cornerDSArray.size == 1) {
                        appliedProp = true
                        gD.cornerRadius = ConfigUtils.convertDpToPixel(cornerRadiusDS.toFloat(), view.context)
                    } else if (cornerDSArray.count() == 4) {
                        appliedProp = true

                        val cRG = floatArrayOf(
                            ConfigUtils.convertDpToPixel(cornerDSArray[0].toFloat(), view.context),
                            ConfigUtils.convertDpToPixel(cornerDSArray[0].toFloat(), view.context),
                            ConfigUtils.convertDpToPixel(cornerDSArray[1].toFloat(), view.context),
                            ConfigUtils.convertDpToPixel(cornerDSArray[1].toFloat(), view.context),
                            ConfigUtils.convertDpToPixel(cornerDSArray[2].toFloat(), view.context),
                            ConfigUtils.convertDpToPixel(cornerDSArray[2].toFloat(), view.context),
                            ConfigUtils.convertDpToPixel(cornerDSArray[3].toFloat(), view.context),
                            ConfigUtils.convertDpToPixel(cornerDSArray[3].toFloat(), view.context)

                        )
                        gD.cornerRadii = cRG
                    }
                }
            }

            backgroundColor?.let {
                appliedProp = true
                gD.setColor(it)
            }

            if (appliedProp) {
                view.background = gD
            }

        } catch (e:Exception) {
            e.printStackTrace()
        }

        /*
         Letter Spacing property
         */
        val letterSpacing : Double? = mDict.get("letterSpacing") as? Double
        letterSpacing?.let {
            try  {
                // The Double goes through LayoutUtils.pixelsToEms before setLetterSpacing, which
                // takes ems.
                ppView.setLetterSpacing(LayoutUtils.pixelsToEms(letterSpacing.toFloat()))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /*
        All caps property
         */
        val allCaps : Boolean? = mDict.get("allcaps") as? Boolean
        allCaps?.let {
            // Read from the lowercase key "allcaps", and only as a Boolean.
            ppView.setAllCaps(it)
        }

        /*
        Alignment property
         */
        var alignment  = mDict.get("alignment") as? String
        alignment?.let {
            try  {
                // Case is ignored and other values do nothing. Left and right map to VIEW_START
                // and VIEW_END, which follow layout direction, so in a right-to-left layout "left"
                // aligns right.
                if (alignment!!.equals("left", true)) {
                    ppView.setTextAlignemt(View.TEXT_ALIGNMENT_VIEW_START)
                }
                if (alignment!!.equals("center", true)) {
                    ppView.setTextAlignemt(View.TEXT_ALIGNMENT_CENTER)
                }
                if (alignment!!.equals("right", true)) {
                    ppView.setTextAlignemt(View.TEXT_ALIGNMENT_VIEW_END)

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
