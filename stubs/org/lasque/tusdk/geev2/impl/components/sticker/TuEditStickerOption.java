/* Stand-in for the TuSDK image SDK (not served). Replaces TuEditStickerOption, the settings of TuSDK's sticker
 * editor: the sticker grid's layout and size, TuSDK's sticker categories, and where the result is saved. */
package org.lasque.tusdk.geev2.impl.components.sticker;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.impl.activity.TuImageResultOption;
import org.lasque.tusdk.impl.components.widget.sticker.StickerView;
import org.lasque.tusdk.modules.view.widget.sticker.StickerCategory;

import java.util.List;

public class TuEditStickerOption extends TuImageResultOption {
    private int gridLayoutId;
    private int gridWidth;
    private int gridHeight;
    private int gridPadding;
    private List<StickerCategory> categories;
    private StickerView.StickerViewDelegate stickerViewDelegate;

    @Override
    public Class<?> getDefaultComponentClazz() {
        return TuEditStickerFragment.class;
    }

    @Override
    public int getDefaultRootViewLayoutId() {
        return TuEditStickerFragment.getLayoutId();
    }

    public int getGridLayoutId() {
        return gridLayoutId;
    }

    public int getGridWidth() {
        return gridWidth;
    }

    public int getGridHeight() {
        return gridHeight;
    }

    public void setGridHeight(int gridHeight) {
        this.gridHeight = gridHeight;
    }

    public int getGridPadding() {
        return gridPadding;
    }

    public void setGridPadding(int gridPadding) {
        this.gridPadding = gridPadding;
    }

    public void setGridPaddingDP(int dp) {
        gridPadding = TuSdkContext.dip2px(dp);
    }

    public List<StickerCategory> getCategories() {
        return categories;
    }

    public StickerView.StickerViewDelegate getStickerViewDelegate() {
        return stickerViewDelegate;
    }

    public TuEditStickerFragment fragment() {
        TuEditStickerFragment fragment = (TuEditStickerFragment) fragmentInstance();
        fragment.setGridLayoutId(gridLayoutId);
        fragment.setGridWidth(gridWidth);
        fragment.setGridHeight(gridHeight);
        fragment.setGridPadding(gridPadding);
        fragment.setCategories(categories);
        fragment.setStickerViewDelegate(stickerViewDelegate);
        return fragment;
    }
}
