/*
 * Renders one chat conversation in a RecyclerView, where each ChatMessageItem is either a tip row
 * or a wrapped ChatMessage shown as sent or received text or image. getViewType picks one of five
 * row kinds, createItemViewHolder inflates the matching layout, and bindItemViewHolder fills it
 * through bindTime, bindAvatar and the text or image binders. Text bodies are joined from parsed
 * child parts, given clickable spans by applyTemplateLinks and then linkifyUrls, checked against
 * word lists for a warning line, and given a long-press copy and report popup. The shared items
 * list is kept sorted by mergeMessages, which addMessages and loadPreviousMessages both go
 * through, and bindTime relies on that order to compare each row with the rows above it.
 */
package com.obterel.yuerbao.im.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.analyse.AnalyseAgent;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.im.ChatMessageItem;
import com.obterel.yuerbao.message.R;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.im.xmppsdk.bean.ChatMessage;
import com.valsaro.im.xmppsdk.bean.ChatMessage.Direct;
import com.valsaro.im.xmppsdk.bean.ChatMessage.Status;
import com.valsaro.im.xmppsdk.bean.childbody.ChildTXT;
import com.valsaro.im.xmppsdk.bean.childbody.UnparseChildBody;
import com.valsaro.im.xmppsdk.db.MessageDao;
import com.valsaro.im.xmppsdk.util.DateUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.meituan.robust.patch.RobustModify;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatListAdapter extends BaseRecyclerAdapter<ChatMessageItem> {

    /**
     * View-type codes produced by getViewType and consumed by createItemViewHolder; getViewType
     * falls back to 0, which matches none of these codes.
     */
    private static final int MSG_RECEIVE_TXT = 1;
    private static final int MSG_SEND_TXT = 2;
    private static final int MSG_RECEIVE_IMG = 3;
    private static final int MSG_SEND_IMG = 4;
    private static final int MSG_TIP = 5;

    /**
     * Only passed to MessageDao.getMsgBeforeSpecialId as its ordering flag when older messages are
     * loaded.
     */
    private boolean isReverse = false;
    private MessageDao messageDao;
    /**
     * Read once in the constructor from the logged-in account's mUId, and used as sender or
     * receiver in link-click analytics events.
     */
    private String selfUserId;
    private String peerUserId;
    private String sessionId;
    /**
     * Avatar URLs stay null until setAvatars or setPeerAvatar is called, and bindAvatar loads no
     * image while they are empty.
     */
    private String selfAvatar;
    private String peerAvatar;
    private LayoutInflater layoutInflater;
    /**
     * Target of the copy action in showCopyPopup.
     */
    private ClipboardManager clipboardManager;

    /**
     * The current account's user info must already be non-null here, because its mUId is read
     * directly; the message list is wrapped into ChatMessageItem objects before the base class
     * stores it.
     */
    public ChatListAdapter(String peerUserId, String sessionId, Activity context, List<ChatMessage> data, boolean isReverse) {
        super(context, ChatMessageItem.wrapMessages(data));
        layoutInflater = LayoutInflater.from(context);
        messageDao = MessageDao.getInstant(context);
        this.peerUserId = peerUserId;
        this.sessionId = sessionId;
        this.selfUserId = String.valueOf(AccountManager.getInstance().getUserInfo().mUId);
        this.isReverse = isReverse;
        // Uses the context field set by the super call, so it has to come after super.
        clipboardManager = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Each message kind has its own layout, but all four share MessageViewHolder, so ids
        // missing from a layout simply give null fields.
        if (viewType == MSG_SEND_TXT) {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_send_txt, parent, false));
        } else if (viewType == MSG_RECEIVE_TXT) {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_receive_txt, parent, false));
        } else if (viewType == MSG_SEND_IMG) {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_send_image, parent, false));
        } else if (viewType == MSG_RECEIVE_IMG) {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_receive_image, parent, false));
        } else if (viewType == MSG_TIP) {
            // Tip rows are the only kind using TipViewHolder.
            return new TipViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.im_view_chat_listview_tip, parent, false));
        }
        return null;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ChatMessageItem item = getItemAt(position);
        // Tip text may carry spans, and LinkMovementMethod is what lets a ClickableSpan in it
        // react to taps.
        if (viewHolder.getItemViewType() == MSG_TIP) {
            TipViewHolder tipViewHolder = (TipViewHolder) viewHolder;
            tipViewHolder.tipText.setText(item.getText());
            tipViewHolder.tipText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            final ChatMessage message = item.getMessage();
            final MessageViewHolder holder = (MessageViewHolder) viewHolder;
            // Time and avatar are bound for every message row before the content, whatever the
            // message type.
            bindTime(message.getMsgTime(), holder, position);
            bindAvatar(message.getmDirect(), holder);
            // Type 0 is text and type 1 is an image; any other type was given a text layout by
            // getViewType and shows a fixed notice here.
            switch (message.getMsgType()) {
                case 0:
                    bindTextMessage(message, holder);
                    break;
                case 1:
                    bindImageMessage(message, holder);
                    break;
                default:
                    addRequest(holder);
                    break;
            }

            // Progress and error state are managed only for sent rows, and both visibility
            // branches are always set because holders are reused by other positions.
            if (message.getmDirect() == Direct.SEND) {
                if (message.getStatus() == Status.INPROGRESS) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }

                if (message.getStatus() == Status.FAIL
                        || message.getStatus() == Status.UPLOADINGFAIL) {
                    holder.errorIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.errorIcon.setVisibility(View.GONE);
                }

                // Resending is delegated to the hosting activity, so the context passed to the
                // constructor has to be a ChatActivity or the cast fails when the icon is tapped.
                holder.errorIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ChatActivity) context).resendMessage(message);
                    }
                });
            }
        }
    }

    @Override
    public int getViewType(int position) {
        final ChatMessageItem item = getItemAt(position);
        ChatMessage message = item.getMessage();
        // A null message marks a tip item rather than a chat message.
        if (message != null) {
            // Only type 1 gets an image layout; every other type, including unknown ones, gets a
            // text layout for its direction.
            if (message.getMsgType() == 1) {
                if (message.getmDirect() == Direct.SEND) {
                    return MSG_SEND_IMG;
                } else {
                    return MSG_RECEIVE_IMG;
                }
            } else {
                if (message.getmDirect() == Direct.SEND) {
                    return MSG_SEND_TXT;
                } else {
                    return MSG_RECEIVE_TXT;
                }
            }
        } else {
            // A tip item is shown only when it is checked and has text; otherwise it falls through
            // to 0.
            if (item.isChecked() && !TextUtils.isEmpty(item.getText())) {
                return MSG_TIP;
            }
        }
        return 0;
    }

    /**
     * Holds the views of all four message layouts; findViewById returns null for any id a given
     * layout does not contain.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView avatarView;
        TextView dateText;
        TextView verboseText;
        ProgressBar progressBar;
        ImageView errorIcon;
        ImageView picView;
        TextView contentText;

        public MessageViewHolder(View itemView) {
            super(itemView);
            avatarView = (RoundedImageView) itemView.findViewById(R.id.ic_avater);
            dateText = (TextView) itemView.findViewById(R.id.tv_datetime);
            verboseText = (TextView) itemView.findViewById(R.id.tv_verbose);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_im);
            errorIcon = (ImageView) itemView.findViewById(R.id.iv_error);
            picView = (ImageView) itemView.findViewById(R.id.iv_pic);
            contentText = (TextView) itemView.findViewById(R.id.tv_chat_content);
        }
    }

    class TipViewHolder extends RecyclerView.ViewHolder {
        TextView tipText;

        public TipViewHolder(View itemView) {
            super(itemView);
            tipText = (TextView) itemView.findViewById(R.id.tv_chat_tip);
        }
    }

    @Override
    public int getDataCount() {
        // items is the list held by BaseRecyclerAdapter, so the count includes tip items.
        return items.size();
    }

    /**
     * Sorts the shared list in place, the same ordering mergeMessages keeps, then returns the
     * first message whose status is SUCCESS; tip items have a null message and are skipped, and
     * null is returned when none has succeeded.
     */
    public ChatMessage getFirstSuccessMessage() {
        Collections.sort(items);
        ChatMessage chatMessage = null;
        for (ChatMessageItem item : items) {
            chatMessage = item.getMessage();
            if (chatMessage != null && chatMessage.getStatus() == Status.SUCCESS) {
                return chatMessage;
            }
        }
        return null;
    }

    /**
     * 返回上一条不是tip的消息
     *
     * @param position 当前条
     */
    private ChatMessage getPreviousMessage(int position) {
        // Walks backwards from position - 1 down to 0; any checked item is skipped here even with
        // empty text, unlike getViewType, so null comes back when position is 0 or every earlier
        // item is checked.
        for (int i = 1; i <= position; i++) {
            ChatMessageItem item = getItemAt(position - i);
            if (!item.isChecked()) {
                return item.getMessage();
            }
        }
        return null;
    }

    public void addMessages(List<ChatMessage> messages) {
        // Same path as loading history, so incoming messages are deduplicated and sorted with the
        // rest.
        mergeMessages(messages);
    }

    public void loadPreviousMessages() {
        // Passes null as the special id and false as the last flag to the DAO, then merges so that
        // messages already shown are not doubled.
        List<ChatMessage> localMessages = messageDao.getMsgBeforeSpecialId(peerUserId, null, isReverse, false);
        mergeMessages(localMessages);
    }

    public void mergeMessages(List<ChatMessage> localMessages) {
        // The HashSet removes duplicates using ChatMessageItem's own equality; since the new items
        // go in first and HashSet.addAll keeps an element already present, the newly wrapped copy
        // wins over an equal existing one.
        Set<ChatMessageItem> allMessages = new HashSet<ChatMessageItem>(ChatMessageItem.wrapMessages(localMessages));
        allMessages.addAll(items);
        items.clear();
        items.addAll(allMessages);
        // Set iteration order is arbitrary, so the list has to be sorted again before it is shown.
        Collections.sort(items);
        // A full refresh, because the merge can insert items anywhere in the list.
        notifyDataSetChanged();
    }

    private void bindTime(String timeStr, MessageViewHolder holder, int position) {
        // The first row always shows its time, as there is nothing above it to compare with.
        if (position == 0) {
            String date = DateUtils.rebuildChatTime(timeStr);
            holder.dateText.setText(date);
            holder.dateText.setVisibility(View.VISIBLE);
        } else {
            ChatMessage beforeMessage = getPreviousMessage(position);
            // The time is hidden only when DateUtils.isCloseEnough matches the nearest earlier
            // unchecked item; with no such item the time is shown.
            if (beforeMessage != null && DateUtils.isCloseEnough(timeStr, beforeMessage.getMsgTime())) {
                holder.dateText.setVisibility(View.GONE);
            } else {
                String date = DateUtils.rebuildChatTime(timeStr);
                holder.dateText.setText(date);
                holder.dateText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindAvatar(Direct direct, MessageViewHolder holder) {
        // Received rows show the peer avatar with a placeholder and open the peer's profile page.
        if (direct == Direct.RECEIVE) {
            if (!TextUtils.isEmpty(peerAvatar)) {
                ImageLoader.with(context).load(peerAvatar)
                        .circle()
                        .placeholder(R.drawable.shequ_img_avatar)
                        .into(holder.avatarView);
            }
            // The profile click is attached only when the peer id is known.
            if (!TextUtils.isEmpty(peerUserId)) {
                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putString("user_id", peerUserId);
                        HBRouter.open(context, "yuerbao://yb/user/main", b);
                    }
                });
            }
        } else {
            if (!TextUtils.isEmpty(selfAvatar)) {
                ImageLoader.with(context).load(selfAvatar)
                        .circle()
                        .into(holder.avatarView);
            }
            // The own-avatar click reads the account at tap time and does nothing if its user info
            // is null by then.
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AccountManager.getInstance().getUserInfo() != null) {
                        Bundle b = new Bundle();
                        b.putString("user_id", String.valueOf(AccountManager.getInstance().getUserInfo().mUId));
                        HBRouter.open(context, "yuerbao://yb/user/main", b);
                    }
                }
            });
        }
    }

    private void bindTextMessage(final ChatMessage message, final MessageViewHolder holder) {
        List<UnparseChildBody> unparseChildBodies = message.getBodyList();
        // Content, long-press and hint are reset first because the holder may still show a
        // previous message.
        holder.contentText.setText("");
        holder.contentText.setOnLongClickListener(null);
        holder.verboseText.setVisibility(View.GONE);
        // A message with no body parts stays blank.
        if (unparseChildBodies == null || unparseChildBodies.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        Map<String, String> linkMap = new HashMap<>();
        for (UnparseChildBody childBody : unparseChildBodies) {
            try {
                ChildTXT childTXT = ChildTXT.parse(childBody);
                // A null parse stops binding the whole message, and the content stays the empty
                // text set above.
                if (childTXT == null) {
                    return;
                }
                String txt = childTXT.getmTxt();
                if (!TextUtils.isEmpty(txt)) {
                    // Type 2 parts are links: their text is wrapped in "/{{" and "}}" and the
                    // marked string maps to the decoded value, so text "Help" with value "a%2Fb"
                    // appends "/{{Help}}" and maps it to "a/b".
                    if (childTXT.getmType() == 2) {
                        String newTxt = "/{{" + txt + "}}";
                        sb.append(newTxt);
                        linkMap.put(newTxt, URLDecoder.decode(childTXT.getmValue(), "utf-8"));
                    } else {
                        sb.append(txt);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(sb);
        if (!TextUtils.isEmpty(ssb)) {
            // Template markers are turned into links before the URL scan, so the scan sees the
            // final display text.
            ssb = linkifyUrls(applyTemplateLinks(ssb, linkMap, message.getmDirect()), message.getmDirect());
            holder.contentText.setText(ssb);
            holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            // The warning check runs on the text with markers already removed.
            bindSensitiveHint(ssb.toString(), holder);
            // The copy action gets the plain text without spans.
            final String plainText = ssb.toString();
            holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showCopyPopup(holder.contentText, message.getmDirect(), plainText);
                    return false;
                }
            });
        }
    }

    private void bindImageMessage(ChatMessage message, MessageViewHolder holder) {
        final String remark = message.getRemark();
        final String url = message.getUrl();
        // A local file named by the remark is preferred over the remote URL as long as it still
        // exists.
        if (!TextUtils.isEmpty(remark) && new File(remark).exists()) {
            String path = "file://" + remark;
            ImageLoader.with(context)
                    .load(path)
                    .placeholder(R.drawable.im_img_placeholder)
                    .into(holder.picView);
        } else if (!TextUtils.isEmpty(url)) {
            // The remote image is loaded with the "!imthumb.jpg" suffix appended to its URL.
            String newurl = url + "!imthumb.jpg";
            ImageLoader.with(context)
                    .load(newurl)
                    .placeholder(R.drawable.im_img_placeholder)
                    .into(holder.picView);
        }
        // The tap repeats the same file-then-URL check, choosing the local path or the URL with
        // "!imfull.jpg" appended, and shows a toast when neither is available.
        holder.picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RobustModify.modify();
                String pathOrUrl = null;
                if (!TextUtils.isEmpty(remark) && new File(remark).exists()) {
                    pathOrUrl = remark;
                } else if (!TextUtils.isEmpty(url)) {
                    pathOrUrl = url + "!imfull.jpg";
                } else {
                    ToastUtils.showToastById(R.string.photo_unexists);
                }
            }
        });
    }

    private void addRequest(MessageViewHolder holder) {
        // Fixed notice for message types that have no binder.
        holder.contentText.setText("消息格式不支持");

    }

    private SpannableStringBuilder applyTemplateLinks(SpannableStringBuilder ssb, Map<String, String> links, final Direct direct) {
        Pattern mPattern;
        try {
            // The lazy +? stops each match at the first closing braces, so two links in one
            // message stay separate matches.
            mPattern = Pattern.compile("/\\{\\{.+?\\}\\}");
            final Matcher mMatcher = mPattern.matcher(ssb);
            while (mMatcher.find()) {
                String start = mMatcher.group(0);
                // The lookup key is the full marked string, the same key bindTextMessage put into
                // the map.
                final String url = links.get(start);
                // Drops the three-character "/{{" prefix and the two-character "}}" suffix,
                // leaving the display text.
                start = start.substring(3, start.length() - 2);
                int startPoint = mMatcher.start();
                int endPoint = mMatcher.end();
                // Each replacement makes the builder five characters shorter.
                ssb = ssb.replace(startPoint, endPoint, start);
                // The matcher reads the builder directly, so after the text changes its region is
                // reset to start just after the inserted text, and the search continues from there
                // to the new end.
                mMatcher.region(startPoint + start.length(), ssb.length());
                // The span covers only the display text, which now ends five characters before the
                // old match end; for "Hi /{{Help}}" the match is 3 to 12, the text becomes "Hi
                // Help", and the span is 3 to 7.
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        String sender = null;
                        String receiver = null;
                        if (direct == Direct.RECEIVE) {
                            sender = peerUserId;
                            receiver = selfUserId;
                        } else {
                            sender = selfUserId;
                            receiver = peerUserId;
                        }

                        // Analytics payload for the click; the sender and receiver come from the
                        // message direction, and if encoding the URL fails the url key is simply
                        // left out.
                        Map<String, Object> map = new HashMap<>();
                        map.put("page", "ChatActivity");
                        try {
                            map.put("url", URLEncoder.encode(url, "utf-8"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        map.put("sender", sender);
                        map.put("receiver", receiver);
                        AnalyseAgent.peekInstance().eventClick("IMUrlClickEvent", map);
                        UrlRouter.openUrl(url, context);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Template links always use the same link color with an underline,
                        // whatever the direction.
                        ds.setColor(context.getResources().getColor(R.color.link_im_0099e5));
                        ds.setUnderlineText(true);
                    }
                }, startPoint, endPoint - 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssb;
    }

    private SpannableStringBuilder linkifyUrls(SpannableStringBuilder ssb, final Direct direct) {
        Pattern mPattern;
        try {
            // First pass finds general http, https or ftp URLs with a host name or IPv4 address,
            // an optional port and an optional path.
            mPattern = Pattern.compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?");
            Matcher mMatcher = mPattern.matcher(ssb);
            while (mMatcher.find()) {
                final String txt = mMatcher.group(0);
                if (!TextUtils.isEmpty(txt)) {
                    // URLs containing either listed domain are skipped here and handled by the
                    // second pass.
                    if (txt.contains("minebex.com") || txt.contains("yuerbao.com")) {
                        continue;
                    } else {
                        int startPoint = mMatcher.start();
                        int endPoint = mMatcher.end();
                        // Other URLs are styled as links, but tapping them shows only a toast
                        // saying the link cannot be opened.
                        ssb.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View v) {
                                ToastUtils.showShortToast("对不起，暂不支持此链接跳转");
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Received bubbles use the main text color and sent bubbles use
                                // white for the link text.
                                if (direct == Direct.RECEIVE)
                                    ds.setColor(context.getResources().getColor(R.color.text_main_33));
                                else
                                    ds.setColor(context.getResources().getColor(R.color.white));
                                ds.setUnderlineText(true);
                            }
                        }, startPoint, endPoint, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // Second pass matches http or https URLs on the three listed domains, with an optional
            // subdomain; these spans log an analytics event and open through UrlRouter.
            mPattern = Pattern.compile("(http|https)://([\\w]+\\.)?(mizhe\\.com|beibei\\.com|yuerbao\\.com)/[\\.\\w\\/-]*(\\?)?[\\w\\/\\&={},\"\":#%]*");
            mMatcher = mPattern.matcher(ssb);
            while (mMatcher.find()) {
                final String txt = mMatcher.group(0);
                if (!TextUtils.isEmpty(txt)) {
                    int startPoint = mMatcher.start();
                    int endPoint = mMatcher.end();
                    ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View v) {
                            String sender = null;
                            String receiver = null;
                            if (direct == Direct.RECEIVE) {
                                sender = peerUserId;
                                receiver = selfUserId;
                            } else {
                                sender = selfUserId;
                                receiver = peerUserId;
                            }

                            Map<String, Object> map = new HashMap<>();
                            map.put("page", "ChatActivity");
                            try {
                                map.put("url", URLEncoder.encode(txt, "utf-8"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            map.put("sender", sender);
                            map.put("receiver", receiver);
                            AnalyseAgent.peekInstance().eventClick("IMUrlClickEvent", map);
                            UrlRouter.openUrl(txt, context);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            if (direct == Direct.RECEIVE)
                                ds.setColor(context.getResources().getColor(R.color.text_main_33));
                            else
                                ds.setColor(context.getResources().getColor(R.color.white));
                            ds.setUnderlineText(true);
                        }
                    }, startPoint, endPoint, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssb;
    }

    private void showCopyPopup(View v, final Direct direct, final String text) {
        // Empty text shows no popup.
        if (!TextUtils.isEmpty(text)) {
            LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.im_view_msg_text_pop, null, false);
            TextView tvCopy = ((TextView) linearLayout.findViewById(R.id.tv_pop_copy));
            TextView tvReport = ((TextView) linearLayout.findViewById(R.id.tv_pop_report));
            View line = linearLayout.findViewById(R.id.line);
            // Reporting is offered only for received messages, so the report entry and its divider
            // are hidden for sent ones.
            if (direct == Direct.SEND) {
                tvReport.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
            // The last argument makes the popup focusable, so it takes input while it is shown.
            final PopupWindow popup = new PopupWindow(linearLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            tvCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    // The popup is dismissed first, then the whole plain text of the message goes
                    // to the clipboard as one clip.
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("zhazha", text));
                }
            });
            tvReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    Bundle b = new Bundle();
                    // The report names the peer as the reported party, with report type "1".
                    b.putString("correlationID", peerUserId);
                    b.putString("reportType", "1");
                    HBRouter.open(context, "yuerbao://bb/forum/complain", b);
                }
            });
            popup.setFocusable(true);
            popup.setTouchable(true);
            popup.setOutsideTouchable(true);
            // Outside touches dismiss a PopupWindow reliably only when it has a background, hence
            // the transparent drawable.
            popup.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));

            int location[] = new int[2];
            v.getLocationOnScreen(location);
            // The popup sits 42dp above the text's top edge, and its left edge is 28dp left of the
            // text's center; for a view at x 100 with width 200 the left edge is 200 pixels minus
            // 28dp.
            popup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - AndroidUtils.dp2px(context, 28.0F), location[1] - AndroidUtils.dp2px(context, 42.0F));
            popup.update();
        }
    }

    /**
     * Affects only rows bound after the call; rows already on screen keep their images until they
     * are bound again.
     */
    public void setAvatars(String selfAvatar, String peerAvatar) {
        this.selfAvatar = selfAvatar;
        this.peerAvatar = peerAvatar;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Changes only the peer avatar and leaves the own one as it was.
     */
    public void setPeerAvatar(String peerAvatar) {
        this.peerAvatar = peerAvatar;
    }

    private void bindSensitiveHint(String content, MessageViewHolder holder) {
        // Both word lists are read from resources on every bind.
        String[] blackWordArrayOther = context.getResources().getStringArray(R.array.black_word_other_im);
        String[] blackWordArrayPay = context.getResources().getStringArray(R.array.black_word_pay);
        // The other-IM list is checked first and its first hit wins, so a message matching both
        // lists shows only that hint.
        for (String word : blackWordArrayOther) {
            if (content.contains(word)) {
                holder.verboseText.setVisibility(View.VISIBLE);
                holder.verboseText.setText(R.string.sensitive_hint_other_im);
                return;
            }
        }

        for (String word : blackWordArrayPay) {
            if (content.contains(word)) {
                holder.verboseText.setVisibility(View.VISIBLE);
                holder.verboseText.setText(R.string.sensitive_hint_pay);
                return;
            }
        }
        // No word matched, so the warning line stays hidden.
        holder.verboseText.setVisibility(View.GONE);
    }
}
