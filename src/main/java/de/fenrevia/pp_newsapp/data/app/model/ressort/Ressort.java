package de.fenrevia.pp_newsapp.data.app.model.ressort;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One ressort of a {@link RootRessort} with its article cards; articleCards may be null if the
 * JSON omits it.
 */
public class Ressort {
	@SerializedName("id")
	@Expose
	public String id;
	@SerializedName("title")
	@Expose
	public String title;
	@SerializedName("adzone")
	@Expose
	public String adzone;
	@SerializedName("ivw")
	@Expose
	public String ivw;
	/**
	 * Gson leaves this null when the key is missing; the constructor never does.
	 */
	@SerializedName("articleCards")
	@Expose
	public List<ArticleCard> articleCards;

	/**
	 * The cards are copied into a list of this ressort's own, since the Kotlin bookmarks callback
	 * hands in a List<? extends ArticleCard>.
	 */
	public Ressort(String id, String title, String adzone, String ivw, List<? extends ArticleCard> articleCards) {
		this.id = id;
		this.title = title;
		this.adzone = adzone;
		this.ivw = ivw;
		// The copy turns the wildcard list into a List<ArticleCard> and detaches it from the
		// caller's list. A null argument throws.
		this.articleCards = new ArrayList<>(articleCards);
	}
}
