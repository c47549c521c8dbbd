package com.obterel.yuerbao.tool.tool.search.fragment;

import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Click handler on the header's switch title: flips the stage, reloads and logs the click.
 */
public class SearchResultKnowledgeFragment$1$2 implements View.OnClickListener {
  public static ChangeQuickRedirect changeQuickRedirect;

  final SearchResultKnowledgeFragment$1 parent;

  SearchResultKnowledgeFragment$1$2(SearchResultKnowledgeFragment$1 parent) {
    this.parent = parent;
  }

  @Override
  public void onClick(View view) {
    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[] { view }, this, changeQuickRedirect, false, 4156)) {
      PatchProxy.accessDispatchVoid(new Object[] { view }, this, changeQuickRedirect, false, 4156);
      return;
    }

    // "yunqi" becomes "yuer"; any other value, including the initial empty stage, becomes "yunqi".
    String oldStage =
        "yunqi".equals(parent.fragment.stage) ? "yuer"
            : "yunqi";
    parent.fragment.stage = oldStage;
    // Must follow the assignment so the new request carries the new stage.
    parent.reload();
    Map map = new HashMap<>();
    map.put("router", "bb/forum/search");
    parent.fragment.analyse("搜索结果页_阶段切换_点击", map);
  }
}
