/*
 * Draws a float array as a smoothed line chart with evenly spaced points. Each value becomes a
 * point whose x steps evenly across the view and whose y scales against the range from minValue to
 * maxValue. Consecutive points are joined by cubic Bézier segments whose control points follow the
 * slope between neighbours. The curve is stroked, then closed down to the chart's bottom edge and
 * filled, and finally circles are drawn at every point. setData keeps the array and requests a
 * redraw, while setMaxValue only stores the bound, so call it before setData.
 */
package com.normerio.hdvideoplayer.allvideoplayer.smoothchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SmoothLineChartEquallySpaced extends View {
    /**
     * The array is kept, not copied, so changing its contents later alters the next draw.
     */
    private float[] data;
    private float maxValue;
    /**
     * No setter exists here, so this stays 0 and values are measured up from zero.
     */
    private float minValue;
    private final float padding;
    private final Paint paint;
    private final Path path;
    private final float pointSize;
    private final float strokeWidth;

    public SmoothLineChartEquallySpaced(Context context) {
        this(context, null, 0);
    }

    public SmoothLineChartEquallySpaced(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothLineChartEquallySpaced(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are given in dp and converted to pixels with the screen density; for example, 2 dp
        // at density 3 gives a 6 px stroke.
        float density = context.getResources().getDisplayMetrics().density;
        this.pointSize = 0.0f * density;
        this.strokeWidth = 2.0f * density;
        // The inset on every side equals the point size, which is 0 px here, so the chart spans
        // the whole view.
        this.padding = this.pointSize;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.path = new Path();
    }

    public void setData(float[] data) {
        this.data = data;
        invalidate();
    }

    /**
     * Does not call invalidate, so a new bound takes effect only on the next redraw.
     */
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Null or empty data draws nothing beyond the base view.
        if (this.data != null && this.data.length != 0) {
            int n = this.data.length;
            float chartHeight = getMeasuredHeight() - (this.padding * 2.0f);
            float chartWidth = getMeasuredWidth() - (this.padding * 2.0f);
            // With n values there are n - 1 gaps; for example, five values over 400 px land at x =
            // 0, 100, 200, 300 and 400. A single value falls back to 2, which puts that point at
            // the left inset.
            float divider = this.data.length > 1 ? this.data.length - 1 : 2;
            // A zero or negative range is replaced by 2, so the division below never divides by
            // zero.
            float range = this.maxValue - this.minValue > 0.0f ? this.maxValue - this.minValue : 2.0f;
            this.path.reset();
            float dx = 0.0f;
            float dy = 0.0f;
            List<PointF> points = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                // Canvas y grows downward, so values are subtracted from the bottom. With a height
                // of 200, a minValue of 0 and a range of 10, the value 5 maps to y = 100 and the
                // value 10 maps to y = 0.
                PointF point = new PointF(this.padding + ((i * chartWidth) / divider), this.padding + chartHeight - (((this.data[i] - this.minValue) * chartHeight) / range));
                points.add(point);
            }
            this.path.moveTo(points.get(0).x, points.get(0).y);
            int i = 1;
            while (true) {
                if (i < n) {
                    PointF point2 = points.get(i);
                    PointF prev = points.get(i - 1);
                    // The first control point continues the tangent left by the previous segment,
                    // so the joins stay smooth. On the first segment dx and dy are still 0, so the
                    // control point sits exactly on the first point.
                    float x1 = prev.x + dx;
                    float y1 = prev.y + dy;
                    // The last point has no successor, so it is used as its own next point and the
                    // tangent runs from the previous point.
                    PointF next = points.get(i + 1 < n ? i + 1 : i);
                    // The tangent is 35% of half the span between the neighbours; for example,
                    // neighbours 200 px apart give dx = 35.
                    dx = ((next.x - prev.x) / 2.0f) * 0.35f;
                    dy = ((next.y - prev.y) / 2.0f) * 0.35f;
                    this.path.cubicTo(x1, y1, point2.x - dx, point2.y - dy, point2.x, point2.y);
                    i++;
                } else {
                    this.paint.setColor(-16737844);
                    this.paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(this.path, this.paint);
                    if (n > 0) {
                        this.paint.setStyle(Paint.Style.FILL);
                        this.paint.setColor(268474828);
                        // Running the same path down to the bottom edge and back under the first
                        // point encloses the area below the curve.
                        this.path.lineTo(points.get(n - 1).x, this.padding + chartHeight);
                        this.path.lineTo(points.get(0).x, this.padding + chartHeight);
                        this.path.close();
                        canvas.drawPath(this.path, this.paint);
                    }
                    // Outer circles use the line colour, and the white circles drawn next are
                    // smaller by the stroke width, which leaves a ring.
                    this.paint.setColor(-16737844);
                    this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    for (PointF p : points) {
                        canvas.drawCircle(p.x, p.y, this.pointSize / 2.0f, this.paint);
                    }
                    this.paint.setStyle(Paint.Style.FILL);
                    this.paint.setColor(Color.WHITE);
                    for (PointF p2 : points) {
                        canvas.drawCircle(p2.x, p2.y, (this.pointSize - this.strokeWidth) / 2.0f, this.paint);
                    }
                    return;
                }
            }
        }
    }
}
