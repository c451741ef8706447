/*
 * Gson model of a structure response: a menu object, an untyped topmenu list and an integer
 * version. All fields are private and have no accessors.
 */
package de.fenrevia.pp_newsapp.data.api.model.structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiStructure {

	@SerializedName("menu")
	@Expose
	private ApiStructureMenu menu;
	@SerializedName("topmenu")
	@Expose
	private List<Object> topmenu;
	@SerializedName("version")
	@Expose
	private int version;

}
