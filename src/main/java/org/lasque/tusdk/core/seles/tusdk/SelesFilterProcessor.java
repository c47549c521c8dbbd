package org.lasque.tusdk.core.seles.tusdk;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import java.nio.IntBuffer;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGLContext;

import org.lasque.tusdk.core.secret.TuSdkNativeLibrary;
import org.lasque.tusdk.core.seles.SelesContext;
import org.lasque.tusdk.core.seles.SelesContext.SelesInput;
import org.lasque.tusdk.core.seles.SelesFramebuffer;
import org.lasque.tusdk.core.seles.SelesPixelBuffer;
import org.lasque.tusdk.core.seles.sources.SelesOutput;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.utils.ThreadHelper;
import org.lasque.tusdk.core.utils.image.ImageOrientation;

public final class SelesFilterProcessor extends SelesOutput
{

    /**
     * 滤镜包装器
     */
    protected FilterWrap mFilterWrap;

    private EGLContext eglContext;
    protected ImageOrientation mOutputRotation = ImageOrientation.Up;
    private HandlerThread handlerThread;
    private Handler handler;
    private SelesFramebuffer framebuffer;
    SelesPixelBuffer pixelBuffer;
    TuSdkSize size;
    private IntBuffer outputBuffer;
    private boolean needsFramebuffer = true;

    private void releaseFramebuffer()
    {
        if (framebuffer != null)
        {
            framebuffer.clearAllLocks();
            SelesContext.returnFramebufferToCache(framebuffer, eglContext);
            framebuffer = null;
        }
    }

    private void post(Runnable runnable)
    {
        handler.post(runnable);
    }

    public final void init(TuSdkSize size)
    {
        if (size == null || !size.isSize() || outputBuffer != null) return;
        this.size = size;
        outputBuffer = IntBuffer.allocate(this.size.width * this.size.height);
        handlerThread = new HandlerThread("org.lasque.selesFilterProcessor");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        post(new Runnable()
        {
            @Override
            public void run()
            {
                // 生成输出缓冲
                pixelBuffer = SelesPixelBuffer.create(SelesFilterProcessor.this.size);
            }
        });
        mFilterWrap = FilterLocalPackage.shared().getFilterWrap(null);
        addTarget(mFilterWrap.getFilter(), 0);
    }

    /**
     * 滤镜切换中状态
     */
    public final boolean isFilterChanging()
    {
        return filterChanging;
    }


    @Override
    protected final void onDestroy()
    {
        releaseFramebuffer();
        size = null;
        if (outputBuffer != null)
        {
            outputBuffer.clear();
            outputBuffer = null;
        }
        if (handlerThread != null)
        {
            handlerThread.quit();
            handler = null;
        }
        if (pixelBuffer != null)
        {
            pixelBuffer.destroy();
            pixelBuffer = null;
        }
        if (mFilterWrap != null)
        {
            mFilterWrap.destroy();
            mFilterWrap = null;
        }
    }

    public final void processData(final byte[] data)
    {
        final Semaphore semaphore = new Semaphore(0);
        post(new Runnable()
        {
            @Override
            public void run()
            {
                TuSdkNativeLibrary.YUVtoRBGA(data, size.width, size.height, outputBuffer.array());

                if (needsFramebuffer)
                {
                    if (framebuffer != null)
                    {
                        releaseFramebuffer();
                    }
                    SelesFramebuffer myOutputFramebuffer = new SelesFramebuffer(size);
                    myOutputFramebuffer.disableReferenceCounting();
                    framebuffer = myOutputFramebuffer;
                    needsFramebuffer = false;
                }
                framebuffer.activateFramebuffer();
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, framebuffer.getTexture());
                GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, size.width, size.height, GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE, outputBuffer);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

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
                            currentTarget.setInputSize(SelesFilterProcessor.this.size, textureIndexOfTarget);
                            currentTarget.setCurrentlyReceivingMonochromeInput(currentTarget.wantsMonochromeInput());
                        }
                        currentTarget.setInputFramebuffer(framebuffer, textureIndexOfTarget);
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
                IntBuffer intBuffer = pixelBuffer.getImageBuffer();
                TuSdkNativeLibrary.RGBAtoYUV(data, SelesFilterProcessor.this.size.width,
                        SelesFilterProcessor.this.size.height, intBuffer.array());
                semaphore.release();
            }
        });

        try
        {
            semaphore.acquire();
        }
        catch (InterruptedException e)
        {
            TLog.e(e, "processData");
            semaphore.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
    }

    @Override
    protected final void runOnDraw(Runnable r)
    {
        post(r);
    }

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
        post(new Runnable()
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


    /** 切换滤镜组 */
    boolean filterChanging;
}
