/*
 * Draws Google Maps markers for points grouped by the maps-utils cluster manager. The constructor
 * builds every bitmap once: a base cluster pin tinted with markerColor and carrying a white disc,
 * and one composed marker per PointType. Because shouldRenderAsCluster returns true, even single
 * points go through onBeforeClusterRendered. That method draws the member count onto a copy of the
 * cluster pin or, for a single point, reuses the prebuilt marker for that point's type.
 */
package ru.taltavia.faktura.jur.platform_services.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import ru.taltavia.faktura.jur.rostfinance.R;

public class BankObjectsRenderer extends DefaultClusterRenderer<ClusterInputPoint> {
    /**
     * Shared template for count markers; onBeforeClusterRendered copies it and never draws on it
     * directly.
     */
    public Bitmap clusterBitmap;

    public ArrayMap<PointType, BitmapDescriptor> bitmaps;

    public Paint textPaint;

    public BankObjectsRenderer(Context context, GoogleMap map,
                               ClusterManager<ClusterInputPoint> clusterManager,
                               @ColorInt int markerColor,
                               @ColorInt int textColor) {

        super(context, map, clusterManager);

        Resources resources = context.getResources();
        Paint paint = new Paint();
        // SRC_IN keeps the pointer's shape but replaces its pixels with markerColor.
        paint.setColorFilter(new PorterDuffColorFilter(markerColor, PorterDuff.Mode.SRC_IN));

        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.WHITE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setLetterSpacing(-0.05f);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(resources.getDimension(R.dimen.text_size_12));

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bitmap is requested mutable; if the decoder ignores that, a mutable ARGB_8888 copy
        // is taken below.
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_map_pointer, options);
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        clusterBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas clusterBitmapCanvas = new Canvas(clusterBitmap);
        clusterBitmapCanvas.drawBitmap(bitmap, 0f, 0f, paint);
        // The white disc is where the count goes: for a 100×120 pin its center is (50, 48) with
        // radius 36.
        clusterBitmapCanvas.drawCircle(bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.4f, bitmap.getHeight() * 0.3f, circlePaint);

        bitmaps = new ArrayMap<>();
        for (PointType pointType : PointType.values()) {
            // Each type supplies a background pointer and an icon resource.
            int backgroundIcon = pointType.pointer;
            int icon = pointType.icon;
            Bitmap resultBitmap = null;
            Drawable backgroundDrawable = ContextCompat.getDrawable(context, backgroundIcon);
            Drawable iconDrawable = ContextCompat.getDrawable(context, icon);
            if (backgroundDrawable != null && iconDrawable != null) {
                resultBitmap = Bitmap.createBitmap(backgroundDrawable.getIntrinsicWidth(), backgroundDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas markerCanvas = new Canvas(resultBitmap);
                backgroundDrawable.setBounds(0, 0, markerCanvas.getWidth(), markerCanvas.getHeight());
                backgroundDrawable.draw(markerCanvas);
                // The icon is inset into the background: on a 100×100 background it spans x 15 to
                // 85 and y 10 to 80.
                iconDrawable.setBounds((int) (markerCanvas.getWidth() * 0.15f), (int) (markerCanvas.getHeight() * 0.1f), (int) (markerCanvas.getWidth() * 0.85f), (int) (markerCanvas.getHeight() * 0.8f));
                iconDrawable.draw(markerCanvas);
            }
            // A type whose drawables fail to load gets no entry, so lookups for it return null.
            if (resultBitmap != null) {
                bitmaps.put(pointType, BitmapDescriptorFactory.fromBitmap(resultBitmap));
            }
        }
    }

    @Override
    public boolean shouldRenderAsCluster(Cluster cluster) {
        // Always true, so every group, even one of a single point, is drawn through
        // onBeforeClusterRendered.
        return true;
    }

    @Override
    public void onBeforeClusterRendered(Cluster<ClusterInputPoint> cluster, MarkerOptions markerOptions) {
        int nDrawn = cluster.getSize();
        Bitmap clusterMarkerBitmap;
        BitmapDescriptor markerBitmap;
        if (nDrawn > 1) {
            // A fresh bitmap per cluster keeps the shared template unchanged.
            clusterMarkerBitmap = Bitmap.createBitmap(clusterBitmap.getWidth(), clusterBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas clusterCanvas = new Canvas(clusterMarkerBitmap);
            clusterCanvas.drawBitmap(clusterBitmap, 0f, 0f, null);
            // The text is centered horizontally with its baseline at half height; on a 120 px pin
            // the baseline is at 60 and the disc center at 48, so the digits sit over the disc.
            clusterCanvas.drawText(String.valueOf(nDrawn), clusterBitmap.getWidth() * 0.5f, clusterBitmap.getHeight() * 0.5f, textPaint);
            markerBitmap = BitmapDescriptorFactory.fromBitmap(clusterMarkerBitmap);
        } else {
            // ATM is only a default for an empty cluster; the loop takes the type of the first
            // item.
            PointType pointType = PointType.ATM;
            for (ClusterInputPoint item : cluster.getItems()) {
                pointType = item.type;
                break;
            }
            // A missing entry gives a null icon, which Google Maps shows as its default marker.
            markerBitmap = bitmaps.getOrDefault(pointType, null);
        }
        markerOptions.icon(markerBitmap);
    }
}
