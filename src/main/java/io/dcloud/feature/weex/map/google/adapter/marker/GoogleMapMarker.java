/*
 * Turns a JSON description of one map marker into a Google Maps Marker and keeps a callout and a
 * label, each its own Marker, moving with it. The constructor and updateMarkerOptions both go
 * through createMarkerOptions, where one setter per property reads a JSON key and writes it into a
 * MarkerOptions. The same setters move, rotate and restack the callout and label when these
 * already exist. Icons come either from a bundled drawable drawn synchronously or from a URL
 * loaded asynchronously, which lands later in loadIcon. translateMarker and moveAlongMarker
 * animate the marker together with its label and callout, the latter along a polyline in screen
 * pixels that is rebuilt when the camera moves.
 */
package io.dcloud.feature.weex.map.google.adapter.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.net.Uri;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.feature.uniapp.utils.UniUtils;
import io.dcloud.feature.uniapp.utils.bitmap.BitmapLoadCallback;
import io.dcloud.feature.weex.adapter.FrescoLoadUtil;
import io.dcloud.feature.weex.map.google.R;
import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Marker
 */

public class GoogleMapMarker implements IUniMarker {
    /**
     * Live marker on the map. It is null before addMarker returns in the constructor and again
     * after destroy, which is why loadIcon checks it.
     */
    private Marker mMarker;
    /**
     * Optional callout, created or replaced in initCalloutAndLabel. It is a separate Marker that
     * the setters keep at the same position, at a higher z-index and at the same rotation.
     */
    private MarkerCallout mCallout;
    private MarkerLabel mLabel;

    /**
     * Icon size in pixels, kept across updates and changed only when a JSON object carries "width"
     * or "height". It stays -1 until then, and a stored 0 makes later icons draw as a blank 1x1
     * image.
     */
    private int mWidth = -1;
    private int mHeight = -1;
    private IGoogleMapMaker iGoogleMapMaker;
    private String mId;

    /**
     * Options produced by the most recent createMarkerOptions call, returned unchanged by
     * getMarkerOptions.
     */
    private MarkerOptions currentMarkerOptions;

    /**
     * Stays false unless a JSON object explicitly sets "joinCluster". A later object without the
     * key leaves the previous value in place.
     */
    private boolean mJoinCluster = false;

    /**
     * The marker is added to the map only after the options are built. So a URL icon that loads
     * quickly enough reaches loadIcon while mMarker is still null and is written into the options
     * instead.
     */
    public GoogleMapMarker(JSONObject markerJsonObj, IGoogleMapMaker mapMaker, String markerId) {
        iGoogleMapMaker = mapMaker;
        mId = markerId;

        MarkerOptions markerOptions = createMarkerOptions(markerJsonObj);
        mMarker = iGoogleMapMaker.getGoogleMapView().getGoogleMap().addMarker(markerOptions);

    }

    /**
     * Rebuilds full options from the JSON and copies each of them onto the live marker. A property
     * missing from the JSON therefore takes the MarkerOptions default rather than keeping its old
     * value. An icon given by URL is not ready at this point; it is applied to the marker later by
     * loadIcon once the download finishes.
     */
    public void updateMarkerOptions(JSONObject markerJsonObj) {
        MarkerOptions markerOptions = createMarkerOptions(markerJsonObj);
        mMarker.setPosition(markerOptions.getPosition());
        mMarker.setTitle(markerOptions.getTitle());
        mMarker.setZIndex(markerOptions.getZIndex());
        mMarker.setIcon(markerOptions.getIcon());
        mMarker.setRotation(markerOptions.getRotation());
        mMarker.setAlpha(markerOptions.getAlpha());
        mMarker.setAnchor(markerOptions.getAnchorU(), markerOptions.getAnchorV());
        mMarker.setSnippet(markerOptions.getSnippet());

        if (markerJsonObj.containsKey("joinCluster")) {
            mJoinCluster = markerJsonObj.getBooleanValue("joinCluster");
        }
    }


