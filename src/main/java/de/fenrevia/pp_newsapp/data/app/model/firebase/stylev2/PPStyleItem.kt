/*
 * Holds one style entry from JSON: optional parent and alias plus text color, font, font size,
 * corner, background, caps, spacing, alpha and border settings.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.stylev2

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key absent from the JSON leaves that property null; all
 * properties except parent and alias are private, yet they still count in equals, hashCode and
 * toString.
 */
data class PPStyleItem(
    @SerializedName("parent")
    val parent: String?,

    @SerializedName("alias")
    val alias: String?,

    @SerializedName("textColor")
    private val textColorRef: String?,

    @SerializedName("font")
    private val fontRef: String?,

    @SerializedName("fontSize")
    private val fontSizeRef: String?,

    @SerializedName("cornerRadius")
    private val cornerRadius: String?,

    @SerializedName("background")
    private val background: String?,

    @SerializedName("allcaps")
    private val allcaps: Boolean?,

    @SerializedName("letterSpacing")
    private val letterSpacing: Double?,

    @SerializedName("alpha")
    private val alpha: Double?,

    @SerializedName("borderWidth")
    private val borderWidth: Int?,

    @SerializedName("borderColor")
    private val borderColor: String?
)
