package io.dcloud.feature.weex.map.google.adapter.marker;

import android.graphics.Bitmap;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

/**
 * A callout drawn from the page's slot="callout" cover view: its child whose marker-id is this
 * marker's id. Text properties of the JSON are not used; display, anchorX and anchorY are.
 */
public class MarkerCustomCallout extends MarkerCallout {

    public MarkerCustomCallout(GoogleMapMarker googleMapMarker, JSONObject jsonProperty) {
        super(googleMapMarker, jsonProperty);
    }

    /**
     * Null (no icon) when the cover view, the child for this marker or its view is missing, or
     * the view has no size.
     */
    @Override
    protected BitmapDescriptor getIcon() {
        // Looked up on every redraw, so cover view changes show after updateMarkerCallout.
        View view = findCalloutView();
        if (view == null) {
            return null;
        }
        // Measured at its natural size, as MarkerCallout measures its text.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        // The callout's anchor follows this measured size.
        initCalloutAnchor(width, height);

        // fromView lays out the host view itself at 0,0 with this size.
        Bitmap resultBitmap = BitmapUtils.fromView(mContext, view, width, height);
        BitmapDescriptor iconBD = BitmapDescriptorFactory.fromBitmap(resultBitmap);
        // BitmapUtils leaves the bitmap to the caller, so it is recycled once the descriptor is
        // made.
        resultBitmap.recycle();
        return iconBD;
    }

    private View findCalloutView() {
        String ref = mRootMarker.getiGoogleMapMaker().getGoogleMapView().getCoverViewCalloutComponetRef();
        if (ref == null) {
            return null;
        }
        WXComponent cover = mRootMarker.getWXSDKInstance().getComponent(ref);
        // Only a container can hold the children of each marker.
        if (!(cover instanceof AbsVContainer)) {
            return null;
        }
        AbsVContainer container = (AbsVContainer) cover;
        // The first child whose marker-id matches wins.
        for (int i = 0; i < container.getChildCount(); i++) {
            WXComponent child = container.getChild(i);
            Object markerId = child != null && child.getAttrs() != null ? child.getAttrs().get("marker-id") : null;
            // marker-id may be a number or a text; compared as text with the marker's id.
            if (markerId != null && String.valueOf(markerId).equals(mRootMarker.getId())) {
                return child.getHostView();
            }
        }
        return null;
    }
}