    /**
     * Every setter reads the same JSON and writes into a fresh MarkerOptions. The setters for
     * position, z-index, rotation and icon also touch the callout and label when they exist, so
     * the marker's companions follow the same update.
     */
    private MarkerOptions createMarkerOptions(JSONObject markerJsonObj) {
        MarkerOptions markerOptions = new MarkerOptions();
        setPosition(markerOptions, markerJsonObj);
        setTitle(markerOptions, markerJsonObj);
        setZIndex(markerOptions, markerJsonObj);
        setIconInfo(markerOptions, markerJsonObj);
        setRotate(markerOptions, markerJsonObj);
        setAlpha(markerOptions, markerJsonObj);
        setAnchor(markerOptions, markerJsonObj);
        setSnippet(markerOptions, markerJsonObj);

        if (markerJsonObj.containsKey("joinCluster")) {
            mJoinCluster = markerJsonObj.getBooleanValue("joinCluster");
        }

        currentMarkerOptions = markerOptions;

        return markerOptions;
    }

    /**
     * 设置坐标位置
     */
    private void setPosition(MarkerOptions markerOptions, JSONObject markerJsonObj) {
        // Latitude and longitude are read as boxed doubles and unboxed here. Unlike the other
        // setters this one has no containsKey guard, so both keys must be present. The callout and
        // label are moved to the same coordinate.
        double latitude = markerJsonObj.getDouble("latitude");
        double longitude = markerJsonObj.getDouble("longitude");
        LatLng latLngSrc = new LatLng(latitude, longitude);
        markerOptions.position(latLngSrc);

        if (mCallout != null) {
            mCallout.setPosition(latLngSrc);
        }

        if (mLabel != null) {
            mLabel.setPosition(latLngSrc);
        }
    }

    /**
     * 设置标题
     *
     * @param markerJsonObj
     */
    private void setTitle(MarkerOptions markerOptions, JSONObject markerJsonObj) {
        // Without a "title" key the options keep the MarkerOptions default title.
        if (markerJsonObj.containsKey("title")) {
            String title = markerJsonObj.getString("title");
            markerOptions.title(title);
        }

    }

    /**
     * The callout and label are placed one z-index level above the marker so they draw on top. For
     * example, zIndex 3 puts both at 4. This only happens when the key is present.
     */
    private void setZIndex(MarkerOptions markerOptions, JSONObject markerJsonObj) {
        if (markerJsonObj.containsKey("zIndex")) {
            float zIndex = markerJsonObj.getFloat("zIndex");
            markerOptions.zIndex(zIndex);
            if (mCallout != null) {
                mCallout.getInstance().setZIndex(zIndex + 1);
            }

            if (mLabel != null) {
                mLabel.getInstance().setZIndex(zIndex + 1);
            }
        }
    }

    /**
     * 设置icon
     *
     * @param markerJsonObj
     */
    private void setIconInfo(MarkerOptions markerOptions, JSONObject markerJsonObj) {
        // Width and height are scaled against the Weex instance viewport width to get pixels. The
        // zero check looks at the stored fields, so a 0 from an earlier update still applies when
        // this JSON has no size keys.
        WXSDKInstance instance = iGoogleMapMaker.getInstance();
        if (markerJsonObj.containsKey("width")) {
            mWidth = (int) WXViewUtils.getRealSubPxByWidth(UniUtils.getInt(markerJsonObj.get("width")), instance.getInstanceViewPortWidthWithFloat());
        }
        if (markerJsonObj.containsKey("height")) {
            mHeight = (int) WXViewUtils.getRealSubPxByWidth(UniUtils.getInt(markerJsonObj.get("height")), instance.getInstanceViewPortWidthWithFloat());
        }


        // A zero dimension draws an empty 1x1 ImageView as the icon and skips any iconPath
        // entirely.
        if (mHeight == 0 || mWidth == 0) {
            loadImageViewIcon(null, 1, 1, markerOptions);
            return;
        }


        if (markerJsonObj.containsKey("iconPath")) {
            String url = markerJsonObj.getString("iconPath");
            // The value "transparent" sets no icon on the options at all. Any other path goes
            // through the instance's URI rewrite with type "image" and is loaded asynchronously at
            // the stored size.
            if (!"transparent".equals(url)) {
                Uri rewriteUri = instance.rewriteUri(Uri.parse(url), "image");
                loadImageToIcon(rewriteUri, mWidth, mHeight, markerOptions, markerJsonObj);
            }
        } else {
            // With no iconPath the bundled marker drawable is decoded and drawn synchronously at
            // the stored width and height.
            Bitmap defBitmap = BitmapFactory.decodeResource(instance.getContext().getResources(), R.drawable.dcloud_map_marker_ic);
            loadImageViewIcon(defBitmap, mWidth, mHeight, markerOptions);
        }
    }

