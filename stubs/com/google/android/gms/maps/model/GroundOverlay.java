// Stand-in for the Google Maps SDK (not served): a ground overlay's state (transparency 0 opaque .. 1 clear).
package com.google.android.gms.maps.model;

import java.util.Set;

public final class GroundOverlay extends Drawn {
    private BitmapDescriptor image;
    private LatLngBounds bounds;
    private boolean visible;
    private float zIndex, transparency;

    /** GoogleMap.addGroundOverlay makes it; map is what the map holds. Image and bounds are required, as in the SDK. */
    public GroundOverlay(GroundOverlayOptions o, Set<Object> map) {
        super("go", map);
        if (o.image == null) {
            throw new IllegalArgumentException("Options doesn't specify an image");
        }
        if (o.bounds == null) {
            throw new IllegalArgumentException("Options doesn't specify a position");
        }
        image = o.image;
        bounds = o.bounds;
        visible = o.visible;
        zIndex = o.zIndex;
        transparency = o.transparency;
        add("image=" + Marker.size(image) + " bounds=" + bounds.southwest + ".." + bounds.northeast
                + " visible=" + visible + " zIndex=" + zIndex + " transparency=" + transparency);
    }

    public String getId() {
        return id;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public void setImage(BitmapDescriptor image) {
        this.image = image;
        log("image=" + Marker.size(image));
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public void setPositionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        log("bounds=" + bounds.southwest + ".." + bounds.northeast);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        log("visible=" + visible);
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        log("zIndex=" + zIndex);
    }

    public float getTransparency() {
        return transparency;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
        log("transparency=" + transparency);
    }
}
