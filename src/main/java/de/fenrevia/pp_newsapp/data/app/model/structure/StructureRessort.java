/*
 * Gson model of one structure ressort with its child ressorts; the constructor only stores its
 * arguments.
 */
package de.fenrevia.pp_newsapp.data.app.model.structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A ressort of the structure; multipleChoiceEnabled and maxChoices govern how many of its children
 * the user may select.
 */
public class StructureRessort {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("multipleChoiceEnabled")
    public boolean multipleChoiceEnabled;

    /**
     * Reads 0 when the JSON has no maxChoices key, since Gson leaves absent fields at Java
     * defaults.
     */
    @Expose
    @SerializedName("maxChoices")
    public int maxChoices;

    /**
     * May be null when the JSON has no children key.
     */
    @Expose
    @SerializedName("children")
    public List<StructureRessortChild> children;

    public StructureRessort(String id, String title, boolean multipleChoiceEnabled, int maxChoices, List<StructureRessortChild> children) {
        this.id = id;
        this.title = title;
        this.multipleChoiceEnabled = multipleChoiceEnabled;
        this.maxChoices = maxChoices;
        this.children = children;
    }
}
