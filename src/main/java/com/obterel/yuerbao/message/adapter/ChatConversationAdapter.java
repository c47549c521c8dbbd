/*
 * Shows the private-message conversation list and keeps it in the order the user sees.
 * reloadConversations reads every conversation from ConversationDao and attaches its contact
 * record. It flags the chatter ids the hosting ChatConversationFragment reports as pinned,
 * replaces the adapter's conversation items, and then applies the fragment's shield list.
 * sortConversations puts pinned rows first and newer rows before older ones, after which
 * bindItemViewHolder draws each row. Both fragment lookups cast the fragment passed to the
 * constructor, so that fragment must be a ChatConversationFragment.
 */
package com.obterel.yuerbao.message.adapter;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.im.model.IMShieldUser;
import com.obterel.yuerbao.message.R;
import com.obterel.yuerbao.message.fragment.ChatConversationFragment;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.utils.DateUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.im.xmppsdk.bean.ChatContact;
import com.valsaro.im.xmppsdk.bean.ChatConversation;
import com.valsaro.im.xmppsdk.db.ConversationDao;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 私信列表Adapter
 */
public class ChatConversationAdapter extends BaseRecyclerAdapter<ChatConversation> {

    /**
     * Both formats parse the same 17-digit timestamp that runs from the year down to milliseconds.
     * timeFormat is used only for sorting and localeTimeFormat only for the displayed time.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    DateFormat localeTimeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
    private ConversationDao conversationDao;

    public ChatConversationAdapter(Fragment fragment) {
        super(fragment, null);
        // context is the field the base adapter fills in, so the DAO is taken from the same
        // context the adapter was built with.
        conversationDao = ConversationDao.getInstant(context);
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ConversationViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_layout_conversation_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder u, int pos) {
        ConversationViewHolder holder = (ConversationViewHolder) u;
        ChatConversation item = items.get(pos);

        // Contact data attached by reloadConversations takes precedence for nick and avatar, and
        // the conversation's own copies are used only when no contact was found.
        ChatContact chatContact = item.getOpposite();
        String chatterId = item.getmChatterId();
        String nick = chatContact != null ? chatContact.getmNick() : item.getNick();
        String avatar = chatContact != null ? chatContact.getmAvatar() : item.getAvatar();
        String content = item.getmNewestMsgContent();
        String time = item.getmNewestMsgTime();
        boolean isBeShield = item.isBeSheild();
        // A shielded conversation never shows the unread badge, even when its count is above zero.
        int unRead = item.getmUreadCount();

        //设置昵称
        if (!TextUtils.isEmpty(nick)) {
            holder.nickView.setText(nick);
        } else {
            // With no nick, the chatter id is shown instead; if both are empty the nick text is
            // cleared.
            holder.nickView.setText(chatterId);
        }

        //设置消息预览内容
        holder.messageView.setText(content);

        //设置消息时间
        if (!TextUtils.isEmpty(time)) {
            // Null comes back from formatTime when the timestamp does not parse, and setText with
            // null leaves the view empty.
            holder.timeView.setText(formatTime(time));
        } else {
            holder.timeView.setText(null);
        }

        //设置未读消息数量
        if (unRead > 0 && !isBeShield) {
            holder.unreadView.setVisibility(View.VISIBLE);
            // Counts from 1 to 99 are shown as numbers, while 100 or more shows the fixed
            // max_message_count_str text.
            if (unRead > 99) {
                holder.unreadView.setText(R.string.max_message_count_str);
            } else {
                holder.unreadView.setText(String.valueOf(unRead));
            }
        } else {
            holder.unreadView.setVisibility(View.GONE);
        }

        //显示屏蔽图标
        if (isBeShield) {
            holder.disturbView.setVisibility(View.VISIBLE);
        } else {
            holder.disturbView.setVisibility(View.GONE);
        }

        //显示灰色背景
        if (item.isNeedTop()) {
            // Pinned rows get a flat light-grey background. Other rows get the selector drawable
            // back, because a recycled holder may still carry the grey.
            holder.itemView.setBackgroundColor(Color.parseColor("#f9f9f9"));
        } else {
            holder.itemView.setBackgroundResource(R.drawable.list_item_selector);
        }

        //设置头像
        ImageLoader.with(context).load(avatar).asAvatar().placeholder(R.drawable.shequ_img_avatar).into(holder.avatarView);
    }

    /**
     * 从数据库load所有的会话，并更新shield状态
     * <p/>
     * 标记需要置顶的会话
     */
    public synchronized void reloadConversations() {
        // Conversations are reloaded in full from the database on every call and are never merged
        // with the current rows.
        List<ChatConversation> datas = conversationDao.getConversationList();
        // Chatter ids the fragment wants pinned. A null or empty list only skips the pin check,
        // and contacts are still attached in that case.
        List<String> chatterIds = ((ChatConversationFragment) fragment).getStickContacts();
        if (null == chatterIds || chatterIds.isEmpty()) {//当没有需置顶的user
            for (ChatConversation _data : datas) {
                _data.setOpposite(conversationDao.getContact(_data.getmChatterId()));
            }
        } else {
            for (ChatConversation _data : datas) {
                String chatterId = _data.getmChatterId();
                _data.setOpposite(conversationDao.getContact(chatterId));
                if (chatterIds.contains(chatterId)) {//需要置顶
                    // The flag is only ever set to true in this method and is never cleared here.
                    _data.setNeedTop(true);
                }
            }
        }
        //去掉已有的会话数据
        for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            // Only ChatConversation objects are removed, so any other object type in items
            // survives the reload and keeps its place before the new rows.
            Object object = iterator.next();
            if (object instanceof ChatConversation) {
                iterator.remove();
            }
        }
        items.addAll(datas);
        // The order matters. Shield flags are read from items, so they must come after addAll, and
        // sorting needs the pin flags set above. Notifying last redraws the list once, in its
        // final state.
        updateShieldState();
        sortConversations();
        notifyDataSetChanged();
    }

    /**
     * 更新屏蔽状态
     */
    public void updateShieldState() {
        // The shield list comes from the same fragment cast as in reloadConversations.
        List<IMShieldUser> shieldUsers = ((ChatConversationFragment) fragment).getShieldUsers();
        // When the list is null or empty, every existing shield flag is left as it was.
        if (shieldUsers != null && !shieldUsers.isEmpty()) {
            for (Object object : items) {
                if (object instanceof ChatConversation) {
                    ChatConversation data = (ChatConversation) object;
                    String chatterId = data.getmChatterId();
                    // The lookup builds a new IMShieldUser from the chatter id, so a match depends
                    // on how IMShieldUser defines equality.
                    if (shieldUsers.contains(new IMShieldUser(chatterId)))
                        data.setIsBeSheild(true);
                    else
                        data.setIsBeSheild(false);
                }
            }
        }
    }

    /**
     * Sorts items in place and does not notify. Callers other than reloadConversations must call
     * notifyDataSetChanged themselves.
     */
    public void sortConversations() {
        Collections.sort(items, new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                // An object that is not a ChatConversation counts as unpinned with time 0, so it
                // sorts after dated rows in the unpinned group.
                boolean isLhsTop = false;
                boolean isRhsTop = false;
                long l = 0;
                long r = 0;
                try {
                    if (lhs instanceof ChatConversation) {
                        ChatConversation data = (ChatConversation) lhs;
                        l = parseTimeMillis(data.getmNewestMsgTime());
                        isLhsTop = data.isNeedTop();
                    }
                    if (rhs instanceof ChatConversation) {
                        ChatConversation data = (ChatConversation) rhs;
                        r = parseTimeMillis(data.getmNewestMsgTime());
                        isRhsTop = data.isNeedTop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Inside the same pin group, a newer time comes first. For example, l = 5000 and r
                // = 3000 returns -1, so lhs is placed ahead of rhs.
                if (isLhsTop == isRhsTop) {
                    return l > r ? -1 : (l < r ? 1 : 0);
                }
                // Across groups, the pinned side always sorts first, whatever the times are.
                return isLhsTop ? -1 : 1;
            }
        });
    }

    /**
     * Converts a conversation timestamp into epoch milliseconds. An empty string or a parse
     * failure gives 0, which sends that row to the end of its pin group.
     */
    private long parseTimeMillis(String timeStamp) {
        long l = 0;
        if (!TextUtils.isEmpty(timeStamp)) {
            try {
                l = timeFormat.parse(timeStamp).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return l;
    }

    /**
     * The list has a single row layout, so every position reports view type 0.
     */
    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * Turns a stored timestamp into relative text through DateUtils, returning null if the string
     * does not parse.
     */
    private String formatTime(String time) {
        String strResult = null;
        try {
            Date dateNow = localeTimeFormat.parse(time);
            // formatRelativeTime takes whole seconds as an int, so the milliseconds are divided by
            // 1000 before the cast.
            strResult = DateUtils.formatRelativeTime((int) (dateNow.getTime() / 1000));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strResult;
    }


    /**
     * Looks up the row's child views once, so bindItemViewHolder can reuse them each time the row
     * is recycled.
     */
    class ConversationViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView avatarView;
        TextView nickView;
        TextView messageView;
        TextView unreadView;
        TextView timeView;
        ImageView disturbView;

        public ConversationViewHolder(View itemView) {
            super(itemView);

            avatarView = (RoundedImageView) itemView.findViewById(R.id.iv_avatar);
            nickView = (TextView) itemView.findViewById(R.id.tv_nick_name);
            messageView = (TextView) itemView.findViewById(R.id.tv_message);
            unreadView = (TextView) itemView.findViewById(R.id.tv_num);
            timeView = (TextView) itemView.findViewById(R.id.tv_message_time);
            disturbView = (ImageView) itemView.findViewById(R.id.iv_disturb);
        }
    }


}
