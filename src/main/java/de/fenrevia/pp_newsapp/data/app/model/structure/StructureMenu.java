/*
 * Gson-mapped menu holding the JSON "ressorts" list as structureRessorts and the "links" list as
 * menu links.
 */
package de.fenrevia.pp_newsapp.data.app.model.structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StructureMenu {

    @Expose
    @SerializedName("ressorts")
    public List<StructureRessort> structureRessorts;

    @Expose
    @SerializedName("links")
    public List<MenuLink> links;

}
