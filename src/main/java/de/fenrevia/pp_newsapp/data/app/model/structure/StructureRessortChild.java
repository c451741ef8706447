/*
 * Gson model of one entry of a StructureRessort's children list, carrying its own id and title, a
 * parentId string and an isDefault flag that reads false when the key is missing.
 */
package de.fenrevia.pp_newsapp.data.app.model.structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StructureRessortChild {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("parentId")
    public String parentId;

    @Expose
    @SerializedName("isDefault")
    public boolean isDefault;

    public StructureRessortChild(String id, String title, String parentId, boolean isDefault) {
        this.id = id;
        this.title = title;
        this.parentId = parentId;
        this.isDefault = isDefault;
    }
}
