/*
 * Wraps the single content string of a post's custom field and converts it to and from the JSON
 * kept in Post's postCustomField column, e.g. {"content":"text"}.
 */
package lt.cyvania.narvesen.model;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

/**
 * Class for parsing post postCustomField value
 */
public class PostCustomField {

	@Expose
	private String content;

	public String getContent() {
		return content;
	}

	/**
	 * Null or empty JSON yields null, and malformed JSON makes Gson throw JsonSyntaxException;
	 * Post.getPostCustomField guards against the null.
	 */
	public static PostCustomField fromJson(String json) {
		Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).excludeFieldsWithoutExposeAnnotation().create();
		PostCustomField postCustomField = gson.fromJson(json, PostCustomField.class);
		return postCustomField;
	}

	public static String toJson(PostCustomField postCustomField) {
		Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).excludeFieldsWithoutExposeAnnotation().create();
		String json = gson.toJson(postCustomField);
		return json;
	}

	@Override
	public String toString() {
		return "PostCustomField{" +
				"content='" + content + '\'' +
				'}';
	}
}