    /**
     * 设置旋转角度
     *
     * @param markerJsonObj
     */
    private void setRotate(MarkerOptions markerOptions, JSONObject markerJsonObj) {
        // The JSON angle is negated because Google Maps marker rotation runs clockwise in degrees.
        // For example, rotate 30 becomes rotation -30. The label and callout receive the same
        // negated angle.
        if (markerJsonObj.containsKey("rotate")) {
            float r = markerJsonObj.getFloat("rotate");
            markerOptions.rotation(-r);
            if (mLabel != null) {
                mLabel.setRotateAngle(-r);
            }
            if (mCallout != null) {
                mCallout.setRotateAngle(-r);
            }
        }
    }


    /**
     * 设置透明度
     *
     * @param markerJsonObj
     */
    private void setAlpha(MarkerOptions markerOptions, JSONObject markerJsonObj) {
        // Alpha is passed through unchanged. Without the key the options keep the MarkerOptions
        // default alpha.
        if (markerJsonObj.containsKey("alpha")) {
            markerOptions.alpha(markerJsonObj.getFloat("alpha"));
        }
    }

    /**
     * 设置锚点
     *
     * @param markerJsonObj
     */
    private void setAnchor(MarkerOptions markerOptions, JSONObject markerJsonObj) {
        // Both "x" and "y" are read from the nested anchor object as fractions of the icon size
        // and passed together, since MarkerOptions sets the anchor as a pair.
        if (markerJsonObj.containsKey("anchor")) {
            JSONObject anchorJson = markerJsonObj.getJSONObject("anchor");
            markerOptions.anchor(anchorJson.getFloat("x"), anchorJson.getFloat("y"));
        }
    }


    /**
     * 设置 aria-label
     *
     * @param markerJsonObj
     */
    private void setSnippet(MarkerOptions markerOptions, JSONObject markerJsonObj) {
        // The "aria-label" text is stored as the marker snippet.
        if (markerJsonObj.containsKey("aria-label")) {
            String ariaLabel = markerJsonObj.getString("aria-label");
            markerOptions.snippet(ariaLabel);
        }
    }

    /**
     * Places the bitmap, or nothing, in a FIT_XY ImageView sized width by height, then renders
     * that view to a new bitmap through BitmapUtils.fromView. The descriptor is made from the
     * rendered bitmap before either bitmap is recycled, so the recycle calls must stay after
     * fromBitmap. If rendering returns null, the icon is left unset and the source bitmap is not
     * recycled.
     */
    private void loadImageViewIcon(Bitmap bitmap, int width, int height, MarkerOptions markerOptions) {
        Context context = iGoogleMapMaker.getInstance().getContext();
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);

