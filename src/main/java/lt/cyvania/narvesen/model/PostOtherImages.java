/*
 * Describes one entry of a post's other images and converts the whole list to and from the JSON
 * stored in Post's postOtherImages column. With the underscore naming policy, imageUrl maps to the
 * key image_url, so a stored list looks like [{"id":1,"weight":2,"image_url":"a.jpg"}].
 */
package lt.cyvania.narvesen.model;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Post other images model for List<PostOtherImages> postOtherImages
 * parsing
 */
public class PostOtherImages {

	/**
	 * Boxed Long, so a missing key stays null; by default Gson leaves null fields out of its
	 * output.
	 */
	@Expose
	private Long id;
	@Expose
	private Long weight;
	@Expose
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Null or empty input gives null rather than an empty list, which is why Post checks for null.
	 */
	public static List<PostOtherImages> fromJson(String json) {
		Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).excludeFieldsWithoutExposeAnnotation().create();
		Type listType = new TypeToken<List<PostOtherImages>>() {}.getType();
		List<PostOtherImages> postOtherImages = gson.fromJson(json, listType);
		return postOtherImages;
	}

	public static String toJson(List<PostOtherImages> postOtherImages) {
		Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).excludeFieldsWithoutExposeAnnotation().create();
		Type listType = new TypeToken<List<PostOtherImages>>() {}.getType();
		String json = gson.toJson(postOtherImages, listType);
		return json;
	}

	@Override
	public String toString() {
		return "PostOtherImages{" +
				"id=" + id +
				", weight=" + weight +
				", imageUrl='" + imageUrl + '\'' +
				'}';
	}
}
