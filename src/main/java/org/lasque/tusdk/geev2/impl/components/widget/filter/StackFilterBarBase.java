/*
 * A filter bar base that shows either filter groups or a flat filter list, passes the chosen
 * filter to a delegate and remembers choices in shared preferences. loadFilters picks the mode:
 * with no filter names it builds group items (history, plain filter, each local group, online) and
 * listens to FilterLocalPackage for downloads and removals; otherwise it lists the named filters.
 * The subclass supplies the two table views, and one FiltersTempTask, made in initView, is shared
 * by both views and queued with filter codes for thumbnails. Taps come back through the view
 * delegate callbacks, which ask the delegate first and then open groups, reset the selection,
 * enter remove state or open the online fragment.
 */
package org.lasque.tusdk.geev2.impl.components.widget.filter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.activity.TuSdkFragment;
import org.lasque.tusdk.core.network.TuSdkDownloadItem;
import org.lasque.tusdk.core.seles.tusdk.FilterGroup;
import org.lasque.tusdk.core.seles.tusdk.FilterLocalPackage;
import org.lasque.tusdk.core.seles.tusdk.FilterOption;
import org.lasque.tusdk.core.task.FilterTaskInterface;
import org.lasque.tusdk.core.task.FiltersTempTask;
import org.lasque.tusdk.core.type.DownloadTaskStatus;
import org.lasque.tusdk.core.utils.ReflectUtils;
import org.lasque.tusdk.core.utils.StringHelper;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.view.TuSdkRelativeLayout;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;
import org.lasque.tusdk.modules.components.filter.TuFilterOnlineFragmentInterface;
import org.lasque.tusdk.modules.view.widget.filter.GroupFilterBarInterface;
import org.lasque.tusdk.modules.view.widget.filter.GroupFilterGroupViewBase;
import org.lasque.tusdk.modules.view.widget.filter.GroupFilterItem;
import org.lasque.tusdk.modules.view.widget.filter.GroupFilterItemViewBase;
import org.lasque.tusdk.modules.view.widget.filter.GroupFilterItemViewInterface;

/**
 * 滤镜栏基类
 */
