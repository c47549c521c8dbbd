/*
 * UI state saved with a project: the current mode, the active editor page and the page used for
 * video rendering. Jackson auto-detection is off, so only the @JsonProperty accessors are
 * serialized, and unknown keys are ignored. The page proxy is never serialized.
 */
package com.duanqu.struct.project;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE,

        getterVisibility = JsonAutoDetect.Visibility.NONE,

        isGetterVisibility = JsonAutoDetect.Visibility.NONE,

        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class UIConfiguration {
    
    private UIMode _UIMode;

    private UIEditorPage _ActiveEditorPage = UIEditorPage.FILTER_EFFECT;

    private UIEditorPage _VideoRenderMode;

    private UIEditorPageProxy _UIPageProxy = new UIEditorPageProxy();

    @JsonProperty("uiMode")
    public void setUIMode(UIMode mode) {

        _UIMode = mode;
    }

    @JsonProperty("uiMode")
    public UIMode getUIMode() {

        return _UIMode;
    }

    @JsonProperty
    public void setActiveEditorPage(UIEditorPage flag) {
        _ActiveEditorPage = flag;
    }

    @JsonProperty
    public UIEditorPage getActiveEditorPage() {

        // Null reads back as FILTER_EFFECT, even when null was stored through the setter.
        return (_ActiveEditorPage == null ?
                UIEditorPage.FILTER_EFFECT : _ActiveEditorPage);
    }

    public UIEditorPageProxy getUIEditorPageProxy() {
        return _UIPageProxy;
    }

    @JsonProperty
    public UIEditorPage getVideoRenderMode() {
        return _VideoRenderMode == null ? UIEditorPage.FILTER_EFFECT : _VideoRenderMode;
    }

    @JsonProperty
    public void setVideoRenderMode(UIEditorPage page) {
        _VideoRenderMode = page;
    }

    public boolean isRecorderMode() {

        // A null mode counts as recorder mode, so a new configuration starts in recorder mode.
        return (_UIMode == null ||
                _UIMode == UIMode.RECORDER);
    }

    public boolean isEditorMode() {

        return _UIMode == UIMode.EDITOR;
    }

    /**
     * Copies the three values but gives this object a fresh, empty page proxy rather than the
     * source's.
     */
    public void set(UIConfiguration it) {

        _UIMode = it._UIMode;
        _ActiveEditorPage = it._ActiveEditorPage;
        _VideoRenderMode = it._VideoRenderMode;

        _UIPageProxy = new UIEditorPageProxy();
    }

    /**
     * Fills defaults after loading. A missing active page becomes FILTER_EFFECT. A missing render
     * mode copies the active page, except that AUDIO_MIX maps to MV. It always returns true.
     */
    public boolean validate() {

        if (_ActiveEditorPage == null) {

            _ActiveEditorPage = UIEditorPage.FILTER_EFFECT;
        }
        if (_VideoRenderMode == null) {
            switch (_ActiveEditorPage) {
                case AUDIO_MIX:
                    _VideoRenderMode = UIEditorPage.MV;
                    break;
                default:
                    _VideoRenderMode = _ActiveEditorPage;
            }
        }
        return true;
    }
}
