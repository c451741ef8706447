/*
 * Gson model for a response root with a list of ressorts plus adzone and ivw strings. The ressort
 * entries stay untyped Objects.
 */
package de.fenrevia.pp_newsapp.data.api.model.ressort;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiRootRessort {

	@SerializedName("ressorts")
	@Expose
	public List<Object> ressorts;
	@SerializedName("adzone")
	@Expose
	public String adzone;
	@SerializedName("ivw")
	@Expose
	public String ivw;

}
