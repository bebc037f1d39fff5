/*
 * A round map marker that draws one filled circle whose size comes from a single diameter
 * dimension. It holds the geographic coordinate it stands for, an optional server, and the pixel
 * position the map computed for it. The fill is chosen once, when the paint is built during
 * construction: a diagonal gradient if the selected flag is already true at that point, otherwise
 * a flat colour. The map places it with setX/setY and reads its stored width and height to find
 * its centre.
 */
package com.dordezo.vpnlite.ui.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.RelativeLayout;

import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSLocationCoordinate2D;
import com.dordezo.vpnlite.R;
import com.dordezo.vpnlite.model.Server;

public class MarkerView extends RelativeLayout {
    private Paint paint;
    private KSLocationCoordinate2D coordinates;
    /**
     * Read only by initPaint during construction; the coordinate constructor sets it to true
     * before initSize runs, which is why that marker alone gets the gradient.
     */
    private boolean selected = false;
    private Server server;
    private float radius;
    private float viewWidth;
    private float viewHeight;
    /**
     * Projected map position stored by whoever places the marker; this class never reads countedX
     * or countedY itself.
     */
    private float countedX;
    private float countedY;

    public MarkerView(Context context, Server server) {
        super(context);
        this.server = server;
        this.coordinates = new KSLocationCoordinate2D(server.getLongitude(), server.getLatitude());
        // RelativeLayout is a ViewGroup, which skips onDraw by default; without this call the
        // circle would never be painted.
        setWillNotDraw(false);
        initSize();
    }

    /**
     * Leaves server and coordinates null and selected false, so getCoordinates returns null and
     * the marker gets the flat colour.
     */
    public MarkerView(Context context) {
        super(context);
        setWillNotDraw(false);
        initSize();
    }

    public MarkerView(Context context, KSLocationCoordinate2D coordinates) {
        super(context);
        this.server = null;
        // Has to come before initSize, because initPaint reads selected to choose the gradient.
        this.selected = true;
        this.coordinates = coordinates;
        setWillNotDraw(false);
        initSize();
    }

    /**
     * Width, height and radius all come from one diameter, so the circle exactly fills square
     * bounds; for example, a 12 px diameter gives a 12×12 view and a radius of 6.
     */
    private void initSize() {
        viewWidth = getResources().getDimension(R.dimen.server_circle_diameter);
        viewHeight = getResources().getDimension(R.dimen.server_circle_diameter);
        radius = getResources().getDimension(R.dimen.server_circle_diameter) / 2;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);

        if (selected) {
            // The gradient spans from the top-left corner to the bottom-right corner at the size
            // known now; later calls to setViewWidth or setViewHeight do not rebuild it.
            LinearGradient gradient = new LinearGradient(0, 0, viewWidth, viewHeight, getResources().getColor(R.color.vpn_button_gradient_start),
                    getResources().getColor(R.color.vpn_button_gradient_end), Shader.TileMode.MIRROR);
            paint.setShader(gradient);
        } else {
            paint.setColor(getResources().getColor(R.color.apple));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre follows the stored size, so changing viewWidth or viewHeight moves the
        // circle, while the radius stays fixed from construction.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's spec is ignored: after RelativeLayout measures its children, the size is
        // forced to the stored floats rounded to whole pixels.
        setMeasuredDimension(Math.round(viewWidth), Math.round(viewHeight));
    }

    public void setActive(boolean active) {
        invalidate();
    }

    public void setSelectedFlag(boolean selected) {
        invalidate();
    }

    public KSLocationCoordinate2D getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(KSLocationCoordinate2D coordinates) {
        this.coordinates = coordinates;
    }

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public float getCountedCoordinateX() {
        return countedX;
    }

    public void setCountedCoordinateX(float countedX) {
        this.countedX = countedX;
    }

    public float getCountedCoordinateY() {
        return countedY;
    }

    public void setCountedCoordinateY(float countedY) {
        this.countedY = countedY;
    }

    /**
     * Returns the stored size rather than the measured one, so it is valid before layout; the map
     * and popups use it to find the marker's centre.
     */
    public float getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(float viewHeight) {
        this.viewHeight = viewHeight;
    }

    public float getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(float viewWidth) {
        this.viewWidth = viewWidth;
    }
}
