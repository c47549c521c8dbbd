package org.lasque.tusdk.core.seles.tusdk;

import android.annotation.TargetApi;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

import org.lasque.tusdk.core.seles.SelesContext;
import org.lasque.tusdk.core.seles.SelesContext.SelesInput;
import org.lasque.tusdk.core.seles.SelesFramebuffer;
import org.lasque.tusdk.core.seles.SelesGLProgram;
import org.lasque.tusdk.core.seles.filters.SelesFilter;
import org.lasque.tusdk.core.seles.output.SelesSurfaceTextureOutput;
import org.lasque.tusdk.core.seles.sources.SelesOutput;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.utils.ThreadHelper;
import org.lasque.tusdk.core.utils.image.ImageOrientation;

/**
 * 滤镜引擎
 */
public final class SelesFilterEngine extends SelesOutput
{
    private SelesSurfaceTextureOutput surfaceTextureOutput;
    /**
     * 滤镜包装器
     */
    protected FilterWrap mFilterWrap;

    private EGLContext eglContext;
    private final Queue<Runnable> drawTasks = new LinkedList<Runnable>();
    private final Queue<Runnable> drawEndTasks = new LinkedList<Runnable>();
    protected ImageOrientation mOutputRotation = ImageOrientation.Up;
    private FloatBuffer vertexBuffer, textureBuffer;

    private static final float vertexCoords[] = {
            -1.0f, -1.0f,   // 0 bottom left
            1.0f, -1.0f,   // 1 bottom right
            -1.0f, 1.0f,   // 2 top left
            1.0f, 1.0f,   // 3 top right
    };

    private static final float textureCoords[] = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    SelesGLProgram program;
    int positionAttribute;
    int textureCoordAttribute;
    int inputTextureUniform;
    private int inputTexture;
    private boolean needsFramebuffer;
    private boolean useSurfaceTexture;

    /**
     * SELES滤镜引擎
     */
    public SelesFilterEngine()
    {
        this(true);
    }

    /**
     * SELES滤镜引擎
     *
     * @param useSurfaceTexture 使用SurfaceTexture (视频采集)
     */
    public SelesFilterEngine(boolean useSurfaceTexture)
    {
        this.useSurfaceTexture = useSurfaceTexture;
    }

    /**
     * 创建新的输出缓冲区
     */
    private void prepareOutputFramebuffer()
    {
        if (needsFramebuffer)
        {
            if (mOutputFramebuffer != null) releaseOutputFramebuffer();
            if (!useSurfaceTexture)
            {
                SelesFramebuffer myOutputFramebuffer = new SelesFramebuffer(TuSdkSize.create(1), inputTexture);
                myOutputFramebuffer.disableReferenceCounting();
                mOutputFramebuffer = myOutputFramebuffer;
            } else
            {
                mOutputFramebuffer = SelesContext.sharedFramebufferCache().fetchFramebuffer(mInputTextureSize, false);
                mOutputFramebuffer.disableReferenceCounting();
            }
            needsFramebuffer = false;
        }
        mOutputFramebuffer.activateFramebuffer();
    }

    /**
     * 执行线程任务
     *
     * @param queue 带执行的任务队列
     */
    private static void drainQueue(Queue<Runnable> queue)
    {
        synchronized (queue)
        {
            while (!queue.isEmpty())
            {
                queue.poll().run();
            }
        }
    }

    /**
     * 释放输出缓冲区
     */
    private void releaseOutputFramebuffer()
    {
        if (mOutputFramebuffer != null)
        {
            mOutputFramebuffer.clearAllLocks();
            SelesContext.returnFramebufferToCache(mOutputFramebuffer, eglContext);
            mOutputFramebuffer = null;
        }
    }

    public final boolean isFilterChanging()
    {
        return filterChanging;
    }

    @Override
    public final void addTarget(SelesInput newTarget, int textureLocation)
    {
        super.addTarget(newTarget, textureLocation);
        if (newTarget != null)
        {
            newTarget.setInputRotation(mOutputRotation, textureLocation);
        }
    }

    @Override
    protected final void onDestroy()
    {
        releaseOutputFramebuffer();
    }

    @Override
    protected final boolean isOnDrawTasksEmpty()
    {
        synchronized (drawTasks)
        {
            return drawTasks.isEmpty();
        }
    }

