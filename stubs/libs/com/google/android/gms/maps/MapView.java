// Stand-in for Google Maps' MapView: a plain view holding one in-memory GoogleMap, made in onCreate and handed to
// getMapAsync callers on the main thread. It draws the map's polylines, markers and open info window over a
// plain background (no tiles).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final SparseArray<Drawable> icons = new SparseArray<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GoogleMap map;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(this);
        }
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
    }

    /** Callbacks asked for before onCreate wait for it, as with the library. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Unlike the library, which requires getMapAsync to be called on the main thread, this
        // stub accepts a call from any thread; the callback still runs on the main thread.
        if (map == null) {
            waiting.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(OnMapReadyCallback callback) {
        mainHandler.post(() -> {
            if (!destroyed) {
                callback.onMapReady(map);
            }
        });
    }

    /** Nothing runs in the background of the in-memory map, so there is nothing to start. */
    public void onStart() {
    }

    /** Nothing runs in the background of the in-memory map, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing runs in the background of the in-memory map, so there is nothing to pause. */
    public void onPause() {
    }

    /** Nothing runs in the background of the in-memory map, so there is nothing to stop. */
    public void onStop() {
    }

    /** The in-memory map keeps no state beyond the activity's own. */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
        icons.clear();
    }

    public void onDestroy() {
        destroyed = true;
        waiting.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEDEAE2);
        if (map == null) {
            return;
        }
        Projection projection = map.getProjection();
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline line : map.getPolylines()) {
            Path path = new Path();
            List<LatLng> points = line.getPoints();
            for (int i = 0; i < points.size(); i++) {
                Point p = projection.toScreenLocation(points.get(i));
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            paint.setStrokeJoin(line.getJointType() == JointType.ROUND ? Paint.Join.ROUND
                    : line.getJointType() == JointType.BEVEL ? Paint.Join.BEVEL : Paint.Join.MITER);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        Marker open = null;
        for (Marker marker : map.getMarkers()) {
            if (!marker.isVisible()) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            int alpha = Math.round(marker.getAlpha() * 255);
            Drawable icon = icon(marker.getIcon());
            if (icon == null) {
                // A marker with no icon, or whose resource cannot be loaded, is drawn as a red
                // circle, not the library's default pin.
                paint.setColor(Color.RED);
                paint.setAlpha(alpha);
                canvas.drawCircle(p.x, p.y - 10 * density, 10 * density, paint);
            } else {
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : Math.round(24 * density);
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : w;
                icon.setBounds(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
                icon.setAlpha(alpha);
                icon.draw(canvas);
            }
            if (marker.isInfoWindowShown()) {
                open = marker;
            }
        }
        if (open != null) {
            drawInfoWindow(canvas, projection.toScreenLocation(open.getPosition()), open, density);
        }
    }

    private void drawInfoWindow(Canvas canvas, Point anchor, Marker marker, float density) {
        String[] lines = marker.getSnippet() == null ? new String[]{marker.getTitle()}
                : marker.getTitle() == null ? new String[]{marker.getSnippet()}
                : new String[]{marker.getTitle(), marker.getSnippet()};
        paint.setTextSize(14 * density);
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        float pad = 8 * density;
        float lineHeight = paint.getFontSpacing();
        float bottom = anchor.y - 40 * density;
        float top = bottom - lines.length * lineHeight - 2 * pad;
        float left = anchor.x - width / 2 - pad;
        paint.setColor(Color.WHITE);
        canvas.drawRect(left, top, left + width + 2 * pad, bottom, paint);
        paint.setColor(Color.BLACK);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], left + pad, top + pad + (i + 1) * lineHeight - paint.descent(), paint);
        }
    }

    private Drawable icon(BitmapDescriptor descriptor) {
        if (descriptor == null) {
            return null;
        }
        if (descriptor.getBitmap() != null) {
            return new BitmapDrawable(getResources(), descriptor.getBitmap());
        }
        Drawable icon = icons.get(descriptor.getResourceId());
        if (icon == null) {
            try {
                icon = getContext().getDrawable(descriptor.getResourceId()).mutate();
            } catch (RuntimeException unknownResource) {
                return null;
            }
            icons.put(descriptor.getResourceId(), icon);
        }
        return icon;
    }
}
