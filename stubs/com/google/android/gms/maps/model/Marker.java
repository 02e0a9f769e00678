// Stand-in for the Google Maps SDK (not served): a marker's state; public setPosition/setRotation for ObjectAnimator.
package com.google.android.gms.maps.model;

import java.util.Set;

public final class Marker extends Drawn {
    private LatLng position;
    private float rotation, zIndex, alpha, anchorU, anchorV;
    private BitmapDescriptor icon;
    private String title, snippet;
    private boolean visible, infoWindowShown;

    /** GoogleMap.addMarker makes it; map is what the map holds. */
    public Marker(MarkerOptions options, Set<Object> map) {
        super("m", map);
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position");
        }
        position = options.getPosition();
        rotation = options.getRotation();
        zIndex = options.getZIndex();
        alpha = options.getAlpha();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        icon = options.getIcon();
        title = options.getTitle();
        snippet = options.getSnippet();
        visible = options.isVisible();
        add("position=" + position + " icon=" + size(icon) + " anchor=" + anchorU + "," + anchorV + " rotation=" + rotation
                + " zIndex=" + zIndex + " alpha=" + alpha + " visible=" + visible + " title=" + title + " snippet=" + snippet);
    }

    static String size(BitmapDescriptor icon) {
        return icon == null ? "default" : icon.getWidth() + "x" + icon.getHeight();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new NullPointerException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        log("position=" + position);
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        log("rotation=" + rotation);
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        log("icon=" + size(icon));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        log("title=" + title);
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        log("snippet=" + snippet);
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        log("zIndex=" + zIndex);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        log("alpha=" + alpha);
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        log("anchor=" + anchorU + "," + anchorV);
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        log("visible=" + visible);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** One info window at a time: another marker's is hidden. */
    public void showInfoWindow() {
        for (Object o : siblings()) {
            if (o != this && o instanceof Marker && ((Marker) o).infoWindowShown) {
                ((Marker) o).hideInfoWindow();
            }
        }
        // Shown even when the marker is not visible, while the SDK shows an info window only for a
        // visible marker.
        infoWindowShown = true;
        log("info window shown: title=" + title + " snippet=" + snippet);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        log("info window hidden");
    }
}
