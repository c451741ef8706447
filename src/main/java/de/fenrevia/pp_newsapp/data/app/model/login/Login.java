/*
 * Gson model of a token response using the OAuth 2.0 field names: the access token, its lifetime
 * from expires_in, and the token type.
 */
package de.fenrevia.pp_newsapp.data.app.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Login {
	@SerializedName("access_token")
	@Expose
	public String accessToken;
	@SerializedName("expires_in")
	@Expose
	public long expiresIn;
	@SerializedName("token_type")
	@Expose
	public String tokenType;
}
