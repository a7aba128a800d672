// Stand-in for com.github.PhilJay:MPAndroidChart, which no registry serves: a View that draws its
// PieData's slices in proportion to their values (clockwise from the top, negative values get no
// slice) around a hole holding the centre text, and reports the slice a tap lands on to its
// OnChartValueSelectedListener. The entry-label settings are kept only.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class PieChart extends View {

    private static final float ANGULO_INICIAL = 270f;
    private static final float RAIO_BURACO = 0.5f;

    private final Description description = new Description();
    /**
     * The Description and Legend are returned for their settings but never drawn, while
     * MPAndroidChart draws both.
     */
    private final Legend legend = new Legend();
    private final Paint paintFatia = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintBuraco = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintTexto = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private PieData data;
    private OnChartValueSelectedListener listener;
    private boolean highlightPerTapEnabled = true;
    private CharSequence centerText = "";
    private float entryLabelTextSize;
    private int entryLabelColor;
    private float fase = 1f;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintBuraco.setColor(Color.WHITE);
        paintTexto.setColor(Color.BLACK);
        paintTexto.setTextAlign(Paint.Align.CENTER);
        setCenterTextSize(12f);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
        invalidate();
    }

    public void setCenterTextSize(float sizeDp) {
        paintTexto.setTextSize(sizeDp * getResources().getDisplayMetrics().density);
    }

    public void setEntryLabelTextSize(float size) {
        this.entryLabelTextSize = size;
    }

    public void setEntryLabelColor(int color) {
        this.entryLabelColor = color;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    /** Grows the slices from nothing to their full angles over the given time. */
    public void animateY(int durationMillis, Easing easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float raio = raio();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - raio, cy - raio, cx + raio, cy + raio);

        float total = total();
        if (total > 0f) {
            PieDataSet dataSet = data.getDataSet();
            List<PieEntry> entries = dataSet.getEntries();
            float angulo = ANGULO_INICIAL;
            for (int i = 0; i < entries.size(); i++) {
                float varredura = Math.max(0f, entries.get(i).getY()) / total * 360f * fase;
                paintFatia.setColor(dataSet.getColor(i));
                canvas.drawArc(oval, angulo, varredura, true, paintFatia);
                angulo += varredura;
            }
        }

        // Only the hole is drawn; MPAndroidChart also draws a translucent circle around it by
        // default.
        canvas.drawCircle(cx, cy, raio * RAIO_BURACO, paintBuraco);
        float baseTexto = cy - (paintTexto.descent() + paintTexto.ascent()) / 2f;
        canvas.drawText(centerText.toString(), cx, baseTexto, paintTexto);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!highlightPerTapEnabled || listener == null || data == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int indice = indiceFatia(event.getX(), event.getY());
            if (indice >= 0) {
                PieEntry entry = data.getDataSet().getEntries().get(indice);
                // Each tap selects its slice, even the one already selected. MPAndroidChart clears
                // a slice that is tapped twice and reports onNothingSelected.
                listener.onValueSelected(entry, new Highlight(indice, entry.getY()));
            } else {
                listener.onNothingSelected();
            }
            performClick();
        }
        return true;
    }

    /** Index of the entry whose slice holds the point, or -1 outside the ring. */
    private int indiceFatia(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        double distancia = Math.sqrt(dx * dx + dy * dy);
        float raio = raio();
        float total = total();
        if (total <= 0f || distancia > raio || distancia < raio * RAIO_BURACO) {
            return -1;
        }
        double angulo = Math.toDegrees(Math.atan2(dy, dx)) - ANGULO_INICIAL;
        angulo = ((angulo % 360d) + 360d) % 360d;

        List<PieEntry> entries = data.getDataSet().getEntries();
        float fim = 0f;
        for (int i = 0; i < entries.size(); i++) {
            float varredura = Math.max(0f, entries.get(i).getY()) / total * 360f;
            fim += varredura;
            if (varredura > 0f && angulo < fim) {
                return i;
            }
        }
        return -1;
    }

    private float raio() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float total() {
        float total = 0f;
        if (data != null) {
            for (PieEntry entry : data.getDataSet().getEntries()) {
                total += Math.max(0f, entry.getY());
            }
        }
        return total;
    }
}
