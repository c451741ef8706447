/*
 * Gson model for the top of a ressort tree: its id, ivw and adzone strings and the list of child
 * Ressort entries.
 */
package de.fenrevia.pp_newsapp.data.app.model.ressort;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RootRessort {
	@SerializedName("id")
	@Expose
	public String id;
	@SerializedName("ivw")
	@Expose
	public String ivw;
	@SerializedName("adzone")
	@Expose
	public String adzone;
	@SerializedName("ressorts")
	@Expose
	public List<Ressort> ressorts;
}
