package de.fenrevia.pp_newsapp.data.app.model.structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The app structure: topmenu holds the ressort tabs (the first is the start ressort), menu the
 * drawer.
 */
public class Structure {

    /**
     * This is 0 when the key is absent.
     */
    @Expose
    @SerializedName("version")
    public int version;

    @Expose
    @SerializedName("menu")
    public StructureMenu menu;

    /**
     * This is null when the key is missing. When present, its first entry is the start ressort.
     */
    @Expose
    @SerializedName("topmenu")
    public List<StructureRessort> topmenu;

    public Structure(int version, StructureMenu menu, List<StructureRessort> topmenu) {
        this.version = version;
        this.menu = menu;
        this.topmenu = topmenu;
    }
}
