/*
 * Plain data holder filled by FetchNitnemSahibList from one JSON object; the fields are
 * package-visible and set only in the constructor.
 */
package dalrovia.singh.livekirtan;

/**
 * One Nitnem Sahib bani: its name, a description, the audio url and the image path.
 */
public class NitnemSahib {
    String name;
    String description;
    String url;
    String image;

    public NitnemSahib(String name, String description, String url, String image) {
        this.name = name;
        this.description = description;
        this.url = url;
        this.image = image;
    }
}
