// Stand-in for the image slider library's SlideModel: one slide's image URL, title and scale type.
package unnamed;

import com.denzcoskun.imageslider.constants.ScaleTypes;

public class ii2 {
    private final String imageUrl;
    private final String title;
    private final ScaleTypes scaleType;

    public ii2(String imageUrl, String title, ScaleTypes scaleType) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.scaleType = scaleType;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