    /**
     * 当创建渲染线程时调用
     */
    public final void onSurfaceCreated()
    {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext context = egl.eglGetCurrentContext();
        SelesContext.createEGLContext(context);
        needsFramebuffer = true;
        if (program == null && useSurfaceTexture)
        {
            vertexBuffer = SelesFilter.buildBuffer(vertexCoords);
            textureBuffer = SelesFilter.buildBuffer(textureCoords);
            runOnDraw(new Runnable()
            {
                @Override
                public void run()
                {
                    String vertexShaderString = "attribute vec4 position;" +
                            "attribute vec4 inputTextureCoordinate;" +
                            "" +
                            "varying vec2 textureCoordinate;" +
                            "" +
                            "void main()" +
                            "{" +
                            "    gl_Position = position;" +
                            "    textureCoordinate = inputTextureCoordinate.xy;" +
                            "}";
                    String fragmentShaderString = "#extension GL_OES_EGL_image_external : require\n" +
                            "varying highp vec2 textureCoordinate;" +
                            "" +
                            "uniform samplerExternalOES inputImageTexture;" +
                            "" +
                            "void main()" +
                            "{" +
                            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);" +
                            "}";
                    program = SelesContext.program(vertexShaderString, fragmentShaderString);
                    if (!program.isInitialized())
                    {
                        program.addAttribute("position");
                        program.addAttribute("inputTextureCoordinate");
                        if (!program.link())
                        {
                            TLog.i("Program link log: %s", program.getProgramLog());
                            TLog.i("Fragment shader compile log: %s", program.getFragmentShaderLog());
                            TLog.i("Vertex link log: %s", program.getVertexShaderLog());
                            program = null;
                            TLog.e("Filter shader link failed: %s", getClass());
                            return;
                        }
                    }
                    positionAttribute = program.attributeIndex("position");
                    textureCoordAttribute = program.attributeIndex("inputTextureCoordinate");
                    inputTextureUniform = program.uniformIndex("inputImageTexture");
                    SelesContext.setActiveShaderProgram(program);

                    GLES20.glEnableVertexAttribArray(positionAttribute);
                    GLES20.glEnableVertexAttribArray(textureCoordAttribute);
                }
            });
        }
        surfaceTextureOutput = new SelesSurfaceTextureOutput();
        if (mFilterWrap != null)
        {
            mFilterWrap.processImage();
        }
        else
        {
            mFilterWrap = FilterLocalPackage.shared().getFilterWrap(null);
        }
        addTarget(mFilterWrap.getFilter(), 0);
        mFilterWrap.getFilter().addTarget(surfaceTextureOutput);
    }

    /**
     * 当销毁渲染线程时调用
     */
    public final void onSurfaceDestroy()
    {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext context = egl.eglGetCurrentContext();
        SelesContext.destroyContext(context);
        removeAllTargets();
        if (mFilterWrap != null)
        {
            mFilterWrap.destroy();
            mFilterWrap = mFilterWrap.clone();
        }
        if (surfaceTextureOutput != null)
        {
            surfaceTextureOutput.destroy();
            surfaceTextureOutput = null;
        }
        if (program != null)
        {
            program.destory();
            program = null;
        }
        releaseOutputFramebuffer();
    }

    public final int processFrame(int texture, int width, int height)
    {
        // 输入尺寸
        mInputTextureSize = new TuSdkSize(width, height);
        this.inputTexture = texture;

        runPendingOnDrawTasks();
        if (useSurfaceTexture)
        {
            processVideoSampleBufferOES();
        }
        else
        {
            prepareOutputFramebuffer();
        }

        int size = mTargets.size();
        for (int i = 0; i < size; i++)
        {
            final SelesInput currentTarget = mTargets.get(i);
            if (currentTarget.isEnabled())
            {
                final int textureIndexOfTarget = mTargetTextureIndices.get(i);
                // 设置目标方向
                currentTarget.setInputRotation(mOutputRotation, textureIndexOfTarget);
                // 配置下一个滤镜输入
                if (currentTarget != getTargetToIgnoreForUpdates())
                {
                    currentTarget.setInputSize(mInputTextureSize, textureIndexOfTarget);
                    currentTarget.setCurrentlyReceivingMonochromeInput(currentTarget.wantsMonochromeInput());
                }
                currentTarget.setInputFramebuffer(mOutputFramebuffer, textureIndexOfTarget);
            }
        }

        size = mTargets.size();
        for (int i = 0; i < size; i++)
        {
            final SelesInput currentTarget = mTargets.get(i);
            if (currentTarget.isEnabled())
            {
                final int textureIndexOfTarget = mTargetTextureIndices.get(i);
                // 传递到下个滤镜
                if (currentTarget != getTargetToIgnoreForUpdates())
                {
                    currentTarget.newFrameReady(0, textureIndexOfTarget);
                }
            }
        }

        // 读取输出数据
        int input = surfaceTextureOutput.framebufferForOutput().getTexture();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return input;
    }

    /**
     * 处理视频采集
     */
    @TargetApi(15)
    protected final void processVideoSampleBufferOES()
    {
        SelesContext.setActiveShaderProgram(program);
        prepareOutputFramebuffer();
        GLES20.glClearColor(0, 0, 0, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // 输入坐标
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, inputTexture);
        GLES20.glUniform1i(inputTextureUniform, 2);

        GLES20.glEnableVertexAttribArray(positionAttribute);
        GLES20.glEnableVertexAttribArray(textureCoordAttribute);
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);

        // 绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0); // 解绑
    }

    @Override
    protected final void runOnDraw(Runnable r)
    {
        synchronized (drawTasks)
        {
            drawTasks.add(r);
        }
    }

    protected final void runOnDrawEnd(Runnable r)
    {
        synchronized (drawEndTasks)
        {
            drawEndTasks.add(r);
        }
    }

    protected final void runPendingOnDrawEndTasks()
    {
        drainQueue(drawEndTasks);
    }

    @Override
    protected final void runPendingOnDrawTasks()
    {
        drainQueue(drawTasks);
    }

    /** 切换滤镜组 */
    boolean filterChanging;

    /**
     * 切换滤镜
     *
     * @param code 指定的滤镜代码
     */
    public final void switchFilter(final String code)
    {
        if (code == null || isFilterChanging() || (mFilterWrap != null && mFilterWrap.equalsCode(code)))
        {
            return;
        }
        filterChanging = true;
        // 切换滤镜
        runOnDraw(new Runnable()
        {
            @Override
            public void run()
            {
                if (mFilterWrap != null)
                {
                    removeTarget(mFilterWrap.getFilter());
                }
                FilterWrap nFilterWrap = FilterLocalPackage.shared().getFilterWrap(code);
                addTarget(nFilterWrap.getFilter(), 0);
                nFilterWrap.processImage();

                nFilterWrap.getFilter().addTarget(surfaceTextureOutput);
                if (mFilterWrap != null)
                {
                    mFilterWrap.destroy();
                }
                mFilterWrap = nFilterWrap;
                ThreadHelper.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        filterChanging = false;
                    }
                });
            }
        });
    }
}
