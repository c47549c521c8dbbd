/*
 * Turns the groups array, an array of groups each holding typed items, into one flat list of cell
 * models in the same order. Each item's "type" string picks which nested object is deserialized
 * through the context, and items of any other type add nothing. Every group ends with a divider of
 * size dpToPx(8). Entry items get dividers of size 1 inset by dpToPx(54).
 */
package com.obterel.yuerbao.main.mine.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valsaro.android.utils.ScreenUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MineListDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // parseList does not use typeOfT. The result is always a new ArrayList, which is empty
        // when there are no groups.
        return parseList(json, typeOfT, context);
    }

    public List<MineBaseModel> parseList(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        List<MineBaseModel> mineBaseModels = new ArrayList<>();
        JsonArray groupArr = json.getAsJsonArray();
        if (groupArr != null) {
            for (JsonElement group: groupArr) {
                JsonArray itemArr = group.getAsJsonArray();

                if (itemArr != null) {
                    final int itemCount = itemArr.size();
                    for (int i = 0; i < itemCount; i++) {
                        JsonElement item = itemArr.get(i);
                        JsonObject itemObj = item.getAsJsonObject();
                        // An item without a "type" key makes get return null and this call throw,
                        // which aborts the whole parse.
                        String itemType = itemObj.get("type").getAsString();

                        if (TextUtils.equals(itemType, "four_entry")) {
                            //方便多种样式分在一个组里 将所有的4Entry放到一个容器里管理
                            List<MineEntry> temp = context.deserialize(itemObj.get("four_entry").getAsJsonArray(),
                                    new TypeToken<List<MineEntry>>() {}.getType());
                            // All entries of one four_entry item go into a single MineTabEntry, so
                            // the list gets one cell per item rather than one per entry.
                            MineTabEntry four_tab_entry = new MineTabEntry();
                            four_tab_entry.tabs.addAll(temp);

                            mineBaseModels.add(four_tab_entry);
                        } else if (TextUtils.equals(itemType, "entry")) {
                            mineBaseModels.add((MineEntry) context.deserialize(itemObj.get("entry").getAsJsonObject(), MineEntry.class));
                            // The thin divider depends on position, not on the next item's type.
                            // In a three-item group, items at index 0 and 1 get one if they are
                            // entries, and index 2 does not.
                            if (i < itemCount - 1) {
                                mineBaseModels.add(new MineDivider(Color.parseColor("#e4e4e4"), ScreenUtils.dpToPx(54), 1));
                            }
                        } else if (TextUtils.equals(itemType, "banner")) {
                            mineBaseModels.add((MineBanner) context.deserialize(itemObj.get("banner").getAsJsonObject(), MineBanner.class));
                        }
                    }

                    //加入底部padding分割
                    mineBaseModels.add(new MineDivider(Color.parseColor("#f2f4f6"), 0, ScreenUtils.dpToPx(8)));
                }

            }
        }

        return mineBaseModels;
    }
}
