// Stand-in for the image slider library's SlideModel: one slide's image URL (title and scale type are taken and not kept).
package unnamed;

import com.denzcoskun.imageslider.constants.ScaleTypes;

public class ii2 {
    private final String imageUrl;

    public ii2(String imageUrl, String title, ScaleTypes scaleType) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
