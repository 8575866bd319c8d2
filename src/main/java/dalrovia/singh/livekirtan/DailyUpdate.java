/*
 * Data holder for a daily update, built in two stages: the list fetch uses the three-argument
 * constructor, and FetchDailyUpdateSingleItem calls fill on an existing instance once the full
 * record arrives. Until fill runs, the description and image fields are null.
 */
package dalrovia.singh.livekirtan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Daily Updates entry. The list gives id, title and category; a single fetch fills the rest.
 * Extra images and their captions are ';'-separated.
 */
public class DailyUpdate {
    private int id;
    private String title;
    private String category;
    private String description;
    private String imageurl;
    private String multiImageUrls;
    private String multiImageCaptions;

    public DailyUpdate() {
    }

    public DailyUpdate(int id, String title, String category) {
        this.id = id;
        this.title = title;
        this.category = category;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getMultiImageUrls() {
        return multiImageUrls;
    }

    public String getMultiImageCaptions() {
        return multiImageCaptions;
    }

    /** Fills this entry from one update's JSON object; optional fields may be missing. */
    void fill(JSONObject object) throws JSONException {
        // getInt and getString throw JSONException when a required key is missing; fill stops
        // there, so fields assigned earlier are already overwritten and later ones keep their old
        // values.
        id = object.getInt("id");
        title = object.getString("title");
        category = object.getString("category");
        description = object.getString("description");
        // optString returns the given empty default for absent keys, so a record without images
        // still fills.
        imageurl = object.optString("imageurl", "");
        multiImageUrls = object.optString("multi_image_urls", "");
        multiImageCaptions = object.optString("multi_image_captions", "");
    }
}
