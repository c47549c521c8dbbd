/*
 * Shows a camera preview in a GLSurfaceView and draws it through native code. The constructor
 * installs the inner renderer with a GLES 2 context in render-when-dirty mode. When the GL surface
 * is created and a CameraProxy has been set, the renderer makes an external texture wrapped in a
 * SurfaceTexture. It then creates the native preview handle, sized from the expected width and the
 * view's aspect, notifies the ready listener and opens the camera on the UI thread. Each new
 * camera frame requests a render, which latches the frame and hands the texture and timestamp to
 * native drawing. setCameraProxy must therefore precede surface creation, or no texture or handle
 * is made.
 */
package com.qu.preview;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;

import com.duanqu.common.logger.Logger;
import com.qu.preview.callback.OnNativeReady;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class  CamView  {
    public static final String TAG = "CamView";
    CamRender    render = null;
    /**
     * Stays -1 until onSurfaceCreated creates the native preview, so getHandle returns -1 before
     * then.
     */
    long         handle = -1;
    private CameraProxy cameraProxy = null;
    private SurfaceTexture surfaceTexture = null;
    private OnNativeReady nativeReadyListener;
    private int expectedVideoWidth;
    private int expectedVideoHeight;
    private int outputWidth;

    private int outputHeight;

    private GLSurfaceView glSurfaceView;


    /**
     * Runs its Renderer callbacks on the GL thread; onFrameAvailable may arrive on another thread
     * and only asks for a redraw.
     */
    class CamRender implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {

        private int txtID       = -1;
        /**
         * Filled from the SurfaceTexture only on frames where cameraProxy.dirtyFreshCount is
         * positive.
         */
        private float[] surfaceTextureMatrix = new float[16];
        private int cameraId;
        private int previewWidth;
        private int previewHeight;


        public CamRender(){

                                                }

        public void setDefaultCameraId(int cameraId){
            this.cameraId = cameraId;
        }

        public void setPreviewSize(int width, int height){
            this.previewWidth = width;
            this.previewHeight = height;
        }

        @Override
        public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
            if(null != cameraProxy) {
                createTextureObject();
                outputWidth = expectedVideoWidth;
                // Height follows the view's aspect at the expected width, truncated by the cast:
                // width 720 on a 1080x1920 view gives 720 * 1.7777778 = 1280.
                outputHeight =(int) (((float) outputWidth)*  ((float)glSurfaceView.getHeight()/(float)glSurfaceView.getWidth()));

                // Keeps the output height even by bumping an odd result up by one, e.g. 1281
                // becomes 1282.
                if(outputHeight%2!=0){
                    outputHeight++;
                }

                Logger.getDefaultLogger().d("outputwidth..."+outputWidth+"  outputheight..."+outputHeight);
                // The handle must exist and onCreate must have run before onChange, setPrvWindow
                // and draw use it.
                handle = NativePreview.init(outputWidth, outputHeight, Build.VERSION.SDK_INT);
                NativePreview.onCreate(handle);
                // Fires after the handle is set, so the listener can read getHandle and pass it
                // on.
                if (nativeReadyListener != null) {
                    nativeReadyListener.onNativeReady();
                }
                // Width over height, the inverse of the factor used for outputHeight above.
                float screenRatio = (float) glSurfaceView.getWidth() / (float) glSurfaceView.getHeight();
                cameraProxy.setAspect(screenRatio);
                cameraProxy.setSurfaceTexture(surfaceTexture);
                // Posting runs openCam on the UI thread after this GL callback returns, with the
                // output size just computed and the camera id set earlier.
                glSurfaceView.post(new Runnable() {
                    @Override
                    public void run() {
                        cameraProxy.openCam(outputWidth, outputHeight,cameraId);
                    }
                });
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl10, int surface_width, int surface_height) {
            Logger.getDefaultLogger().d("window size: " + surface_width + " X " + surface_height);
            // If no CameraProxy was set at creation, handle is still -1 here.
            NativePreview.onChange(handle, surface_width, surface_height);
        }

        @Override
        public void onDrawFrame(GL10 gl10) {
            // Null until createTextureObject has run, which needs a CameraProxy at surface
            // creation.
            if (surfaceTexture == null) {
                return;
            }
            // Latches the newest camera frame into txtID; this must happen on the GL thread with
            // the context current.
            surfaceTexture.updateTexImage();

            // getTimestamp is in nanoseconds, so dividing by 1000 gives microseconds, which draw
            // receives.
            long stampNs = surfaceTexture.getTimestamp()/1000;
            // Each positive count re-sends matrix and aspect once and drops by one, so a count of
            // 3 refreshes the window on the next three drawn frames.
            if(cameraProxy.dirtyFreshCount>0){
                cameraProxy.dirtyFreshCount--;
                surfaceTexture.getTransformMatrix(surfaceTextureMatrix);
                float aspect= cameraProxy.getAspect();
                NativePreview.setPrvWindow(handle, aspect, 0.5f, surfaceTextureMatrix);
            }
            NativePreview.draw(handle, txtID, stampNs);

            //unbind the external texture
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        }

        public void finish() {
            cameraProxy.closeCam();
        }

        /**
         * Makes one external OES texture with nearest minify, linear magnify and edge clamping,
         * then wraps it in a SurfaceTexture that reports new frames to this renderer.
         */
        private void createTextureObject() {
            int[] mTex=new int[1];
            GLES20.glGenTextures(1, mTex, 0);
            txtID = mTex[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, txtID);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_MIN_FILTER, (float) GL10.GL_NEAREST);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_MAG_FILTER, (float) GL10.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            surfaceTexture = new SurfaceTexture(txtID);
            surfaceTexture.setOnFrameAvailableListener(this);
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // Needed because the view renders only on request; each camera frame triggers one
            // onDrawFrame.
            glSurfaceView.requestRender();
        }

    }

    /**
     * init runs here, so the renderer exists from construction and the setters that forward to it
     * work at once.
     */
    public CamView(GLSurfaceView glSfv, int expectedVideoWidth, int expectedVideoHeigt) {
        glSurfaceView = glSfv;
        glSfv.setLongClickable(true);
        this.expectedVideoHeight = expectedVideoHeigt;
        this.expectedVideoWidth = expectedVideoWidth;
        init();
    }

    public void setOnNativeReadyListener(OnNativeReady nativeReadyListener) {
        this.nativeReadyListener = nativeReadyListener;
    }

    public void setCameraProxy(CameraProxy cameraProxy) {
        this.cameraProxy = cameraProxy;
    }

    /**
     * The id is read only when the posted openCam runs, so set it before the GL surface is
     * created.
     */
    public void setDefaultCameraId(int cameraId){
        render.setDefaultCameraId(cameraId);
    }

    public void setPreviewSize(int width, int height){
        render.setPreviewSize(width, height);
    }

    public long getHandle() {
        return handle;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    private void init() {
        // GLSurfaceView requires the client version to be set before setRenderer.
        glSurfaceView.setEGLContextClientVersion(2);
        render = new CamRender();
        glSurfaceView.setRenderer(render);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Returns 0 until onSurfaceCreated has computed the output size.
     */
    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    /**
     * Leaves the handle field unchanged after releasing the native preview.
     */
    public void release() {
        NativePreview.release(handle);
    }

}
