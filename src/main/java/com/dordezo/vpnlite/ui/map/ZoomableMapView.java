/*
 * A map subclass that places a user-location marker, a single selected-server marker and their
 * popups, then draws a route between the two. Markers are positioned by projecting their
 * coordinates with the inherited projections and setting the view's X and Y. positionPopup offsets
 * each popup from its marker. All of these views go into the overlay through the redirected
 * addView. showServerRoute replaces any previous selection and draws a curve from the user
 * marker's centre to the server marker's centre, animated or static, and draws nothing while no
 * user marker exists. Projections use the map size at call time, so calls made before the first
 * measure put markers at the top-left corner.
 */
package com.dordezo.vpnlite.ui.map;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSLocationCoordinate2D;
import com.dordezo.vpnlite.model.Server;

public class ZoomableMapView extends MercatorMapView {
    private static final String TAG = ZoomableMapView.class.getSimpleName();

    private MarkerView userMarker;
    private MarkerView selectedMarker;
    private ServerPopupView userPopup;
    private ServerPopupView serverPopup;

    public void showUserLocation(KSLocationCoordinate2D coordinates) {
        // Each call builds a new marker and popup; the fields then refer to the newest pair, and
        // removeUserMarker removes only that pair.
        addUserMarker(coordinates);
        getPathOverlay().requestLayout();
        getPathOverlay().invalidate();
    }

    public void removeUserMarker() {
        removeView(userMarker);
        removeView(userPopup);
    }

    public void clearMapBitmap() {
        recycleBitmap();
    }

    public void onVpnStopped() {
        // Removes the selected server marker and its popup and clears the route, while the user
        // marker stays on the map.
        clearSelection();
        clearPathOverlay();
    }

    public void showServerRoute(Server server, boolean animated) {
        // A null server keeps the current selection and just draws the route to it again.
        if (server != null) {
            selectServerMarker(server);
        }
        if (selectedMarker != null) {
            if (animated) {
                animateRouteTo(selectedMarker);
            } else {
                drawRouteTo(selectedMarker);
            }
        }
    }

    public ZoomableMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new DimensionConverter(getContext());
    }

    public ZoomableMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new DimensionConverter(getContext());
    }

    public ZoomableMapView(Context context) {
        super(context);
        new DimensionConverter(getContext());
    }

    private void addUserMarker(KSLocationCoordinate2D coordinates) {
        float cx;
        float cy;
        if (coordinates != null) {
            // The coordinate constructor marks the marker as selected, so the user marker gets the
            // gradient fill; the branch for null coordinates builds a flat-coloured marker at the
            // projection of (0, 0), which is (469.4, 500) on a 1000 px map.
            userMarker = new MarkerView(getContext(), coordinates);
            cx = (float) longitudeToX(userMarker.getCoordinates().getLongitude());
            cy = (float) latitudeToY(userMarker.getCoordinates().getLatitude());
        } else {
            userMarker = new MarkerView(getContext());
            cx = (float) longitudeToX(0d);
            cy = (float) latitudeToY(0d);
        }
        // X and Y are the marker's top-left corner, so the route code adds half the marker size
        // back to find its centre.
        userMarker.setX(cx);
        userMarker.setY(cy);
        userMarker.setCountedCoordinateX(cx);
        userMarker.setCountedCoordinateY(cy);

        userPopup = new ServerPopupView(getContext());
        userPopup.setAnchorView(userMarker);
        // Positioning works before the views are attached, because the popup has already measured
        // itself and the marker's size is stored rather than measured.
        positionPopup(userPopup);

        addView(userMarker);
        addView(userPopup);
    }

    private void selectServerMarker(Server server) {
        clearSelection();
        clearPathOverlay();
        // Both values have to be non-zero; a server lying exactly on the equator or the prime
        // meridian gets no marker, selectedMarker stays null, and no route is drawn.
        if (server.getLongitude() != 0.0 && server.getLatitude() != 0.0) {
            selectedMarker = new MarkerView(getContext(), server);

            float cx = (float) longitudeToX(server.getLongitude());
            float cy = (float) latitudeToY(server.getLatitude());

            selectedMarker.setCountedCoordinateX(cx);
            selectedMarker.setCountedCoordinateY(cy);

            selectedMarker.setX(cx);
            selectedMarker.setY(cy);

            addView(selectedMarker);
            if (selectedMarker != null) {
                selectedMarker.setSelectedFlag(true);
                // Created as highlighted, so this popup shows the green icon.
                serverPopup = new ServerPopupView(getContext(), selectedMarker, true);
                serverPopup.setAnchorView(selectedMarker);
                positionPopup(serverPopup);
                addView(serverPopup);
            }
        }
    }

    private void clearPathOverlay() {
        getPathOverlay().clearPath();
        getPathOverlay().invalidate();
    }

    private void drawRouteTo(MarkerView marker) {
        if (userMarker != null) {
            // For example, a 12 px marker at (469.4, 500) has its centre at (475.4, 506).
            float startX = userMarker.getX() + userMarker.getViewWidth() / 2;
            float startY = userMarker.getY() + userMarker.getViewHeight() / 2;
            float endX = marker.getX() + marker.getViewWidth() / 2;
            float endY = marker.getY() + marker.getViewHeight() / 2;
            Path route = buildCurvedPath(startX, startY, endX, endY);
            getPathOverlay().setRoute(route, false);
        }
    }

    private void animateRouteTo(MarkerView marker) {
        if (userMarker != null) {
            float startX = userMarker.getX() + userMarker.getViewWidth() / 2;
            float startY = userMarker.getY() + userMarker.getViewHeight() / 2;
            float endX = marker.getX() + marker.getViewWidth() / 2;
            float endY = marker.getY() + marker.getViewHeight() / 2;
            Path route = buildCurvedPath(startX, startY, endX, endY);
            // Passing true starts the 2-second reveal, with any listener set through
            // setAnimationListener attached.
            getPathOverlay().setRoute(route, true);
        }
    }

    private void clearSelection() {
        if (selectedMarker != null) {
            selectedMarker.setSelectedFlag(false);
            // The marker and the popup are removed only when a popup exists; selectServerMarker
            // always sets the two together.
            if (serverPopup != null) {
                removeView(selectedMarker);
                removeView(serverPopup);
            }
            selectedMarker = null;
            serverPopup = null;
        }
    }

    private void positionPopup(ServerPopupView popup) {
        // Each getter measures the popup again; the offsets are relative to the anchor's top-left
        // corner, so popup X is marker X plus offsetX.
        float offsetX = popup.getOffsetX();
        float offsetY = popup.getOffsetY();
        float markerX = popup.getAnchorView().getX();
        float markerY = popup.getAnchorView().getY();

        popup.setX(markerX + offsetX);
        popup.setY(markerY + offsetY);
    }
}
