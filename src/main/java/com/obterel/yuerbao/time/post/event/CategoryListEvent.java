/*
 * An event object that pairs a RedPackData category with its list of RewardButton items, both kept
 * in public fields set by the constructor.
 */
package com.obterel.yuerbao.time.post.event;

import com.obterel.yuerbao.time.post.model.RedPackData;
import com.obterel.yuerbao.time.post.model.RewardButton;

import java.util.List;

public class CategoryListEvent {
    public RedPackData category;
    public List<RewardButton> items;


    public CategoryListEvent(RedPackData category, List<RewardButton> items) {
        this.category = category;
        this.items = items;
    }
}
