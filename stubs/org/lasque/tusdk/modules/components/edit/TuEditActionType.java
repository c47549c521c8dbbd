/* Stand-in for the TuSDK image SDK (not served). Replaces TuEditActionType: the tools of TuSDK's editors. */
package org.lasque.tusdk.modules.components.edit;

public enum TuEditActionType {
    TypeSticker, TypeFilter, TypeSkin, TypeEdit, TypeSmudge, TypeAdjust, TypeCuter, TypeTurn, TypeWipeFilter, TypeAperture
}