@SuppressWarnings("unchecked")
abstract public class StackFilterBarBase extends TuSdkRelativeLayout
        implements FilterLocalPackage.FilterLocalPackageDelegate,
        StackFilterGroupView.StackFilterGroupViewDelegate,
        TuFilterOnlineFragmentInterface.TuFilterOnlineFragmentDelegate,
        GroupFilterBarInterface 
{
    public StackFilterBarBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StackFilterBarBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StackFilterBarBase(Context context) {
        super(context);
    }

    /**
     * 获取StackFilterGroupTableView
     * @return
     */
    abstract public <T extends StackFilterGroupTableView> T getStackFilterGroupTableView();

    /**
     * 获取StackFilterListTableView
     * @return
     */
    abstract public <T extends StackFilterListTableView> T getStackFilterListTableView();

    @Override
    public void initView()
    {
        super.initView();
        // filterTask is created only here, so setFilterGroup, setThumbImage, setRenderFilterThumb,
        // setAction and loadFilters all depend on initView having run before them.
        this.filterTask = new FiltersTempTask();
    }

    /**
     * 行为
     */
    private GroupFilterItemViewInterface.GroupFilterAction action;
    /**
     * 获取行为
     * 
     * @return
     */
    public GroupFilterItemViewInterface.GroupFilterAction getAction()
    {
        return action;
    }
    /**
     * 设置行为
     * 
     * @param action 行为
     */
    @Override
    public void setAction(GroupFilterItemViewInterface.GroupFilterAction action)
    {
        this.action = action;
        // Both table views get the same action and the same filterTask instance, so thumbnail work
        // from either view goes through one queue; a view the subclass returns as null is skipped.
        if (this.getStackFilterGroupTableView() != null)
        {
            this.getStackFilterGroupTableView().setAction(action);
            this.getStackFilterGroupTableView().setFilterTask(this.filterTask);
        }
        if (this.getStackFilterListTableView() != null)
        {
            this.getStackFilterListTableView().setFilterTask(this.filterTask);
            this.getStackFilterListTableView().setAction(action);
        }
    }
    
    /**
     * 是否默认保存上次滤镜选项(默认: false)
     */
    private boolean saveLastFilter;
    /**
     * 是否默认保存上次滤镜选项(默认: false)
     *
     * @return
     */
    public boolean isSaveLastFilter() {
        return saveLastFilter;
    }
    /**
     * 设置是否默认保存上次滤镜选项(默认: false)
     *
     * @param saveLastFilter
     */
    @Override
    public void setSaveLastFilter(boolean saveLastFilter) {
        this.saveLastFilter = saveLastFilter;
    }
    /**
     * 是否自动选择滤镜组默认滤镜(默认: false)
     */
    private boolean autoSelectGroupDefaultFilter;
    /**
     * 是否自动选择滤镜组默认滤镜(默认: false)
     *
     * @return
     */
    public boolean isAutoSelectGroupDefaultFilter() {
        return autoSelectGroupDefaultFilter;
    }
    /**
     * 设置是否自动选择滤镜组默认滤镜(默认: false)
     *
     * @param autoSelectGroupDefaultFilter
     */
    @Override
    public void setAutoSelectGroupDefaultFilter(boolean autoSelectGroupDefaultFilter) {
        this.autoSelectGroupDefaultFilter = autoSelectGroupDefaultFilter;
    }

    /**
     * 代理事件类
     */
    private GroupFilterBarDelegate delegate;
    /**
     * 代理事件类
     * @return
     */
    public GroupFilterBarDelegate getDelegate() {
        return delegate;
    }
    /**
     * 设置代理事件类
     *
     * @param delegate 代理事件类
     */
    @Override
    public void setDelegate(GroupFilterBarDelegate delegate) {
        this.delegate = delegate;
    }
    /**
     * 代理回调
     *
     * @param filterOption 滤镜分组数据实体
     */
    public void notifyDelegate(FilterOption filterOption)
    {
        // A null option is ignored; otherwise it is wrapped as a single filter item and reported
        // with no sender view.
        if (filterOption == null) return;
        notifyDelegate(GroupFilterItem.createWithFilter(filterOption), null);
    }
    /**
     * 代理回调
     *
     * @param item 滤镜分组或滤镜参数数据实体
     * @param sender 组件View
     */
    public boolean notifyDelegate(GroupFilterItem item, GroupFilterItemViewBase sender)
    {
        // The result works as permission: with no delegate it is true so callers carry on, and a
        // false from the delegate stops onFilterItemSeleced and the group handling in
        // onGroupItemSeleced.
        return delegate == null ? true : delegate.onGroupFilterSelected(this, sender, item);
    }

    /**
     * 滤镜名称集合
     */
    private List<String> filterNames;
    /**
     * 设置滤镜名称集合 (如果不设置，将显示所有默认数据)
     *
     * @param filterNames 滤镜名称集合
     */
    @Override
    public void setFilterGroup(List<String> filterNames)
    {
        // The stored list decides the mode at the next loadFilters: null or empty means group
        // mode, anything else means a flat list of just these names.
        this.filterNames = filterNames;
        this.filterTask.setFilerNames(filterNames);
    }

    /**
     * 滤镜的缩略图，用于预览
     *
     * @param thumbImage 用于缩略预览的图片
     */
    @Override
    public void setThumbImage(Bitmap thumbImage)
    {
        // The bitmap is only handed to the task, which uses it as the source image for filter
        // thumbnails.
        this.filterTask.setInputImage(thumbImage);
    }

    /**
     * 是否允许设置滤镜参数
     */
    private boolean enableFilterConfig;
    /**
     * 是否允许设置滤镜参数
     *
     * @return 是否允许设置滤镜参数
     */
    public boolean isEnableFilterConfig() {
        return enableFilterConfig;
    }
    /**
     * 设置是否允许设置滤镜参数
     *
     * @param enableFilterConfig 是否允许设置滤镜参数
     */
    @Override
    public void setEnableFilterConfig(boolean enableFilterConfig) {
        this.enableFilterConfig = enableFilterConfig;
        if (this.getStackFilterGroupTableView() != null)
        {
            // The selection icon is shown only when filter parameters may be configured, and both
            // views follow the same flag.
            this.getStackFilterGroupTableView().setDisplaySelectionIcon(enableFilterConfig);
        }
        if (this.getStackFilterListTableView() != null)
        {
            this.getStackFilterListTableView().setDisplaySelectionIcon(enableFilterConfig);
        }
    }
    /**
     * 是否启用普通滤镜 (默认: true)
     */
    private boolean enableNormalFilter = true;
    /**
     * 是否启用普通滤镜 (默认: true)
     *
     * @return 是否启用普通滤镜
     */
    public boolean isEnableNormalFilter() {
        return enableNormalFilter;
    }
    /**
     * 设置是否启用普通滤镜
     *
     * @param enableNormalFilter 是否启用普通滤镜
     */
    @Override
    public void setEnableNormalFilter(boolean enableNormalFilter) {
        this.enableNormalFilter = enableNormalFilter;
    }

    /**
     * 是否启用远程滤镜
     */
    private boolean enableOnlineFilter;
    /**
     * 是否启用远程滤镜
     *
     * @return 是否启用远程滤镜
     */
    final public boolean isEnableOnlineFilter() {
        return enableOnlineFilter;
    }
    /**
     * 设置是否启用远程滤镜
     *
     * @param enableOnlineFilter 是否启用远程滤镜
     */
    @Override
    final public void setEnableOnlineFilter(boolean enableOnlineFilter) {
        this.enableOnlineFilter = enableOnlineFilter;
    }
    /**
     * 是否启用滤镜历史
     */
    private boolean enableHistory;
    /**
     * 是否启用滤镜历史
     *
     * @return 是否启用滤镜历史
     */
    public boolean isEnableHistory() {
        return enableHistory;
    }
    /**
     * 设置是否启用滤镜历史
     *
     * @param enableHistory 是否启用滤镜历史
     */
    @Override
    public void setEnableHistory(boolean enableHistory) {
        this.enableHistory = enableHistory;
    }
    /**
     * 远程滤镜界面
     */
    private Class<?> onlineFragmentClazz;
    /**
     * 远程滤镜界面
     *
     * @return 远程滤镜界面
     */
    public Class<?> getOnlineFragmentClazz() {
        return onlineFragmentClazz;
    }
    /**
     * 设置远程滤镜界面
     *
     * @param onlineFragmentClazz 远程滤镜界面
     */
    @Override
    public void setOnlineFragmentClazz(Class<?> onlineFragmentClazz) {
        this.onlineFragmentClazz = onlineFragmentClazz;
    }
    /**
     * 滤镜历史记录
     */
    private List<String> filterHistory;
    /**
     * 滤镜历史记录限制数量(默认: 20)
     */
    private int historyLimit = 20;
    /** 是否加载过滤镜数据 **/
    private boolean filtersLoaded;
    /**
     * 是否加载过滤镜数据
     * @return
     */
    public boolean isLoadFilters()
    {
        return filtersLoaded;
    }
    /** 是否为分组模式 */
    private boolean groupMode;
    /**
     * 滤镜处理队列
     */
    private FilterTaskInterface filterTask;
    /**
     * 滤镜实例
     */
    private FilterOption pendingOption;
    /** 是否已读取默认滤镜 **/
    private boolean hasLoadOption;


    /**
     * 是否渲染滤镜缩略图
     *
     * @return boolean
     */
    @Override
    public boolean isRenderFilterThumb()
    {
        // No field of its own is kept here; the flag lives in the shared filter task.
        return this.filterTask.isRenderFilterThumb();
    }
    /**
     * 设置是否渲染滤镜缩略图
     *
     * @param renderFilterThumb 是否渲染滤镜缩略图
     */
    @Override
    public void setRenderFilterThumb(boolean renderFilterThumb) {
        this.filterTask.setRenderFilterThumb(renderFilterThumb);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Dropping the helper makes openOnlineFilter warn and return until setActivity is called
        // again; removeDelegate undoes the appenDelegate done by group-mode loadFilters, and the
        // task queues are cleared.
        helperComponent = null;
        FilterLocalPackage.shared().removeDelegate(this);
        this.filterTask.resetQueues();
    }

    @Override
    public void loadFilters(FilterOption filter) {
        // An explicit option takes precedence over the saved last filter in both modes; passing
        // null clears hasLoadOption so the saved filter is used again.
        this.pendingOption = filter;
        this.hasLoadOption = (filter != null);
        loadFilters();
    }

    /**
     * 加载滤镜选项 (如果有默认选项,调用notifyDelegate发送);
     *
     */
    @Override
    public void loadFilters()
    {
        // Called for its side effect: when history is enabled it loads the cached history into
        // filterHistory before any items are built.
        getFilterHistory();
        groupMode = (filterNames == null || filterNames.isEmpty());
        if (groupMode)
        {
            showInitialGroups();
            // The bar registers for package changes only in group mode, which is why
            // onFilterPackageStatusChanged also ignores notices when groupMode is false.
            FilterLocalPackage.shared().appenDelegate(this);
        }
        else
        {
            showFilterList();
        }
        // Set after either branch, even when the list branch returned early for lack of filters.
        filtersLoaded = true;
    }

    private void showInitialGroups()
    {
        StackFilterGroupTableView tableView = this.getStackFilterGroupTableView();
        if (tableView == null) return;
        if (this.getStackFilterListTableView() != null)
            this.showView(this.getStackFilterListTableView(), false);

        // A one-element array serves as an out parameter so prepareGroupItems can return the list
        // and the selected index together.
        int[] selectedPostion = new int[1];
        tableView.setModeList(prepareGroupItems(selectedPostion));
        tableView.setSelectedPosition(selectedPostion[0]);
        // Scrolling two places before the selection keeps a couple of items to its left in view,
        // e.g. selected 3 scrolls to 1.
        tableView.scrollToPosition(selectedPostion[0] - 2);
    }

    private List<GroupFilterItem> prepareGroupItems(int[] selectedPostion)
    {
        List<GroupFilterItem> modeList = createGroupItems();
        FilterOption currentOption;
        // Precedence is the option given to loadFilters, then the saved last filter when
        // saveLastFilter is on, else no preselection.
        if (hasLoadOption)
        {
            currentOption = pendingOption;
        }
        else if (saveLastFilter)
        {
            currentOption = loadLastFilterOption();
        }
        else
        {
            currentOption = null;
        }
        int index = -1;
        for (GroupFilterItem item : modeList)
        {
            index++;
            // The plain filter item gives the default selection; createGroupItems adds it before
            // every group, so a later group match overwrites it. With [History, Filter, A(5),
            // B(7), Online] and an option of group 7 the result is 1, then 3.
            if (item.type == GroupFilterItem.GroupFilterItemType.TypeFilter)
            {
                selectedPostion[0] = index;
                continue;
            }
            if (currentOption == null || item.filterGroup == null)
                continue;
            if (item.type == GroupFilterItem.GroupFilterItemType.TypeGroup)
            {
                if (item.filterGroup.groupId == currentOption.groupId)
                {
                    selectedPostion[0] = index;
                    // The option is kept pending so that showGroupFilters can preselect it when
                    // this group is opened.
                    pendingOption = currentOption;
                    if (saveLastFilter)
                        notifyDelegate(currentOption);
                    persistLastFilter(currentOption);
                }
            }
        }
        return modeList;
    }

    private List<GroupFilterItem> createGroupItems()
    {
        List<GroupFilterItem> modeList = new ArrayList<GroupFilterItem>();
        // Item order is fixed: history, plain filter, local groups, online entry last.
        if (isEnableHistory())
            modeList.add(GroupFilterItem.create(GroupFilterItem.GroupFilterItemType.TypeHistory));
        if (isEnableNormalFilter())
            modeList.add(GroupFilterItem.create(GroupFilterItem.GroupFilterItemType.TypeFilter));
        List<FilterGroup> groups = FilterLocalPackage.shared().getGroups();
        if (groups != null)
        {
            for(FilterGroup group : groups)
            {
                // Groups marked disableRuntime are left out under the camera action.
                if(group.disableRuntime && getAction() == GroupFilterItemViewInterface.GroupFilterAction.ActionCamera)
                    continue;
                modeList.add(GroupFilterItem.createWithGroup(group));
                // Each listed group's default filter code is queued so its thumbnail can be
                // rendered, and the task is started only after all codes are queued.
                this.filterTask.appendFilterCode(FilterLocalPackage.shared().getGroupDefaultFilterCode(group));
            }
        }
        this.filterTask.start();
        if (isEnableOnlineFilter())
            modeList.add(GroupFilterItem.create(GroupFilterItem.GroupFilterItemType.TypeOnline));
        return modeList;
    }

    private void showFilterList()
    {
        // The group view is hidden first; if the list view is null or no named filters exist,
        // nothing is shown at all.
        showViewIn(this.getStackFilterGroupTableView(), false);
        StackFilterListTableView tableView = this.getStackFilterListTableView();
        if (tableView == null) return;

        List<FilterOption> options = FilterLocalPackage.shared().getFilters(filterNames);
        if (options == null || options.isEmpty()) return;

        showViewIn(tableView, true);

        List<GroupFilterItem> modeList = new ArrayList<GroupFilterItem>();

        FilterOption currentOption = null;
        // Starts at 0, the first item, which is the plain filter item when normal filters are
        // enabled.
        int selectedPostion = modeList.size();
        if (hasLoadOption)
        {
            currentOption = pendingOption;
        }
        else
        {
            // Unlike group mode this is consulted even with saveLastFilter off, in which case
            // loadLastFilterOption asks the package for option(null).
            currentOption = loadLastFilterOption();
        }

        if (isEnableNormalFilter())
            modeList.add(GroupFilterItem.create(GroupFilterItem.GroupFilterItemType.TypeFilter));
        for (FilterOption o : options) {
            if (o.disableRuntime && getAction() == GroupFilterItemViewInterface.GroupFilterAction.ActionCamera)
                continue;
            if (currentOption != null && o.id == currentOption.id) {
                // Taken before the add, the size is the index the matching item is about to get,
                // e.g. 3 for the third option after a leading plain filter item.
                selectedPostion = modeList.size();
                if (saveLastFilter)
                    notifyDelegate(o);
                persistLastFilter(o);
            }
            modeList.add(GroupFilterItem.createWithFilter(o));
        }
        this.filterTask.start();
        tableView.setModeList(modeList);
        tableView.setSelectedPosition(selectedPostion);
        tableView.scrollToPosition(selectedPostion - 2);
    }


    private void resetFilterSelection(GroupFilterItem item, GroupFilterItemViewBase sender, int position)
    {
        // The group view's selected position moves only if the tapped plain filter item is not
        // already selected.
        if (!sender.isSelected()) {
            this.getStackFilterGroupTableView().changeSelectedPosition(position);
        }
        // Clearing the pending option and the stored code keeps a later group opening from
        // preselecting the old filter.
        pendingOption = null;
        persistLastFilter((FilterOption)null);
    }

    private void selectGroupItem(GroupFilterItem item, StackFilterGroupView sender, int position)
    {
        // Tapping the group that is already open collapses its filter row instead of reopening it.
        if (this.getStackFilterGroupTableView().getSelectedPosition() == position)
        {
            this.getStackFilterGroupTableView().smoothHidenFilterItems();
        }
        else
        {
            int offsetX = 0;
            if (sender != null)
                offsetX = (TuSdkContext.getScreenSize().width - sender.getWidth()) / 2;
            showGroupFilters(item, position, offsetX);
        }
    }

    private void showGroupFilters(GroupFilterItem item, int position, int offsetX)
    {
        // Opening the group that is already selected does nothing; this also guards calls from
        // selectOnlineGroup.
        if (position == this.getStackFilterGroupTableView().getSelectedPosition())
            return;

        List<FilterOption> options = null;
        long selectedId = -1;
        // History items start with no selection (id -1); group items preselect the group's default
        // filter.
        if (item.type == GroupFilterItem.GroupFilterItemType.TypeHistory)
        {
            options = FilterLocalPackage.shared().getFilters(getFilterHistory());
        }
        else if (item.type == GroupFilterItem.GroupFilterItemType.TypeGroup)
        {
            options = FilterLocalPackage.shared().getGroupFilters(item.filterGroup);
            selectedId = item.filterGroup.defaultFilterId;
        }
        if (options != null)
        {
            List<GroupFilterItem> modeList = new ArrayList<GroupFilterItem>();
            // A pending option overrides that default and is consumed here, so it affects only the
            // first group opened after loading.
            if (pendingOption != null)
            {
                selectedId = pendingOption.id;
                pendingOption = null;
            }
            FilterOption selectedOption = null;
            for (FilterOption o : options) {
                if(o.disableRuntime && getAction() == GroupFilterItemViewInterface.GroupFilterAction.ActionCamera)
                    continue;
                if (o.id == selectedId)
                    selectedOption = o;
                modeList.add(GroupFilterItem.createWithFilter(o));
                // Every shown filter's code is queued so its thumbnail renders, then the task is
                // started once.
                this.filterTask.appendFilterCode(o.code);
            }
            this.filterTask.start();
            if (selectedOption != null)
            {
                // The delegate hears about the preselected filter only if last filters are saved
                // or group defaults are auto selected, though the last filter is persisted either
                // way.
                if (saveLastFilter || autoSelectGroupDefaultFilter)
                    notifyDelegate(selectedOption);
                persistLastFilter(selectedOption);
            }
            this.getStackFilterGroupTableView().smoothShowFilterItems(position, modeList);
        }
    }

    private FilterOption loadLastFilterOption()
    {
        FilterOption option = null;
        if (!saveLastFilter)
        {
            option = FilterLocalPackage.shared().option(null);
        }
        else
        {
            // The key embeds the action, so each action keeps its own last filter; the stored
            // value is a filter code turned back into an option.
            String cacheKey = String.format("lsq_lastfilter_%s", action);
            String filterCode = TuSdkContext.sharedPreferences().loadSharedCache(cacheKey);
            option = FilterLocalPackage.shared().option(filterCode);
        }
        return option;
    }

    private void persistLastFilter(FilterOption filter)
    {
        String code = null;
        // A null filter stores a null code, which is how resetFilterSelection and onFilterRemoved
        // clear the saved choice.
        if (filter != null)
            code = filter.code;
        if (saveLastFilter)
        {
            String cacheKey = String.format("lsq_lastfilter_%s", action);
            TuSdkContext.sharedPreferences().saveSharedCache(cacheKey, code);
        }
    }

    private void saveFilterHistory(FilterOption filter)
    {
        String code = null;
        if (filter != null)
            code = filter.code;
        // Blank codes and a disabled history record nothing.
        if (!StringHelper.isBlank(code) && enableHistory)
        {
            if (filterHistory == null)
                filterHistory = new ArrayList<String>(historyLimit);
            // Most recent first without duplicates: with [a, b, c], choosing b gives [b, a, c]; a
            // new code beyond historyLimit (20) trims the oldest.
            filterHistory.remove(code);
            filterHistory.add(0, code);
            if (filterHistory.size() > historyLimit)
                filterHistory = filterHistory.subList(0, historyLimit);
            String cacheKey = String.format("lsq_filter_history_%s", action);
            TuSdkContext.sharedPreferences().saveSharedCacheObject(cacheKey, filterHistory);
        }
    }

    private List<String> getFilterHistory()
    {
        List<String> histories = null;
        // With history disabled null is returned and filterHistory is left untouched.
        if (!enableHistory)
        {
            histories = null;
        }
        else if (filterHistory != null)
        {
            histories = filterHistory;
        }
        else
        {
            String cacheKey = String.format("lsq_filter_history_%s", action);
            // Read from preferences only once; afterwards the in-memory list is returned, and a
            // missing cache becomes an empty list.
            histories = (List<String>)TuSdkContext.sharedPreferences().loadSharedCacheObject(cacheKey);
            if (histories == null)
                histories = new ArrayList<String>(historyLimit);
            filterHistory = histories;
        }
        return histories;
    }

    /**
     * 设置激活的Activity(用于弹出界面)
     * 
     * @param activity Activity
     */
    @Override
    public void setActivity(Activity activity)
    {
        // A null activity is ignored, leaving any earlier helper in place.
        if (activity != null)
        {
            helperComponent = new TuSdkHelperComponent(activity);
        }
    }

    /**
     * 打开远程滤镜
     */
    private void openOnlineFilter()
    {
        // Both an activity (through setActivity) and a fragment class are needed before anything
        // can be shown.
        if (this.helperComponent == null || onlineFragmentClazz == null)
        {
            TLog.w("You need set OnlineFragmentClazz: %s", this.getClass());
            return;
        }
        // The class must implement TuFilterOnlineFragmentInterface and also extend the support
        // Fragment, since it is used as both below.
        if (!TuFilterOnlineFragmentInterface.class.isAssignableFrom(onlineFragmentClazz)
                || !Fragment.class.isAssignableFrom(onlineFragmentClazz))
        {
            TLog.w("You set OnlineFragmentClazz(%s) is not allow TuFilterOnlineFragmentInterface(%s) or Fragment(%s) in %s",
                    this.onlineFragmentClazz, TuFilterOnlineFragmentInterface.class.isAssignableFrom(onlineFragmentClazz),
                    Fragment.class.isAssignableFrom(onlineFragmentClazz), this.getClass());
            return;
        }

        TuFilterOnlineFragmentInterface onlineFilterListFragment = (TuFilterOnlineFragmentInterface)
                ReflectUtils.classInstance(onlineFragmentClazz);
        // Reflection may yield null, in which case nothing is presented.
        if (onlineFilterListFragment == null) return;
        onlineFilterListFragment.setAction(this.getAction());
        // With this bar as delegate, the user's choice returns through
        // onTuFilterOnlineFragmentSelected.
        onlineFilterListFragment.setDelegate(this);

        this.helperComponent.presentModalNavigationActivity((Fragment) onlineFilterListFragment);
    }


    /** 辅助组件(用于弹出界面) **/
    private TuSdkHelperComponent helperComponent;

    /**
     * 滤镜状态改变通知
     *
     * @param flp        滤镜包装类
     * @param item       滤镜包下载任务
     * @param taskStatus 滤镜包下载状态
     */
    @Override
    public void onFilterPackageStatusChanged(FilterLocalPackage flp, TuSdkDownloadItem item, DownloadTaskStatus taskStatus)
    {
        // Only downloads and removals in group mode are handled; other statuses fall through the
        // switch.
        if (item == null || taskStatus == null || !groupMode) return;
        switch (taskStatus) {
            case StatusDowned:
                onFilterDownloaded(item);
                break;
            case StatusRemoved:
                onFilterRemoved(item);
                break;
        }
    }

    private void onFilterDownloaded(TuSdkDownloadItem item)
    {
        StackFilterGroupTableView tableView = this.getStackFilterGroupTableView();
        if (tableView == null) return;
        // The whole item list is rebuilt from the package and then only the new group's row is
        // announced as inserted.
        List<GroupFilterItem> modeList = createGroupItems();
        int index = indexOfGroup(modeList, item.id);
        // A negative index means the downloaded group is not listed, e.g. a disableRuntime group
        // under the camera action, so the table is left as it was.
        if (index < 0) {
            TLog.w("This filter group [ %s ] could not be used in Camere component", FilterLocalPackage.shared().getGroupNameKey(item.id));
        } else {
            tableView.setModeList(modeList);
            tableView.getAdapter().notifyItemInserted(index);
        }
    }

    private void onFilterRemoved(TuSdkDownloadItem item)
    {
        StackFilterGroupTableView tableView = this.getStackFilterGroupTableView();
        if (tableView == null) return;
        // Removal happens while groups are in remove state, so the rebuilt items are all marked
        // acting to stay in that state.
        List<GroupFilterItem> modeList = createActingGroupItems();
        // The old index is looked up in the current list, before it is replaced.
        int oldIndex = indexOfGroup(tableView.getModeList(), item.id);
        if (oldIndex < 0) return;
        int newSelectedPosition = tableView.getSelectedPosition();
        tableView.setModeList(modeList);
        tableView.getAdapter().notifyItemRemoved(oldIndex);
        // If no item or the removed group was selected, selection falls back to the plain filter
        // item and the delegate is told; with [History, Filter, A, B, C], removing B while C (4)
        // is selected moves the selection to 3.
        if (newSelectedPosition == -1 || newSelectedPosition == oldIndex) {
            newSelectedPosition = indexOfFilter(modeList);
            pendingOption = null;
            notifyDelegate(GroupFilterItem.create(GroupFilterItem.GroupFilterItemType.TypeFilter), null);
            persistLastFilter((FilterOption)null);
        }
        else if (newSelectedPosition > oldIndex) {
            newSelectedPosition -= 1;
        }
        // Nothing is selected when the fallback finds no plain filter item.
        if (newSelectedPosition > -1)
            tableView.setSelectedPosition(newSelectedPosition, false);
    }

    private int indexOfGroup(List<GroupFilterItem> modeList, long groupId)
    {
        // Items without a filter group, such as history or online, are skipped; -1 means not
        // found.
        if (modeList == null) return -1;
        int index = -1;
        for(GroupFilterItem item : modeList)
        {
            index++;
            if (item.filterGroup == null) continue;
            if (item.filterGroup.groupId == groupId)
                return index;
        }
        return -1;
    }

    private int indexOfFilter(List<GroupFilterItem> modeList)
    {
        // Returns the index of the first plain filter item, or -1.
        if (modeList == null) return -1;
        int index = -1;
        for(GroupFilterItem item : modeList)
        {
            index++;
            if (item.type == GroupFilterItem.GroupFilterItemType.TypeFilter)
                return index;
        }
        return -1;
    }

    private List<GroupFilterItem> createActingGroupItems()
    {
        List<GroupFilterItem> modeList = createGroupItems();
        for(GroupFilterItem item : modeList)
        {
            item.isInActingType = true;
        }
        return modeList;
    }




    /**
     * 滤镜分组项 长按事件
     *
     * @param sender 滤镜分组GroupView
     */
    @Override
    public void onGroupFilterGroupViewLongClick(GroupFilterGroupViewBase sender)
    {
        // A long press closes any open filter row and switches every group into remove state.
        this.getStackFilterGroupTableView().hidenFilterItems();
        this.setGroupRemoveState(true);
    }

    /**
     * 滤镜分组项 删除事件
     *
     * @param sender 滤镜分组GroupView
     */
    @Override
    public void onGroupFilterGroupViewRemove(GroupFilterGroupViewBase sender)
    {
        // 删除
        if (sender != null && sender.getModel() != null && ((GroupFilterItem) sender.getModel()).filterGroup != null)
            FilterLocalPackage.shared().removeDownloadWithIdt(((GroupFilterItem) sender.getModel()).filterGroup.groupId);
    }

    /**
     * 滤镜选项被选中
     *
     * @param item   滤镜选项所在滤镜组数据实体
     * @param sender 滤镜选项组件View
     */
    @Override
    public void onFilterItemSeleced(GroupFilterItem item, GroupFilterItemViewBase sender)
    {
        // A delegate veto stops everything, including scrolling, saving and history.
        if (!notifyDelegate(item, sender)) return;

        // Only a newly chosen item is scrolled to the center, using the view of the current mode.
        if (!sender.isSelected())
        {
            if (groupMode)
                this.getStackFilterGroupTableView().smoothScrollByCenter(sender);
            else
                this.getStackFilterListTableView().smoothScrollByCenter(sender);
        }
        // The choice is saved as the last filter when that is enabled and recorded in history.
        persistLastFilter(item.filterOption);
        saveFilterHistory(item.filterOption);
    }


    /**
     * 滤镜组被选中
     *
     * @param item
     * @param sender
     * @param position
     */
    @Override
    public void onGroupItemSeleced(GroupFilterItem item, GroupFilterItemViewBase sender, int position)
    {
        // In remove state any tap just leaves that state and selects nothing.
        if (item.isInActingType) {
            this.exitRemoveState();
            return;
        }

        // The delegate is asked first, but its answer is applied only after the plain filter
        // reset.
        boolean shouldContinue = notifyDelegate(item, sender);

        // Choosing the plain filter resets the selection even if the delegate vetoes the tap.
        if (item.type == GroupFilterItem.GroupFilterItemType.TypeFilter)
            resetFilterSelection(item, sender, position);

        if (!shouldContinue) return;

        switch (item.type)
        {
            case TypeFilter:
                break;
            case TypeGroup:
            case TypeHistory:
                selectGroupItem(item, (StackFilterGroupView)sender, position);
                break;
            case TypeOnline:
                openOnlineFilter();
                break;
        }
    }

    /**
     * 退出删除状态
     */
    @Override
    public void exitRemoveState()
    {
        this.setGroupRemoveState(false);
    }

    /**
     * Flags every current item and reloads the table; with no view or no items it does nothing.
     */
    private void setGroupRemoveState(boolean inActingType) {
        StackFilterGroupTableView tableView = this.getStackFilterGroupTableView();
        if (tableView == null || tableView.getModeList() == null) return;
        for (GroupFilterItem item : tableView.getModeList()) {
            item.isInActingType = inActingType;
        }
        tableView.reloadData();
    }




    /**
     * 远程滤镜列表选择事件
     *
     * @param fragment
     * @param groupId  滤镜组ID
     */
    @Override
    public void onTuFilterOnlineFragmentSelected(TuFilterOnlineFragmentInterface fragment, final long groupId)
    {
        // The fragment is dismissed first when it is a TuSdkFragment.
        if (fragment != null && fragment instanceof TuSdkFragment) {
            ((TuSdkFragment) fragment).dismissActivityWithAnim();
        }
        // The group is selected 10 ms later on the view's handler instead of inline, after this
        // callback has returned.
        this.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selectOnlineGroup(groupId);
            }
        }, 10);
    }

    private void selectOnlineGroup(long groupId)
    {
        // Non-positive ids and a missing group view are ignored, as is a group not found in the
        // current list.
        if (groupId <= 0 || this.getStackFilterGroupTableView() == null) return;
        List<GroupFilterItem> modeList = this.getStackFilterGroupTableView().getModeList();
        if (modeList == null || modeList.isEmpty()) return;
        int index = indexOfGroup(modeList, groupId);
        // The group opens with no offset, using the same path as a tap on it.
        if (index != -1)
            showGroupFilters(modeList.get(index), index, 0);
    }
}
