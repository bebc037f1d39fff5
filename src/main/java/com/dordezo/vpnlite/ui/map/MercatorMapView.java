/*
 * A map widget that stacks two full-size layers in a FrameLayout: a background layer that draws a
 * tinted world-map bitmap stretched over a square, and an overlay layer that holds marker and
 * popup views and draws a dashed route, optionally revealed by an animation. The square's side is
 * learned only after the first measure pass: initMap posts a task that copies the measured width
 * into mapWidth and mapHeight and relayouts, and both layers then report that size from onMeasure.
 * latitudeToY and longitudeToX project coordinates into the square, and buildCurvedPath makes the
 * curve the overlay draws. One-argument addView and removeView calls are redirected to the
 * overlay, so views added that way share the overlay's coordinates.
 */
package com.dordezo.vpnlite.ui.map;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.dordezo.vpnlite.R;

public class MercatorMapView extends FrameLayout {
    /**
     * Both layers are null until the one-time part of initMap runs in the constructor.
     */
    public PathOverlayView pathOverlay;
    public BackgroundView backgroundView;
    private Bitmap mapBitmap;
    private DimensionConverter dpConverter;
    /**
     * Zero until the posted task in initMap runs; projections made before then return 0 and the
     * layers measure as 0×0.
     */
    private int mapHeight;
    private int mapWidth;
    /**
     * Natural size of the decoded bitmap, used as the source rectangle so the whole image is
     * drawn.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Attached to each route animator when it is created, so setting it affects only animations
     * started afterwards.
     */
    private Animator.AnimatorListener animationListener;

