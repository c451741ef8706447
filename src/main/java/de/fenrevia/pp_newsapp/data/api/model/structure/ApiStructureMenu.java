/*
 * Gson model for the menu inside ApiStructure, with untyped ressort and link lists held in private
 * fields.
 */
package de.fenrevia.pp_newsapp.data.api.model.structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiStructureMenu {

	@SerializedName("ressorts")
	@Expose
	private List<Object> ressorts;
	@SerializedName("links")
	@Expose
	private List<Object> links;

}
