/* Stand-in for TuSDK's TuEditMultipleComponentOption (the SDK is not served; this one sits beside the SDK sources
 * of the first commit because it holds their options): the settings of the multi-picture edit flow and of each
 * tool's screen, each made on first use. */
package org.lasque.tusdk.geev2.impl.components;

import org.lasque.tusdk.geev2.impl.components.edit.TuEditMultipleOption;
import org.lasque.tusdk.geev2.impl.components.edit.TuEditOption;
import org.lasque.tusdk.geev2.impl.components.filter.TuEditAdjustOption;
import org.lasque.tusdk.geev2.impl.components.filter.TuEditFilterOption;
import org.lasque.tusdk.geev2.impl.components.filter.TuEditSkinOption;
import org.lasque.tusdk.geev2.impl.components.smudge.TuEditSmudgeOption;
import org.lasque.tusdk.geev2.impl.components.sticker.TuEditStickerOption;

/**
 * Gives each editing screen, and the album picker, one option object on this instance, so a flow
 * can set them up before the screens are built.
 */
public class TuEditMultipleComponentOption {
    /**
     * Each option field stays null until its getter first runs. From then on the getter returns
     * that same object, so settings written through one call are seen by every later call on this
     * instance.
     */
    private TuEditMultipleOption editMultipleOption;
    private TuEditOption editOption;
    private TuEditFilterOption editFilterOption;
    private TuEditSkinOption editSkinOption;
    private TuEditStickerOption editStickerOption;
    private TuEditAdjustOption editAdjustOption;
    private TuEditSmudgeOption editSmudgeOption;
    private TuAlbumMultipleComponentOption albumMultipleComponentOption;

    /** Whether an unedited picture is saved too. */
    public boolean isEnableAlwaysSaveEditResult() {
        // A fixed answer with no setter in this class: unedited pictures are not saved.
        return false;
    }

    /** Whether pictures can be added in the editor. */
    public boolean isEnableAppendImage() {
        // Also fixed, so adding pictures is always offered.
        return true;
    }

    public int getMaxEditImageCount() {
        // Fixed at 9 pictures; no field or setter here changes it.
        return 9;
    }

    public TuEditMultipleOption editMultipleOption() {
        // Creates the option only on the first call. The fragment that
        // editMultipleOption().fragment() builds takes this object's done-button text and tracking
        // map.
        if (editMultipleOption == null) {
            editMultipleOption = new TuEditMultipleOption();
        }
        return editMultipleOption;
    }

    public TuEditOption editOption() {
        if (editOption == null) {
            editOption = new TuEditOption();
        }
        return editOption;
    }

    public TuEditFilterOption editFilterOption() {
        if (editFilterOption == null) {
            editFilterOption = new TuEditFilterOption();
        }
        return editFilterOption;
    }

    public TuEditSkinOption editSkinOption() {
        if (editSkinOption == null) {
            editSkinOption = new TuEditSkinOption();
        }
        return editSkinOption;
    }

    public TuEditStickerOption editStickerOption() {
        if (editStickerOption == null) {
            editStickerOption = new TuEditStickerOption();
        }
        return editStickerOption;
    }

    public TuEditAdjustOption editAdjustOption() {
        if (editAdjustOption == null) {
            editAdjustOption = new TuEditAdjustOption();
        }
        return editAdjustOption;
    }

    public TuEditSmudgeOption editSmudgeOption() {
        if (editSmudgeOption == null) {
            editSmudgeOption = new TuEditSmudgeOption();
        }
        return editSmudgeOption;
    }

    /**
     * Follows the same lazy pattern for the album picker's settings, kept on this instance beside
     * the edit options.
     */
    public TuAlbumMultipleComponentOption albumMultipleComponentOption() {
        if (albumMultipleComponentOption == null) {
            albumMultipleComponentOption = new TuAlbumMultipleComponentOption();
        }
        return albumMultipleComponentOption;
    }
}