    private Animator.AnimatorListener touchBlockingListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            setIsTouchBlocked(false);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            setIsTouchBlocked(false);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            setIsTouchBlocked(true);
        }
    };

    public MercatorMapView(Context context) {
        super(context);
        initMap(context);
    }

    public MercatorMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMap(context);
    }

    public MercatorMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMap(context);
    }

    /**
     * Only the one-argument overloads are redirected; initMap uses addView(view, params), which
     * FrameLayout handles, so the two layers themselves are added to this frame.
     */
    @Override
    public void addView(View view) {
        getPathOverlay().addView(view);
    }

    @Override
    public void removeView(View view) {
        // removeViewInLayout takes the child out of the overlay without requesting a new layout
        // pass by itself.
        getPathOverlay().removeViewInLayout(view);
    }

    public int getMapHeight() {
        return mapHeight;
    }

    public int getMapWidth() {
        return mapWidth;
    }

    /**
     * The overlay copies mapWidth into rootWidth on each of its measure passes, so this value
     * reflects the last measure.
     */
    public float getRealWidth() {
        return getPathOverlay().getRootWidth();
    }

    public float getRealHeight() {
        return getPathOverlay().getRootHeight();
    }

    /**
     * Screen y of this frame, whereas getXPosition and getYPosition report the background layer,
     * which sits inside the 16 dp margins.
     */
    public int getTopHeight() {
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        return location[1];
    }

    public int getXPosition() {
        int[] location = new int[2];
        getBackgroundView().getLocationOnScreen(location);
        return location[0];
    }

    public int getYPosition() {
        int[] location = new int[2];
        getBackgroundView().getLocationOnScreen(location);
        return location[1];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        if (mapBitmap == null) {
            mapBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map);
        }
    }

    /**
     * After this, drawMapBitmap sees isRecycled and draws nothing, and onRestoreInstanceState does
     * not reload because the field is still non-null.
     */
    public void recycleBitmap() {
        mapBitmap.recycle();
    }

    // Mercator projection of a latitude onto the square map
    public double latitudeToY(double latitude) {
        double latitudeRad = latitude * Math.PI / 180.0d;
        // At latitude 0 the tangent is 1 and the log is 0, so y is mapHeight/2; for example, with
        // a side of 1000 px, 45° gives mercN ≈ 0.881 and y ≈ 500 − 140.3 = 359.7. mapHeight / 2 is
        // integer division, and the result is cast to float, so float precision is kept.
        double mercN = Math.log(Math.tan(Math.PI / 4.0d + latitudeRad / 2.0d));
        double y = (mapHeight / 2) - (mapWidth * mercN / (2.0d * Math.PI));
        return (float) y;
    }

    // The map image is shifted horizontally, so longitudes are offset before scaling
    public double longitudeToX(double longitude) {
        double longDegToMapX = 169d;
        // Worked examples with mapWidth 1000: longitude 0 gives 169 × 2.778 ≈ 469.4, longitude
        // −169 gives 0, and longitude 180 gives ≈ 969.4; the division by 360.0 is in doubles, so
        // nothing is truncated.
        return (longitude + longDegToMapX) * (mapWidth / 360.0);
    }

    public void setAnimationListener(Animator.AnimatorListener animationListener) {
        this.animationListener = animationListener;
    }

    public BackgroundView getBackgroundView() {
        return backgroundView;
    }

    public PathOverlayView getPathOverlay() {
        return pathOverlay;
    }

    private void initMap(Context context) {
        // The map size is only known after the first measure pass, so initialize again then
        if (mapWidth == 0) {
            // If the measured width is still 0, this task posts itself again.
            MercatorMapView.this.post(() -> {
                // The height is set from the width rather than from the measured height, which
                // keeps the map square.
                mapWidth = getMeasuredWidth();
                mapHeight = mapWidth;
                // On this rerun, a non-zero width skips posting again and the existing
                // backgroundView returns early, so only the new size takes effect.
                initMap(context);
                // requestLayout makes both layers re-measure at the new square size, and
                // invalidate redraws the bitmap into the new destination rectangle.
                requestLayout();
                invalidate();
            });
        }
        // A rerun only takes the measured size: the views and the bitmap are made once.
        if (backgroundView != null) {
            return;
        }

        setOverScrollMode(OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
        dpConverter = new DimensionConverter(context);

        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display display = wm.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        // Decoded once here; its natural size becomes the source rectangle in drawMapBitmap.
        mapBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map);
        bitmapWidth = mapBitmap.getWidth();
        bitmapHeight = mapBitmap.getHeight();

        // Both layers share these params: match-parent with 16 dp start and end margins, centred
        // horizontally. Their own onMeasure then replaces the size with mapWidth × mapHeight.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.setMarginStart(dpConverter.dpToPx(16));
        layoutParams.setMarginEnd(dpConverter.dpToPx(16));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        backgroundView = new BackgroundView(context);
        backgroundView.setWillNotDraw(false);
        addView(backgroundView, layoutParams);

        // FrameLayout draws children in the order they were added, so the overlay, with its route
        // and markers, is painted over the map bitmap.
        pathOverlay = new PathOverlayView(context);
        addView(pathOverlay, layoutParams);
    }

    public void setIsTouchBlocked(boolean block) {
    }

    public class BackgroundView extends RelativeLayout {
        public BackgroundView(Context context) {
            super(context);
        }

        private void drawMapBitmap(Canvas canvas) {
            // SRC_IN replaces every pixel's colour with bluey_grey and keeps the bitmap's own
            // alpha, so only the land shapes show. An alpha of 50 out of 255 then draws them at
            // about 20% opacity.
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            paint.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.bluey_grey), PorterDuff.Mode.SRC_IN));
            paint.setAlpha(50);

            Rect src = new Rect(0, 0, bitmapWidth, bitmapHeight);
            // The whole bitmap is scaled into the square from the top-left, so a bitmap that is
            // not square gets stretched.
            Rect dest = new Rect(0, 0, mapWidth, mapHeight);
            if (!mapBitmap.isRecycled()) {
                canvas.drawBitmap(mapBitmap, src, dest, paint);
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            drawMapBitmap(canvas);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Fixed to the map square whatever the parent offers, which is 0×0 before the posted
            // size task has run.
            setMeasuredDimension(mapWidth,mapHeight);
        }
    }

    public class PathOverlayView extends RelativeLayout {
        /**
         * routePath is the full route; animatedPath is a reused buffer that holds the part
         * revealed so far; pathMeasure is set only by highlighted routes and is kept after that.
         */
        private Path routePath;
        private Path animatedPath = new Path();
        private PathMeasure pathMeasure;
        /**
         * Fraction of the route length revealed, from 0 to 1.
         */
        private float phase = 0;
        private Paint routePaint;
        private Paint highlightPaint;
        private boolean highlighted;
        private int rootWidth;
        private int rootHeight;

        public PathOverlayView(Context context) {
            super(context);
            initPaints();
            setWillNotDraw(false);
        }

        public int getRootWidth() {
            return rootWidth;
        }

        public int getRootHeight() {
            return rootHeight;
        }

        public void setRootWidth(int rootWidth) {
            this.rootWidth = rootWidth;
        }

        public void setRootHeight(int rootHeight) {
            this.rootHeight = rootHeight;
        }

        private void initPaints() {
            // Both paints are set up identically: azure, 5 px stroke, dashes of 10 on and 10 off.
            // The highlighted flag decides which one onDraw uses.
            routePaint = new Paint();
            routePaint.setColor(getResources().getColor(R.color.azure));
            routePaint.setStyle(Paint.Style.STROKE);
            DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10, 10}, 0);
            routePaint.setPathEffect(dashPathEffect);
            routePaint.setStrokeWidth(5);
            routePaint.setAntiAlias(true);

            highlightPaint = new Paint();
            highlightPaint.setColor(getResources().getColor(R.color.azure));
            highlightPaint.setStyle(Paint.Style.STROKE);
            dashPathEffect = new DashPathEffect(new float[]{10, 10}, 0);
            highlightPaint.setPathEffect(dashPathEffect);
            highlightPaint.setStrokeWidth(5);
            highlightPaint.setAntiAlias(true);
        }

        // Called by the ObjectAnimator through the "phase" property
        public void setPhase(float phase) {
            this.phase = phase;
            // Redrawing on each call lets the revealed segment grow frame by frame.
            invalidate();
        }

        public void clearPath() {
            // Only the path reference is dropped; onDraw then draws nothing. The caller has to
            // invalidate, as clearPathOverlay does.
            routePath = null;
        }

        /**
         * A non-highlighted route is only stored; it appears on the next redraw of the overlay.
         */
        public void setRoute(Path path, boolean highlighted) {
            this.highlighted = highlighted;
            routePath = path;
            if (highlighted) {
                pathMeasure = new PathMeasure(routePath, false);
                // ObjectAnimator finds setPhase by reflection from the name "phase", so renaming
                // that setter stops the reveal. The phase runs from 0 to 1 over 2000 ms.
                ObjectAnimator mapPathAnimator = ObjectAnimator.ofFloat(PathOverlayView.this, "phase", 0, 1);
                mapPathAnimator.setDuration(2000);
                if (animationListener != null) {
                    mapPathAnimator.addListener(animationListener);
                }
                mapPathAnimator.start();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (routePath != null) {
                if (pathMeasure != null) {
                    animatedPath.rewind();
                    // Copies the first phase × length of the route into the buffer; for example, a
                    // phase of 0.5 on an 800-unit curve copies the first 400 units, starting with
                    // a moveTo. rewind clears the buffer but keeps its storage.
                    pathMeasure.getSegment(0, phase * pathMeasure.getLength(), animatedPath, true);
                }

                if (highlighted) {
                    canvas.drawPath(animatedPath, highlightPaint);
                } else {
                    canvas.drawPath(routePath, routePaint);
                }
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Mirrors the map square on every measure, which is what getRealWidth and
            // getRealHeight return.
            rootWidth = mapWidth;
            rootHeight = mapHeight;
            setMeasuredDimension(rootWidth, rootHeight);
        }
    }

    // Cubic curve between two points, bent sideways once the points are far enough apart
    protected Path buildCurvedPath(float x1, float y1, float x2, float y2) {
        Path path = new Path();
        float dx = x2 - x1;
        float dy = y2 - y1;
        float d = (float) Math.sqrt(dx * dx + dy * dy);
        float normal1x = dx / d;
        float normal1y = dy / d;

        // Rotates the unit direction by −90° when the route heads right and +90° otherwise. Both a
        // rightward (1,0) and a leftward (−1,0) route give (0,−1), so horizontal routes bow toward
        // smaller y, upward on screen, in either direction.
        double angle = (normal1x > 0.f) ? -Math.PI / 2 : Math.PI / 2;
        double normal2x = normal1x * Math.cos(angle) - normal1y * Math.sin(angle);
        double normal2y = normal1x * Math.sin(angle) + normal1y * Math.cos(angle);
        // Before the offset, the control points lie on the straight line at 20% and 80% of the
        // distance.
        float c1x = x1 + 0.2f * d * normal1x;
        float c1y = y1 + 0.2f * d * normal1y;
        float c2x = x1 + 0.8f * d * normal1x;
        float c2y = y1 + 0.8f * d * normal1y;

        // The bend is 10% of the distance and applies only beyond 50 px; shorter routes stay
        // straight. For example, a route of 200 px heading right gets both control points moved 20
        // px up.
        double cd = d > 50.f ? 0.1f * d : 0;
        normal2x *= cd;
        normal2y *= cd;
        c1x += normal2x;
        c1y += normal2y;
        c2x += normal2x;
        c2y += normal2y;

        path.moveTo(x1, y1);
        path.cubicTo(c1x, c1y, c2x, c2y, x2, y2);

        return path;
    }
}
