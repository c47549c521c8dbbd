/* Stand-in for the TuSDK image SDK (not served). Replaces TuImageResultOption, the settings of a one-picture TuSDK
 * screen: which fragment class to build (a subclass may name its own), its layout, and where the result is saved;
 * fragmentInstance() builds the fragment with them. */
package org.lasque.tusdk.impl.activity;

public abstract class TuImageResultOption {
    private Class<?> componentClazz;
    private boolean saveToTemp;
    private boolean saveToAlbum;
    private String saveToAlbumName;
    private boolean autoRemoveTemp;
    private boolean showResultPreview;
    private boolean limitForScreen;

    /** The fragment class the screen is built from, unless a subclass names its own. */
    public Class<?> getDefaultComponentClazz() {
        return null;
    }

    /** The layout of the screen (0: the fragment picks it). */
    public int getDefaultRootViewLayoutId() {
        return 0;
    }

    public Class<?> getComponentClazz() {
        return componentClazz != null ? componentClazz : getDefaultComponentClazz();
    }

    public void setComponentClazz(Class<?> componentClazz) {
        this.componentClazz = componentClazz;
    }

    public void setSaveToTemp(boolean saveToTemp) {
        this.saveToTemp = saveToTemp;
    }

    public void setSaveToAlbum(boolean saveToAlbum) {
        this.saveToAlbum = saveToAlbum;
    }

    public void setSaveToAlbumName(String saveToAlbumName) {
        this.saveToAlbumName = saveToAlbumName;
    }

    public void setAutoRemoveTemp(boolean autoRemoveTemp) {
        this.autoRemoveTemp = autoRemoveTemp;
    }

    public void setShowResultPreview(boolean showResultPreview) {
        this.showResultPreview = showResultPreview;
    }

    public void setLimitForScreen(boolean limitForScreen) {
        this.limitForScreen = limitForScreen;
    }

    /** A new fragment of the component class with the option's layout and save settings. */
    protected TuFragment fragmentInstance() {
        TuFragment fragment;
        try {
            fragment = (TuFragment) getComponentClazz().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Can't build " + getComponentClazz(), e);
        }
        fragment.setRootViewLayoutId(getDefaultRootViewLayoutId());
        if (fragment instanceof TuImageResultFragment) {
            TuImageResultFragment resultFragment = (TuImageResultFragment) fragment;
            resultFragment.setSaveToTemp(saveToTemp);
            resultFragment.setSaveToAlbum(saveToAlbum);
            resultFragment.setSaveToAlbumName(saveToAlbumName);
            resultFragment.setAutoRemoveTemp(autoRemoveTemp);
            resultFragment.setShowResultPreview(showResultPreview);
            resultFragment.setLimitForScreen(limitForScreen);
        }
        return fragment;
    }
}
