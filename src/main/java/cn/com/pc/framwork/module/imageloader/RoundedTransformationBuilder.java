package cn.com.pc.framwork.module.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Builds the Picasso transformation that rounds the corners of a bitmap (or cuts it to a circle)
 * and draws a border around it.
 */
public class RoundedTransformationBuilder {

    private final float density;
    private float cornerRadius;
    private float borderWidth;
    private int borderColor = Color.BLACK;
    private boolean oval;

    public RoundedTransformationBuilder(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /** The border colour. */
    public RoundedTransformationBuilder borderColor(int borderColor) {
        this.borderColor = borderColor;
        return this;
    }

    /** The border width in pixels. */
    public RoundedTransformationBuilder borderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        return this;
    }

    /** The corner radius in dp. */
    public RoundedTransformationBuilder cornerRadiusDp(float cornerRadiusDp) {
        this.cornerRadius = cornerRadiusDp * density;
        return this;
    }

    /** Cut the bitmap to a circle, the largest one its centre holds. */
    public RoundedTransformationBuilder circle(boolean oval) {
        this.oval = oval;
        return this;
    }

    public Transformation build() {
        final float cornerRadius = this.cornerRadius;
        final float borderWidth = this.borderWidth;
        final int borderColor = this.borderColor;
        final boolean oval = this.oval;
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                int width = source.getWidth();
                int height = source.getHeight();
                if (oval) {
                    width = Math.min(width, height);
                    height = width;
                }
                Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);

                BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix matrix = new Matrix();
                matrix.setTranslate((width - source.getWidth()) / 2f, (height - source.getHeight()) / 2f);
                shader.setLocalMatrix(matrix);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(shader);

                RectF rect = new RectF(0, 0, width, height);
                drawShape(canvas, rect, paint);

                if (borderWidth > 0) {
                    Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    borderPaint.setStyle(Paint.Style.STROKE);
                    borderPaint.setStrokeWidth(borderWidth);
                    borderPaint.setColor(borderColor);
                    rect.inset(borderWidth / 2f, borderWidth / 2f);
                    drawShape(canvas, rect, borderPaint);
                }
                source.recycle();
                return output;
            }

            private void drawShape(Canvas canvas, RectF rect, Paint paint) {
                if (oval) {
                    canvas.drawOval(rect, paint);
                } else {
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                }
            }

            @Override
            public String key() {
                return "rounded(radius=" + cornerRadius + ", borderWidth=" + borderWidth
                        + ", borderColor=" + borderColor + ", oval=" + oval + ")";
            }
        };
    }
}
