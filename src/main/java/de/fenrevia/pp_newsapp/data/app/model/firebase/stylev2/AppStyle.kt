/*
 * Groups one style configuration: predefined font sizes, fonts, colors and styles, plus a
 * free-form map read from the uiElements key into elementsMap.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.stylev2

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor.
 */
data class AppStyle(
    @SerializedName("predefinedFontSizes")
    val predefinedFontSizes: List<FontSize> = emptyList(),
    @SerializedName("predefinedFonts")
    val predefinedFonts: List<PPFont> = emptyList(),
    @SerializedName("predefinedColors")
    val predefinedColors: List<PPColor> = emptyList(),
    @SerializedName("predefinedStyles")
    val predefinedStyles: List<PPStyleItem> = emptyList(),
    @SerializedName("uiElements")
    val elementsMap: Map<String, Any> = emptyMap()
)
