/*
 * Forwards beauty, sticker and image-overlay requests to NativePreview for one handle, holding
 * them back while no handle exists. Before setHandle, addPaster and both addImageView overloads
 * store their path or Bitmap by viewID and return 0, and setBeautyLevel only records the level.
 * setHandle then replays a nonzero level and every stored sticker and image. setFace, switchEff
 * and the view transforms pass the current handle straight through, so they reach native with -1
 * if called before setHandle.
 */
package com.qu.preview;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * 这个类用来渲染预览画面   负责美颜  贴纸等
 */
public class QURender {

    /**
     * Sent by setBeautyStatus(true) when no level has been chosen.
     */
    private static final int DEFAUT_BEAUTY_LEVEL = 3;

    //为了解决用户先设置贴纸  后设置render的时候handle还没生成的问题
    private Map<Integer, String> delayInitResIds = new HashMap<>();

    /**
     * Values are String paths or Bitmaps; setHandle picks the native call by runtime type and
     * skips anything else.
     */
    private Map<Integer,  Object> delayInitIamgeIds = new HashMap<>();

    /**
     * -1 means no native preview yet; every deferring check compares against it.
     */
    private long handle = -1;
    /**
     * 用户设置的美颜等级
     */
    private int beautyLevel = 0;

    public void setHandle(long handle){
        this.handle = handle;
        //设置美颜
        if (beautyLevel != 0){
            setBeautyLevel(beautyLevel);
        }

        //延迟添加贴纸
        for (Map.Entry<Integer,  String> entry : delayInitResIds.entrySet()){
            NativePreview.addGifView(handle, entry.getKey(), entry.getValue());
        }

        for (Map.Entry<Integer,  Object> entry : delayInitIamgeIds.entrySet()){
            Object obj = entry.getValue();
            if(obj instanceof String) {
                NativePreview.addImgView(handle, entry.getKey(), (String) obj);
            }else if (obj instanceof Bitmap){
                NativePreview.addImgViewWithBm(handle, entry.getKey(), (Bitmap) obj);
            }
        }
    }

    /**
     * 设置美颜挡位
     *
     * @param level
     */
    public void setBeautyLevel(int level) {
        // The level is always stored; with a handle it is also sent straight to native.
        beautyLevel = level;
        if (handle != -1){
            NativePreview.toggleBeauty(handle, level);
        }
    }

    /**
     * 切换美颜状态
     *
     * @param state
     */
    public void setBeautyStatus(boolean state) {
        // Does nothing without a handle and never changes beautyLevel; true with level 0 sends 3,
        // with level 5 sends 5, and false sends 0.
        if (handle != -1){
            if(!state){
                NativePreview.toggleBeauty(handle,  0);
            }else {
                NativePreview.toggleBeauty(handle,  (beautyLevel == 0 ? DEFAUT_BEAUTY_LEVEL : beautyLevel));
            }
        }

    }

    /**
     * 获得美颜等级
     *
     * @return
     */
    public int getBeautyLevel(){
        return beautyLevel;
    }


    /**
     * 添加贴纸，handle未生成时延迟添加
     * @param viewID
     * @param path
     * @return
     */
    public int addPaster(int viewID, String path) {
        // Returns 0 while queued; once a handle exists the caller gets the native result instead.
        if (handle == -1){
            delayInitResIds.put(viewID, path);
            return 0;
        }
        return NativePreview.addGifView(handle, viewID,path);
    }

    public void deletePaster(int viewID) {
        // A view still queued is removed from the queue; native is called only with a handle.
        delayInitResIds.remove(viewID);
        if (handle != -1){
            NativePreview.deleteView(handle, viewID);
        }
    }

    /**
     * 传入人脸检测结果
     * @param facePts
     * @param facetrackvalue
     */
    public void setFace(float[] facePts, int facetrackvalue) {
        // facetrackvalue fills the native viewID argument.
        NativePreview.setFace(handle, facetrackvalue, facePts);
    }

    public int addImageView(String path, int viewID){
        if (handle == -1){
            delayInitIamgeIds.put(viewID, path);
            return 0;
        }

        return NativePreview.addImgView(handle, viewID, path);
    }

    /**
     * Same deferral as the path overload, but the Bitmap itself is held in the map until
     * setHandle.
     */
    public int addImageView(Bitmap path, int viewID){
        if (handle == -1){
            delayInitIamgeIds.put(viewID, path);
            return 0;
        }
        return NativePreview.addImgViewWithBm(handle, viewID, path);
    }

    public void deleteImage(int viewID) {
        // Unlike deletePaster, the native delete runs even when handle is still -1.
        delayInitIamgeIds.remove(viewID);
        NativePreview.deleteView(handle, viewID);
    }

    public int switchEff(String path) {
        return NativePreview.switchEff(handle, path);
    }

    public void setViewFlip(int viewID) {
        NativePreview.setViewFlip(handle, viewID);
    }

    public void setViewPosition(float tx, float ty, int viewID) {
        NativePreview.setViewPosition(handle,viewID,tx,ty);
    }

    public void setViewRotation(float degrees, int viewID) {
        NativePreview.setViewRotation(handle,viewID,degrees);
    }

    public void setViewSize(float ax, float ay, int viewID) {
        NativePreview.setViewSize(handle,viewID,ax,ay);
    }
}
