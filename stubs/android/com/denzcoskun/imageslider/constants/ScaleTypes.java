// Stand-in for the image slider library's ScaleTypes: how each slide's image is scaled.
package com.denzcoskun.imageslider.constants;

public enum ScaleTypes {
    FIT
}
