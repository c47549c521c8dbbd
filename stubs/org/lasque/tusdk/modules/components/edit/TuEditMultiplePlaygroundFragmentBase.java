/* Stand-in for the TuSDK image SDK (not served). Replaces TuEditMultiplePlaygroundFragmentBase, the base of the
 * multi-picture editor: it holds the pictures (drafts) and which one is being edited, keeps each picture's edit
 * steps (appendHistory, undo/redo, at most limitHistoryCount), shows a picture as it is now (asyncLoadImage) and,
 * on done, puts every picture in the result: the edited ones saved (to the album when the option says so), the
 * others as they were. The edit tools themselves (crop, filters, skin, auto adjust) run on TuSDK's native engine,
 * which isn't here. */
package org.lasque.tusdk.modules.components.edit;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.image.RatioType;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.core.view.TuSdkViewHelper;
import org.lasque.tusdk.impl.activity.TuImageResultFragment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class TuEditMultiplePlaygroundFragmentBase extends TuImageResultFragment {

    /** Told when asyncLoadImage has put the picture in its view. */
    public interface DraftImageLoadListener {
        void onDraftImageLoaded(Bitmap bitmap);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<TuDraftImageWrap> draftImageList;
    private int processingDraftIndex = -1;
    private TuDraftImageWrap processingDraftImageWrap;
    private int limitHistoryCount;
    private Map analyseMap;

    public List<TuDraftImageWrap> getDraftImageList() {
        return draftImageList;
    }

    public void setDraftImageList(List<TuDraftImageWrap> draftImageList) {
        this.draftImageList = draftImageList;
    }

    public int getProcessingDraftIndex() {
        return processingDraftIndex;
    }

    public void setProcessingDraftImageIndex(int index) {
        processingDraftIndex = index;
    }

    public TuDraftImageWrap getProcessingDraftImageWrap() {
        return processingDraftImageWrap;
    }

    public void setProcessingDraftImageWrap(TuDraftImageWrap draftImageWrap) {
        processingDraftImageWrap = draftImageWrap;
    }

    /** How many edit steps a picture keeps (0: no limit). */
    public void setLimitHistoryCount(int limitHistoryCount) {
        this.limitHistoryCount = limitHistoryCount;
    }

    /** The page's tracking parameters, for the screen's own events. */
    public Map getAnalyseMap() {
        return analyseMap;
    }

    public void setAnalyseMap(Map analyseMap) {
        this.analyseMap = analyseMap;
    }

    /** Whether the undo/redo bar is left out. */
    public boolean isDisableStepsSave() {
        return false;
    }

    /** The tools the editor offers. */
    public List<TuEditActionType> getModules() {
        return new ArrayList<>(Arrays.asList(TuEditActionType.values()));
    }

    /** The crop ratios the crop tool offers. */
    public int[] getRatioTypes() {
        return RatioType.ratioTypes;
    }

    /** index: the step shown (1 = the picture itself); totalCount: how many steps can be redone. */
    public abstract void onRefreshStepStates(int index, int totalCount);

    public void refreshStepStates() {
        TuDraftImageWrap draft = processingDraftImageWrap;
        if (draft != null) {
            onRefreshStepStates(draft.step + 1, draft.history.size() - draft.step);
        }
    }

    /** The file of the picture being edited as it is now: what the next tool starts from. */
    public File getLastSteps() {
        return processingDraftImageWrap == null ? null : processingDraftImageWrap.currentFile();
    }

    /** A tool made a new picture from the one being edited: it becomes the newest step (the redo steps go). */
    public void appendHistory(File bitmapFile) {
        TuDraftImageWrap draft = processingDraftImageWrap;
        if (draft == null || bitmapFile == null) {
            return;
        }
        while (draft.history.size() > draft.step) {
            deleteTemp(draft.history.remove(draft.history.size() - 1));
        }
        draft.history.add(bitmapFile);
        if (limitHistoryCount > 0 && draft.history.size() > limitHistoryCount) {
            deleteTemp(draft.history.remove(0));
        }
        draft.step = draft.history.size();
        refreshStepStates();
    }

    private static void deleteTemp(File file) {
        if (isTempFile(file)) {
            file.delete();
        }
    }

    public void handleStepPrevButton(ImageView imageView, DraftImageLoadListener listener) {
        TuDraftImageWrap draft = processingDraftImageWrap;
        if (draft != null && draft.step > 0) {
            draft.step--;
            asyncLoadImage(imageView, draft, false, listener);
            refreshStepStates();
        }
    }

    public void handleStepNextButton(ImageView imageView, DraftImageLoadListener listener) {
        TuDraftImageWrap draft = processingDraftImageWrap;
        if (draft != null && draft.step < draft.history.size()) {
            draft.step++;
            asyncLoadImage(imageView, draft, false, listener);
            refreshStepStates();
        }
    }

    /** Auto enhancement is one of TuSDK's engine filters. */
    public void handleAutoAdjust() {
        TuSdkViewHelper.toast(getActivity(), "图片编辑引擎不可用");
    }

    public void navigatorBarCancelAction(View button) {
        dismissActivity();
    }

    /** Shows the picture as it is now in imageView (with its loading view, kept in the view's tag, while it loads). */
    public void asyncLoadImage(final ImageView imageView, TuDraftImageWrap draft, boolean showLoading, final DraftImageLoadListener listener) {
        if (imageView == null || draft == null) {
            return;
        }
        final View loadingView = showLoading && imageView.getTag() instanceof View ? (View) imageView.getTag() : null;
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        final File file = draft.currentFile();
        final TuSdkSize size = TuSdkContext.getDisplaySize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = TuDraftImageWrap.decode(file, size.width, size.height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                        imageView.setImageBitmap(bitmap);
                        if (listener != null) {
                            listener.onDraftImageLoaded(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    /** Whether the pictures are saved at all, given how many there are and how many were edited. */
    public boolean prepareSave(int processedCount, int changedCount) {
        return changedCount > 0;
    }

    /** Whether this picture is saved. */
    public boolean prepareSaveDraftImage(TuDraftImageWrap draftImage) {
        return draftImage.isChanged();
    }

    /** Done: the result is made off the main thread (asyncEditWithResult), then handed on. */
    public void handleCompleteButton() {
        processAndNotify(new ResultWork() {
            @Override
            public void run(TuSdkResult result) throws IOException {
                try {
                    asyncEditWithResult(result);
                } catch (UncheckedIOException e) {
                    throw e.getCause();
                }
            }
        });
    }

    /** Makes the result off the main thread. */
    public void asyncEditWithResult(TuSdkResult result) {
        asyncProcessingIfNeedSave(result);
    }

    /** Puts every picture in the result, saving those prepareSave/prepareSaveDraftImage pick. */
    public void asyncProcessingIfNeedSave(TuSdkResult result) {
        List<TuDraftImageWrap> drafts = draftImageList == null ? new ArrayList<TuDraftImageWrap>() : draftImageList;
        int changed = 0;
        for (TuDraftImageWrap draft : drafts) {
            if (draft.isChanged()) {
                changed++;
            }
        }
        boolean save = prepareSave(drafts.size(), changed);
        List<ImageSqlInfo> images = new ArrayList<>();
        for (TuDraftImageWrap draft : drafts) {
            File file = draft.currentFile();
            ImageSqlInfo info;
            if (save && prepareSaveDraftImage(draft)) {
                info = new ImageSqlInfo();
                try {
                    info.path = isSaveToAlbum() ? copyToAlbum(file).getAbsolutePath() : file.getAbsolutePath();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            } else if (draft.getImageSqlInfo() != null) {
                info = draft.getImageSqlInfo();
            } else {
                info = new ImageSqlInfo();
                info.path = file.getAbsolutePath();
            }
            images.add(info);
            if (isAutoRemoveTemp()) {
                for (File step : draft.history) {
                    if (!step.getAbsolutePath().equals(info.path)) {
                        deleteTemp(step);
                    }
                }
            }
        }
        result.images = images;
    }
}