        LinearLayout.LayoutParams recParams = new LinearLayout.LayoutParams(width, height);
        iv.setLayoutParams(recParams);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        }

        final Bitmap iconBitmap = BitmapUtils.fromView(context, iv);
        if (iconBitmap == null) {
            return;
        }

        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(iconBitmap);
        if (markerOptions != null) {
            markerOptions.icon(bitmapDescriptor);
        }
        if (mCallout != null) {
            mCallout.update();
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
        iconBitmap.recycle();
    }

    /**
     * Loads the URL through Fresco at the requested size. A null bitmap or a failure leaves the
     * icon as it was, with no report to the caller.
     */
    private void loadImageToIcon(Uri uri, int width, int height, final MarkerOptions markerOptions, final JSONObject markerJsonObj) {
        FrescoLoadUtil.getInstance().loadImageBitmap(iGoogleMapMaker.getInstance().getContext(), uri.toString(), width, height, new BitmapLoadCallback<Bitmap>() {

            @Override
            public void onSuccess(String imageUrl, Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                loadIcon(bitmap, markerOptions, markerJsonObj);
            }

            @Override
            public void onFailure(String imageUrl, Throwable t) {

            }
        });
    }

    /**
     * Runs when the download completes. If the marker already exists, the icon goes straight onto
     * it; otherwise it goes into the options that are about to be added. The callout is refreshed
     * afterwards so it can adjust to the new icon.
     */
    private void loadIcon(Bitmap bitmap, MarkerOptions markerOptions, JSONObject markerJsonObj) {

        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        if (mMarker != null) {
            mMarker.setIcon(bitmapDescriptor);
        } else if (markerOptions != null) {
            markerOptions.icon(bitmapDescriptor);
        }

        if (mCallout != null && markerJsonObj != null) {
            mCallout.update();
        }
        bitmap.recycle();
    }

    /**
     * Must run after the constructor, because the z-index for new companions is read from the live
     * marker. An existing callout is updated only from the "callout" key; if that key is absent it
     * is destroyed, even when "customCallout" is present. A label is kept as it is when "label" is
     * absent.
     */
    public void initCalloutAndLabel(JSONObject markerJsonObj) {

        if (mCallout != null) {
            if (markerJsonObj.containsKey("callout")) {
                mCallout.update(markerJsonObj.getJSONObject("callout"));
            } else {
                mCallout.destroy();
                mCallout = null;
            }
        } else {
            mCallout = createMarkerCallout(markerJsonObj);
        }

        showAlwaysDisplayCallout();

        if (markerJsonObj.containsKey("label")) {

            if (mLabel != null) {
                mLabel.update(markerJsonObj.getJSONObject("label"));
            } else {
                mLabel = new MarkerLabel(this, markerJsonObj.getJSONObject("label"));
            }
            mLabel.getInstance().setZIndex(getRealMarker().getZIndex() + 1);

        }
    }

    /**
     * "customCallout" wins over "callout" when both are present. Without either key this returns
     * null and the marker has no callout.
     */
    private MarkerCallout createMarkerCallout(JSONObject markerJsonObj) {
        MarkerCallout callout = null;

        if (markerJsonObj.containsKey("customCallout")) {
            JSONObject calloutJson = markerJsonObj.getJSONObject("customCallout");
            callout = new MarkerCustomCallout(this, calloutJson);
            callout.getInstance().setZIndex(getRealMarker().getZIndex() + 1);
        } else if (markerJsonObj.containsKey("callout")) {
            JSONObject calloutJson = markerJsonObj.getJSONObject("callout");
            callout = new MarkerCallout(this, calloutJson);
            callout.getInstance().setZIndex(getRealMarker().getZIndex() + 1);
        }
        return callout;
    }

    /**
     * Callouts flagged as always displayed are made visible here. showCallout and hideCallout
     * ignore them, so they stay on screen regardless of marker taps.
     */
    public void showAlwaysDisplayCallout() {
        if (mCallout != null && mCallout.isAlwaysDisPlay()) {
            mCallout.setVisible(true);
        }
    }

    @Override
    public Marker getRealMarker() {
        return mMarker;
    }

    public GoogleMap getRealMap() {
        return iGoogleMapMaker.getGoogleMapView().getGoogleMap();
    }

    public WXSDKInstance getWXSDKInstance() {
        return iGoogleMapMaker.getInstance();
    }

    public IGoogleMapMaker getiGoogleMapMaker() {
        return iGoogleMapMaker;
    }

    public MarkerOptions getMarkerOptions() {
        return currentMarkerOptions;
    }


    public String getId() {
        return mId;
    }


    public void setCallout(MarkerCallout callout) {
        mCallout = callout;
    }

    public MarkerCallout getCallout() {
        return mCallout;
    }

    public MarkerLabel getLabel() {
        return mLabel;
    }

    public int getWidth() {
        return mWidth;
    }

    public boolean isJoinCluster() {
        return mJoinCluster;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * The move-along animator is cancelled before its listeners are removed. Its cancel and end
     * listeners therefore still run once and reset the cached path state. Then the marker and its
     * companions are removed from the map.
     */
    @Override
    public void destroy() {
        if (moveAlongAnimator != null) {
            moveAlongAnimator.cancel();
            moveAlongAnimator.removeAllUpdateListeners();
            moveAlongAnimator.removeAllListeners();
            moveAlongAnimator = null;
        }
        if (mMarker != null) {
            mMarker.remove();
            mMarker = null;
        }

        if (mCallout != null) {
            mCallout.destroy();
            mCallout = null;
        }

        if (mLabel != null) {
            mLabel.destroy();
            mLabel = null;
        }
    }


    /**
     * Visibility is read from the callout's own Marker. It is false when there is no callout.
     */
    public boolean isCalloutShown() {
        if (mCallout != null) {
            return mCallout.getInstance().isVisible();
        }
        return false;
    }

    /**
     * showCallout and hideCallout only act on callouts that are not always displayed.
     */
    public void showCallout() {
        if (mCallout != null && !mCallout.isAlwaysDisPlay()) {
            mCallout.setVisible(true);
        }
    }

    public void hideCallout() {
        if (mCallout != null && !mCallout.isAlwaysDisPlay()) {
            mCallout.setVisible(false);
        }
    }

    /**
     * The callback gets "success" right away, then "animationEnd" later from the main marker's
     * animation only, because the label and callout animations are given a null callback.
     * invokeAndKeepAlive keeps it usable for both calls. Duration defaults to 1000 ms when absent.
     */
    public void translateMarker(final JSONObject params, final JSCallback callback) {
        LatLng latLng = MapResourceUtils.createLatLng(params.getJSONObject("destination"));
        boolean moveWithRotate = params.containsKey("moveWithRotate") ? params.getBoolean("moveWithRotate") : false;
        //map 默认位移动画时间1000，单位毫秒
        long duration = params.containsKey("duration") ? UniUtils.getLong(params.get("duration")) : 1000;
        Marker marker = getRealMarker();

        if (params.containsKey("rotate")) {
            // The requested angle is negated for the same clockwise convention as setRotate. The
            // callout is animated to its current rotation, so in this branch it only moves and
            // does not turn.
            float r = -UniUtils.parseFloat(params.get("rotate"));
            rotateToTranslateAnimation(marker, r, duration, latLng, moveWithRotate, callback);
            if (mLabel != null) {
                Marker labelMarker = mLabel.getInstance();
                rotateToTranslateAnimation(labelMarker, r, duration, latLng, moveWithRotate, null);
            }

            if (mCallout != null) {
                Marker calloutMarker = mCallout.getInstance();
                rotateToTranslateAnimation(calloutMarker, calloutMarker.getRotation(), duration, latLng, moveWithRotate, null);
            }

        } else {
            translateAnimation(latLng, duration, marker, callback);
            if (mLabel != null) {
                Marker labelMarker = mLabel.getInstance();
                translateAnimation(latLng, duration, labelMarker, null);
            }

            if (mCallout != null) {
                Marker calloutMarker = mCallout.getInstance();
                translateAnimation(latLng, duration, calloutMarker, null);
            }
        }
        if (callback != null) {
            Map result = new HashMap();
            result.put("type", "success");
            callback.invokeAndKeepAlive(result);
        }


    }

    private void rotateToTranslateAnimation(final Marker marker, float r, final long duration, final LatLng toLatLng, boolean moveWithRotate,
                                            final JSCallback callback) {
        // With moveWithRotate set, rotation and movement run together over the full duration, both
        // linear, and the callback fires once at the combined end.
        if (moveWithRotate) {
            ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(marker, "rotation", marker.getRotation(), r);
            rotateAnim.setDuration(duration);
            rotateAnim.setInterpolator(new LinearInterpolator());

            ObjectAnimator positionAnimator = ObjectAnimator.ofObject(marker, "position", new TypeEvaluator<LatLng>() {
                @Override
                public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {

                    double lat = startValue.latitude + (endValue.latitude - startValue.latitude) * fraction;
                    double lng = startValue.longitude + (endValue.longitude - startValue.longitude) * fraction;
                    return new LatLng(lat, lng);
                }
            }, marker.getPosition(), toLatLng);
            positionAnimator.setDuration(duration);
            positionAnimator.setInterpolator(new LinearInterpolator());

            AnimatorSet animatorSet = new AnimatorSet();//组合动画
            animatorSet.playTogether(rotateAnim, positionAnimator); //设置动画
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (callback != null) {
                        Map result = new HashMap();
                        result.put("type", "animationEnd");
                        callback.invokeAndKeepAlive(result);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();

        } else {
            // Without moveWithRotate the duration is split 30/70. For example, 1000 ms gives a 300
            // ms rotation followed by a 700 ms translation, which starts only from the rotation's
            // end listener. The cast truncates, so 999 ms gives 299 and 700.
            long subDuration = (long) (duration * 0.3);
            long translateDuration = duration - subDuration;
            // 先旋转，旋转结束后再位移
            final ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(marker, "rotation", marker.getRotation(), r);
            rotateAnim.setDuration(subDuration);
            rotateAnim.setInterpolator(new LinearInterpolator());
            rotateAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    translateAnimation(toLatLng, translateDuration, marker, callback);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            rotateAnim.start();
        }
    }

    /**
     * The evaluator interpolates latitude and longitude linearly, so the marker moves along a
     * straight line in coordinate space rather than along a great circle. The animation starts
     * from wherever the marker is when this is called.
     */
    private void translateAnimation(LatLng toLatlng, long duration, Marker marker, final JSCallback callback) {

        ObjectAnimator positionAnimator = ObjectAnimator.ofObject(marker, "position", new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {

                double lat = startValue.latitude + (endValue.latitude - startValue.latitude) * fraction;
                double lng = startValue.longitude + (endValue.longitude - startValue.longitude) * fraction;
                return new LatLng(lat, lng);
            }
        }, marker.getPosition(), toLatlng);
        positionAnimator.setDuration(duration);
        positionAnimator.setInterpolator(new LinearInterpolator());

        positionAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    Map result = new HashMap();
                    result.put("type", "animationEnd");
                    callback.invokeAndKeepAlive(result);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        positionAnimator.start();
    }

    /**
     * Shared by moveAlongMarker and destroy. A running instance is cancelled before a new move
     * starts, so two path animations never drive the marker at once.
     */
    private ValueAnimator moveAlongAnimator;

    // 沿 path 指定的坐标点移动 marker
    public void moveAlongMarker(final JSONObject params, final JSCallback callback) {
        // Durations under 1000 ms, including a missing value read as 0, are raised to 1000. The
        // running animation is cancelled before the path is validated, so a call with a missing or
        // empty path still stops the current move.
        int duration = UniUtils.getInteger(params.get("duration"), 0);
        if (duration < 1000) {
            duration = 1000;
        }
        final Map result = new HashMap();
        if(moveAlongAnimator != null && moveAlongAnimator.isRunning()){
            moveAlongAnimator.cancel();
        }


        List<LatLng> movePoints = null;
        if (params.containsKey("path")) {
            final JSONArray points = params.getJSONArray("path");
            if (points == null) {
                movePoints = null;
            } else {
                movePoints = getMovePoints(points);
            }
        }
        if (movePoints == null || movePoints.size() == 0) {
            return;
        }
        // The marker's current position is put at the front, so the path starts where the marker
        // is. For example, a two-point path becomes three points and two segments.
        LatLng currentLatLng = getRealMarker().getPosition();
        movePoints.add(0, currentLatLng);
        final LatLng[] pathPoints = movePoints.toArray(new LatLng[0]);
        if (pathPoints == null || pathPoints.length == 0) {
            result.put("type", "fail");
            if (callback != null) {
                callback.invoke(result);
            }
            return;
        }
        moveAlongAnimator = ValueAnimator.ofFloat(0, 1);
        moveAlongAnimator.setDuration(duration);
        moveAlongAnimator.setInterpolator(new LinearInterpolator());
        moveAlongAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // Each frame maps the animated fraction to a distance along the screen-pixel path.
                // For example, 0.25 of a 400 px path is 100 px. That pixel point is converted back
                // to a LatLng with the current projection. Coordinates are truncated to whole
                // pixels before conversion.
                Float value = (Float) animation.getAnimatedValue();

                float[] coords = new float[2];
                float[] tan = new float[2];
                PathMeasure pathMeasure = getCurPathMeasure(pathPoints);
                if (pathMeasure == null) {
                    // 如果PathMeasure为空，终止动画
                    moveAlongAnimator.cancel();
                    result.put("type", "fail");
                    if (callback != null) {
                        callback.invoke(result);
                    }
                    return;
                }
                float pathLength = pathMeasure.getLength();
                boolean posTan = pathMeasure.getPosTan(value * pathLength, coords, tan);
                if (posTan) {
                    Point targetPoint = new Point((int) coords[0], (int) coords[1]);
                    LatLng targetLatlng = getRealMap().getProjection().fromScreenLocation(targetPoint);
                    getRealMarker().setPosition(targetLatlng);
                    // The heading comes from the path tangent in screen space, where y grows
                    // downward, and is shifted by 90. Moving right gives tan (1,0), 0 degrees and
                    // rotation 90; moving toward the top gives (0,-1), -90 and rotation 0. The
                    // label and callout are given the same position and rotation.
                    float tangentAngle = (float) Math.toDegrees(Math.atan2(tan[1], tan[0]));
                    getRealMarker().setRotation(90 + tangentAngle);
                    if (mLabel != null) {
                        mLabel.getInstance().setPosition(targetLatlng);
                        mLabel.getInstance().setRotation(90 + tangentAngle);
                    }
                    if (mCallout != null) {
                        mCallout.getInstance().setPosition(targetLatlng);
                        mCallout.getInstance().setRotation(90 + tangentAngle);
                    }
                }
            }
        });
        moveAlongAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The camera snapshot and cached PathMeasure are cleared on both end and cancel,
                // so the next animation captures a fresh zoom and center on its first frame.
                lazyPathMeasure = null;
                zoomAtAnimationStart = -1;
                centerAtAnimationStart = null;
                zoomChanged = false;
                if (callback != null) {
                    result.put("type", "success");
                    callback.invoke(result);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                lazyPathMeasure = null;
                zoomAtAnimationStart = -1;
                centerAtAnimationStart = null;
                zoomChanged = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        moveAlongAnimator.start();
    }

    /**
     * Entries that are not JSON objects are skipped. A missing latitude or longitude is read as 0
     * by getDoubleValue, not rejected.
     */
    private List<LatLng> getMovePoints(JSONArray points) {
        List<LatLng> movePoints = new ArrayList<LatLng>();
        if (points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                JSONObject coord = points.getJSONObject(i);
                if (coord != null) {
                    double lng = coord.getDoubleValue("longitude");
                    double lat = coord.getDoubleValue("latitude");
                    movePoints.add(new LatLng(lat, lng));
                }
            }
        }
        return movePoints;
    }

    /**
     * -1 marks that no camera snapshot has been taken for the current animation. The first
     * getCurPathMeasure call replaces it with the map zoom and stores the center beside it.
     */
    private float zoomAtAnimationStart = -1;
    private LatLng centerAtAnimationStart = null;

    /**
     * The path built from the camera at animation start is reused frame after frame. Once
     * zoomChanged becomes true it stays true until the animation ends, so from then on the path is
     * rebuilt every frame to follow the new projection.
     */
    private PathMeasure lazyPathMeasure;
    private boolean zoomChanged;

    /**
     * The path is built in screen pixels, so it is only valid for the camera it was built with.
     * The first frame builds it and takes the snapshot. Later frames compare zoom and center
     * against that snapshot and switch to rebuilding on the first difference.
     */
    private PathMeasure getCurPathMeasure(LatLng[] points) {
        boolean pathChanged = false;

        if (zoomAtAnimationStart == -1) {
            zoomAtAnimationStart = iGoogleMapMaker.getGoogleMapView().getZoom();
            centerAtAnimationStart = iGoogleMapMaker.getGoogleMapView().getCenterLatLng();
            pathChanged = true;
        } else if (!zoomChanged) {
            pathChanged = zoomAtAnimationStart != iGoogleMapMaker.getGoogleMapView().getZoom()
                    || !iGoogleMapMaker.getGoogleMapView().getCenterLatLng().equals(centerAtAnimationStart);
            zoomChanged = pathChanged;
        }


        if (!zoomChanged && !pathChanged) {
            return lazyPathMeasure;
        }


        Path path = createPath(points);

        if (path == null) {
            return null;
        }
        lazyPathMeasure = new PathMeasure(path, false);
        return lazyPathMeasure;
    }


    /**
     * The first point starts the Path and each later point adds a straight segment. Every LatLng
     * is converted with the projection that is current at the time of the call.
     */
    private Path createPath(LatLng[] points) {
        if (points == null || points.length == 0) {
            return null;
        }
        Path path = new Path();
        Point point0 = convertScreenPoint(points[0]);
        path.moveTo(point0.x, point0.y);
        for (int i = 1; i < points.length; i++) {
            Point pointI = convertScreenPoint(points[i]);
            path.lineTo(pointI.x, pointI.y);
        }
        return path;
    }

    /**
     * Uses the map's current projection, so the result changes whenever the camera zoom or
     * position changes.
     */
    private Point convertScreenPoint(LatLng target) {
        return getRealMap().getProjection().toScreenLocation(target);
    }


}
