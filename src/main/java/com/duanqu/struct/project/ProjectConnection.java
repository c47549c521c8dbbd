/*
 * Holds one editable Project, which it loads from a file URI or creates through a WorkspaceClient,
 * and tells registered listeners when it changes. Loading, creating and unloading go through the
 * client and then notify listeners with the current project, which may be null. Removed clips are
 * queued instead of deleted at once. Their files are deleted only when the project is saved or
 * removed, and the queue is dropped on unload. addClip, removeLastClip and newFile use _Project
 * without a null check, so a project must be loaded or created before they are called.
 */
package com.duanqu.struct.project;

import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.duanqu.common.media.ThumbnailUtil;
import com.duanqu.common.utils.Assert;

import java.io.File;
import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class ProjectConnection {

    public interface OnChangeListener {

        void onChange(ProjectConnection connection, Project project);
    }

    /**
     * The client does all project reading, writing, creation, registration and removal for this
     * connection.
     */
    public ProjectConnection(WorkspaceClient client) {
        super();

        _Client = client;
    }

    private final WorkspaceClient _Client;

    public void addOnChangeListener(OnChangeListener onChangeListener) {

        _OnChangeListenerList.add(onChangeListener);
    }

    public void removeOnChangeListener(OnChangeListener onChangeListener) {

        _OnChangeListenerList.remove(onChangeListener);
    }

    private final ArrayList<OnChangeListener> _OnChangeListenerList = new ArrayList<OnChangeListener>();

    /**
     * Clips removed by removeLastClip wait here until commitPendingDeleteList deletes their media
     * file and its ".jpg" sibling.
     */
    private final ArrayList<Clip> _PendingDeleteList = new ArrayList<Clip>();

    protected Uri _ProjectUri;

    public Uri getProjectUri() {
        return _ProjectUri;
    }

    protected Project _Project;

    public Project getProject() {
        return _Project;
    }

    /**
     * Returns early if the URI is null, its path is empty, the file has no parent, or the client
     * returns null, and in each of those cases _Project keeps its previous value.
     */
    private void internalLoadProject() {
        if (_ProjectUri == null) {
            return;
        }

        String path = _ProjectUri.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File projectFile = new File(path);
        File projectDir = projectFile.getParentFile();
        if (projectDir == null) {
            return;
        }

        Project project = _Client.readProject(projectFile);
        if (project != null) {
            // The folder holding the project file becomes the project directory, which newFile and
            // internalSave rely on.
            project.setProjectDir(projectDir, projectFile);
            _Project = project;
        }
    }

    /**
     * Listeners are notified even when loading fails, and then they receive the previous project
     * or null.
     */
    public void loadProject() {
        internalLoadProject();
        dispatchChange();
    }

    public void setProjectUri(Uri projectUri) {

        setProjectUri(projectUri, null);
    }

    public void setProjectUri(Uri projectUri, UIMode uiModel) {

        // Unloading first drops the old project and its pending deletes, so a failed load leaves
        // _Project null.
        internalUnloadProject();

        _ProjectUri = projectUri;
        internalLoadProject();

        // The UI mode is applied only to a project that loaded, and before listeners hear about
        // the change.
        if (_Project != null && uiModel != null) {
            setUIMode(uiModel);
        }

        dispatchChange();
    }

    /**
     * Swaps in a project without unloading the old one or notifying listeners, so pending deletes
     * stay queued; project must be non-null.
     */
    public void setProject(Project project) {
        _Project = project;
        _ProjectUri = _Project.getUri();
    }

    /**
     * Only layout version 2 produces a file, and other versions return null. The name is clipId, a
     * dash, the current milliseconds in upper-case hex, then fileExt appended as is. For example,
     * "a" at time 255 with ".mp4" gives "a-FF.mp4". Returns null if the directory is missing and
     * cannot be created.
     */
    @Nullable
    public File newFile(@Nonnull String clipId, @Nonnull String fileExt) {

        switch (_Project.getLayoutVersion()) {
            case 2:

                File directory = _Project.getProjectDir();
                if (directory == null) {
                    return null;
                }

                if (!directory.isDirectory()) {
                    if (!directory.mkdirs()) {
                        return null;
                    }
                }

                final long now = System.currentTimeMillis();

                return new File(directory, String.format("%s-%X%s", clipId, now, fileExt));
        }
        return null;
    }

    @Nullable
    public File newFile(@Nonnull Track track, @Nonnull String fileExt) {

        return newFile(track.id, fileExt);
    }

    public String newFilename(String fileExt) {
        // An empty clip id makes the name begin with the dash, for example "-FF.mp4".
        File t = newFile("", fileExt);
        return t != null ? t.getAbsolutePath() : null;
    }

    public void createNewProject() {
        createNewProject(0);
    }

    public void createNewProject(int type) {

        createNewProject(type, 0, 0);
    }

    /**
     * Replaces any current project without unloading it, and listeners hear only when the client
     * returns a project. The shorter overloads pass type 0 with width and height 0.
     */
    public void createNewProject(int type, int width, int height) {

        _Project = _Client.createProject(type, width, height);

        if (_Project != null) {

            _ProjectUri = _Project.getUri();

            dispatchChange();
        }
    }

    /**
     * A null clip is ignored. Otherwise the clip is appended to the primary track and the preview
     * is marked for regeneration.
     */
    public void addClip(Clip clip) {
        if (clip != null) {
            Track track = _Project.getPrimaryTrack();

            track.addClip(clip);

            _Project.setGeneratePreview(true);
        }
    }

    public void saveProject(UIMode uiMode) {
        if (_Project != null) {
            // An empty project is removed instead of written, which also unloads it and notifies
            // listeners.
            if (_Project.isEmpty()) {
                removeProject();
            } else {
                UIConfiguration UIConfig = _Project.getUIConfig();
                UIConfig.setUIMode(uiMode);

                internalSave();
            }
        }
    }

    /**
     * Writes nothing if the project directory is missing. Queued clip files are deleted only after
     * the write call, and only then is the project registered with the client.
     */
    private void internalSave() {
        File projectDir = _Project.getProjectDir();
        if (!projectDir.isDirectory()) {
            Log.e(_LOG_TAG, "project dir does not exist, write failed: " + projectDir);
            return;
        }

        File projectFile = _Project.getProjectFile();

        // type 0: the project holds a single movie clip
        if (_Project.getType() == 0) {

            // Type 0 needs at least one clip on the primary track. A failed thumbnail is logged,
            // but the thumbnail file is still recorded and saving goes on.
            Clip mMovieClip = _Project.getPrimaryTrack().getClip(0);

            String inputPath = mMovieClip.getPath();
            Matrix displayMatrix = mMovieClip.getDisplayMatrix();

            File thumbnailFile = new File(_Project.getProjectDir(), "thumbnail.jpg");

            boolean r = ThumbnailUtil.createVideoThumbnail(inputPath, displayMatrix, thumbnailFile.getAbsolutePath());
            if (!r) {
                Log.e(_LOG_TAG, "failed to generate video thumbnail for " + inputPath);
            }

            _Project.setRotation(mMovieClip.rotation);
            _Project.setThumbnailFile(thumbnailFile);
        }

        _Project.updateModifiedTime();

        _Client.writeProject(_Project, projectFile);

        commitPendingDeleteList();

        _Client.attachProject(new ProjectInfo(_Project));
    }

    /**
     * The URI is cleared even when no project is loaded, and the pending deletes are discarded
     * without deleting any file.
     */
    private void internalUnloadProject() {
        _ProjectUri = null;

        if (_Project != null) {

            _Project = null;

            _PendingDeleteList.clear();
        }
    }

    public void unloadProject() {

        internalUnloadProject();
        dispatchChange();
    }

    /**
     * The URI is captured before unloadProject nulls _Project. Listeners are then notified, and
     * only after that does the client remove the project.
     */
    public void removeProject() {

        if (_Project != null) {

            commitPendingDeleteList();

            Uri projectUri = _Project.getUri();

            unloadProject();

            _Client.removeProject(projectUri);
        }
    }

    /**
     * A non-null clip argument must be the same object as the removed last clip. On an empty track
     * nothing happens.
     */
    public void removeLastClip(Clip clip) {

        Track primaryTrack = _Project.getPrimaryTrack();

        if (!primaryTrack.isEmpty()) {

            Clip removeLastClip = primaryTrack.removeLastClip();

            if (clip != null) {
                Assert.assertSame(removeLastClip, clip);
            }

            _PendingDeleteList.add(removeLastClip);

            _Project.setGeneratePreview(true);
        }
    }

    private static void deleteFile(String filename) {
        // The result of delete is ignored, so a missing or undeletable file is skipped silently.
        new File(filename).delete();
    }

    private void commitPendingDeleteList() {

        for (Clip clip : _PendingDeleteList) {

            deleteFile(clip.getPath());
            deleteFile(clip.getPath() + ".jpg");
        }

        _PendingDeleteList.clear();
    }

    private void dispatchChange() {
        for (OnChangeListener listener : _OnChangeListenerList) {
            // After an unload or a failed load, listeners receive null.
            listener.onChange(this, _Project);
        }
    }

    private static final String _LOG_TAG = "Project";

    public boolean isReady() {

        // Depends only on the client connection, not on whether a project is loaded.
        return _Client.isConnected();
    }

    public boolean isCouldCrop() {

        // type 1: photo project
        return (_Project == null ? false :
                (_Project.getType() == 1 &&
                        _Project.isCouldCrop()));
    }

    public void setCouldCropPhoto(boolean couldCrop) {

        if (_Project != null) {
            _Project.setCouldCrop(couldCrop);
        }
    }

    public void setUIMode(UIMode uiMode) {

        if (_Project != null) {

            UIConfiguration UIConfig = _Project.getUIConfig();
            UIConfig.setUIMode(uiMode);
        }
    }

    public boolean isSaved() {

        // True only when a project is loaded and its project file exists on disk.
        return (_Project == null ? false :
                _Project.getProjectFile().exists());
    }

    /**
     * 放弃所有工程的更改, 并清除相关的 project 文件.
     */
    public void abandonProject() {

        if (_Project != null) {

            // A saved project keeps its files and is only unloaded, while an unsaved one is
            // removed through the client; both paths notify listeners.
            if (isSaved()) {

                unloadProject();

            } else {

                removeProject();
            }
        }
    }

    /**
     * Check whether any clip added to the project.
     */
    public boolean isEmpty() {

        return (_Project == null ? true : _Project.isEmpty() );
    }
}
