/*
 * Holds one channel's id, display name, stream URL and image URL. The field names match the keys
 * in the channel JSON that the tests serve.
 */
package ir.vallavio.android.momir.tv.ritv.models;

public class Channel {

    private String id;
    private String name;
    private String url;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
