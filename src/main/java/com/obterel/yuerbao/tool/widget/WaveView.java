/*
 * Draws a square or circle filled with water at an adjustable level. Two offset sine waves are
 * painted once into a bitmap, and that bitmap is then moved through a shader matrix. onSizeChanged
 * builds the bitmap and BitmapShader from the view size. onDraw scales and translates the shader
 * from the ratio fields, so the shift, level and amplitude setters only need to invalidate.
 * Nothing is painted while showWave is false.
 */
package com.obterel.yuerbao.tool.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View{
    /**
     * The two colors share the same RGB and differ only in alpha, so the back wave shows as a
     * lighter tint.
     */
    public static final int FRONT_WAVE_COLOR = Color.parseColor("#B3ff4965");
    public static final int BACK_WAVE_COLOR = Color.parseColor("#4Dff4965");
    public static final ShapeType DEFAULT_SHAPE_TYPE = ShapeType.SQUARE;

    /**
     * These defaults match the constants baked into the bitmap (amplitude 0.075 of height, level
     * 0.5, wavelength one width), so at the defaults onDraw applies an identity scale and no
     * translation.
     */
    private float amplitudeRatio = 0.075f;//波峰
    private float waveLengthRatio = 1.0f;//波长
    private float waterLevelRatio = 0.5f;//高度
    private float waveShiftRatio = 0f;//shift
    private int frontColor = FRONT_WAVE_COLOR;//前color
    private int backColor = BACK_WAVE_COLOR;//background color

    private ShapeType shapeType = DEFAULT_SHAPE_TYPE;

    private Matrix shaderMatrix;
    private Paint wavePaint;
    private Paint borderPaint;
    private BitmapShader waveShader;
    private double angularFrequency; //角频率
    private float amplitude;
    private float centerY;
    private boolean showWave;
    private float viewWidth;

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        shaderMatrix = new Matrix();
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
    }

    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    /**
     * Animating from 0 to 1 moves the wave one full bitmap width, and REPEAT tiling makes 1 look
     * the same as 0.
     */
    public void setWaveShiftRatio(float waveShiftRatio) {
        if (this.waveShiftRatio != waveShiftRatio) {
            this.waveShiftRatio = waveShiftRatio;
            invalidate();
        }
    }

    public float getWaterLevelRatio() {
        return waterLevelRatio;
    }

    /**
     * onDraw shifts the wave by (0.5 - ratio) * height, so 0.8 on a 200px view moves it up 60px.
     */
    public void setWaterLevelRatio(float waterLevelRatio) {
        if (this.waterLevelRatio != waterLevelRatio) {
            this.waterLevelRatio = waterLevelRatio;
            invalidate();
        }
    }

    public float getAmplitudeRatio() {
        return amplitudeRatio;
    }

    /**
     * onDraw turns this into a vertical scale of ratio / 0.075 around centerY, so 0.15 doubles the
     * wave height.
     */
    public void setAmplitudeRatio(float amplitudeRatio) {
        if (this.amplitudeRatio != amplitudeRatio) {
            this.amplitudeRatio = amplitudeRatio;
            invalidate();
        }
    }

    public float getWaveLengthRatio() {
        return waveLengthRatio;
    }

    public void setWaveLengthRatio(float waveLengthRatio) {
        // This setter does not invalidate; the new horizontal scale appears only on the next
        // redraw.
        this.waveLengthRatio = waveLengthRatio;
    }

    public void setShowWave(boolean showWave) {
        // This also skips invalidate; the flag is read only in onDraw.
        this.showWave = showWave;
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the first size change waveShader stays null, and onDraw paints nothing.
        createWaveShader();//在size改变的时候创建WaveShader
    }

    /**
     * 创建WaveShader
     */
    private void createWaveShader() {
        // A zero size would make createBitmap throw, so the previous shader is kept.
        if (getWidth() <= 0 || getHeight() <= 0){
            return;
        }
        // One full sine period spans the width. With width 400 the frequency is 2π/400, so x=100
        // gives sin = 1 and y = centerY + amplitude.
        angularFrequency = 2 * Math.PI / getWidth() ;//算出角频率
        // onDraw divides by these 0.075 and 0.5 baselines, so they must match the defaults of
        // amplitudeRatio and waterLevelRatio.
        amplitude = getHeight() * 0.075f;//算出波峰 ——》和ViewHeight高相关的
        centerY = getHeight() * 0.5f;//算出y轴的中线
        viewWidth = getWidth();

        //创建Bitmap,Canvas
        Bitmap waveBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas waveCanvas = new Canvas(waveBitmap);

        //创建Paint去画线
        Paint waveCanvasPaint = new Paint();
        waveCanvasPaint.setStrokeWidth(2);
        waveCanvasPaint.setAntiAlias(true);

        // count is width + 1 so that a line is drawn at x = width, where sin(2π) equals the value
        // at x = 0; this keeps the repeated tile seamless.
        final int count = getWidth() + 1;//算出要画的条数
        final int countY = getHeight() + 1;
        float[] waveY = new float[count];//保存了每一个竖线的高度——》y轴值

        waveCanvasPaint.setColor(frontColor);
        for (int i = 0; i < count; i++) {
            //每次需要x乘以角频率 —— sin函数
                float y = (float) (amplitude * Math.sin(angularFrequency * i) + centerY);
                // Each line runs from the curve down past the bottom edge, which fills the body
                // under the wave.
                waveCanvas.drawLine(i, y, i, countY, waveCanvasPaint);//画一竖线
                waveY[i] = y;//把y轴值存到数组中保存
        }


        //第二条波的颜色
        waveCanvasPaint.setColor(backColor);
        // A quarter-width offset shifts the back wave by a quarter period. With width 400, x=0
        // reads waveY[100], the crest. Because it is drawn second, its translucent lines blend
        // over the front wave.
        int hideWave = (int) (viewWidth / 4);
        //画第二波
        for (int i = 0; i < count; i++) {
            float y = waveY[(hideWave + i) % count];//错开四分之一宽度取y值
            waveCanvas.drawLine(i, y, i, countY, waveCanvasPaint);//画一竖线
        }

        //创建Shader，把画好线的bitmap放进去
        //TileMode填充规则，方式
        waveShader = new BitmapShader(waveBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);

        //设置给画笔
        wavePaint.setShader(waveShader);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The shader is cleared when hidden or not yet built and restored on a later visible draw.
        if (!showWave || waveShader == null) {
            wavePaint.setShader(null);
        } else {
            if (wavePaint.getShader() == null) {
                wavePaint.setShader(waveShader);
            }

            //shader matrix
            float verticalScale, horizontalScale;
            //水平
            horizontalScale = waveLengthRatio / 1.0f;
            verticalScale = amplitudeRatio / 0.075f;
            // Pivoting at (0, centerY) keeps the midline fixed while the amplitude scale changes.
            shaderMatrix.setScale(horizontalScale, verticalScale, 0, centerY);
            //移动
            float dx = waveShiftRatio * getWidth();
            float dy = (0.5f - waterLevelRatio) * getHeight();
            shaderMatrix.postTranslate(dx, dy);
            waveShader.setLocalMatrix(shaderMatrix);
            //算出stroke的宽度
            float borderWidth = borderPaint == null ? 0 : borderPaint.getStrokeWidth();

            switch (shapeType) {
                //圆形就画圆形
                case CIRCLE:
                    if (borderWidth > 0) {
                        //外框
                        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (getWidth() - borderWidth) / 2f - 1f, borderPaint);
                    }
                    // The radius comes from width alone, so on a non-square view the circle is
                    // centered but its size ignores height.
                    float radius = getWidth() / 2f - borderWidth;
                    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, wavePaint);
                    break;
                case SQUARE:
                    if (borderWidth > 0) {
                        canvas.drawRect(
                                borderWidth / 2f,
                                borderWidth / 2f,
                                getWidth() - borderWidth / 2f - 0.5f,
                                getHeight() - borderWidth / 2f - 0.5f,
                                borderPaint);
                    }
                    // The wave is inset by the full border width, so it sits inside the border
                    // stroke drawn above.
                    canvas.drawRect(
                            borderWidth,
                            borderWidth,
                            getWidth() - borderWidth,
                            getHeight() - borderWidth,
                            wavePaint);
                    break;
            }

        }



    }

    public enum ShapeType {
        CIRCLE, SQUARE
    }
}
