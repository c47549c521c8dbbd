/*
 * Shows one system message, found by the mid extra, as HTML in a WebView along with its creation
 * time, and lets the user delete it from the action bar. onCreate hides the content and shows the
 * loading state before loadMessage sends the detail request. detailListener then swaps in the
 * content, or an error view whose retry sends the request again. Deleting goes through a
 * confirmation dialog to deleteMessage, and deleteListener posts a MessageDeletedEvent with the id
 * and closes the screen when the server reports success. onDestroy cancels both requests if they
 * were created.
 */
package com.obterel.yuerbao.message.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.message.MessageResourceIds;
import com.obterel.yuerbao.message.event.MessageDeletedEvent;
import com.obterel.yuerbao.message.model.SystemMessageItem;
import com.obterel.yuerbao.message.request.MessageDeleteRequest;
import com.obterel.yuerbao.message.request.MessageDetailRequest;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.hbhybrid.HybridUrlHelper;
import com.valsaro.android.netlibrary.listener.RequestListener;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.utils.DateUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.views.EmptyView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import org.greenrobot.eventbus.EventBus;

@Router(bundleName = "Message", isPublic = false, value = {"bb/c2c/message_detail"})
public class SystemMessageDetailActivity extends SwipeBackActivity {

    private TextView timeView;
    private WebView webView;
    private int messageId;
    private LinearLayout contentLayout;
    private EmptyView emptyView;
    private MessageDetailRequest messageDetailRequest;
    private MessageDeleteRequest messageDeleteRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MessageResourceIds.layout.message_activity_system_message_detail);

        setPageTitle((CharSequence) "通知详情");

        // A missing extra gives 0, and that id is still sent in the detail request.
        messageId = getIntent().getIntExtra("mid", 0);
        timeView = (TextView) findViewById(MessageResourceIds.id.tv_msg_time);
        webView = (WebView) findViewById(MessageResourceIds.id.webview_msg_detail);
        webView.setWebViewClient(new MsgDetailWebViewClient());
        contentLayout = (LinearLayout) findViewById(MessageResourceIds.id.ll_msg_content);
        emptyView = (EmptyView) findViewById(MessageResourceIds.id.ev_empty);
        contentLayout.setVisibility(View.GONE);
        emptyView.showLoading();
        loadMessage();

    }

    private RequestListener<SystemMessageItem> detailListener = new RequestListener<SystemMessageItem>() {
        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(SystemMessageItem messageItem) {
            emptyView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            // gmtCreate is in seconds; the long literal keeps the product a long, so 1500000000
            // becomes 1500000000000 ms.
            timeView.setText(DateUtils.formatTime(messageItem.gmtCreate * 1000L));
            // The content field is loaded as an HTML document in UTF-8 with no base URL.
            webView.loadDataWithBaseURL(null, messageItem.content, "text/html", "UTF-8", null);
        }

        @Override
        public void onError(Exception exception) {
            emptyView.showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    // The request is sent again before the loading state replaces the error view;
                    // both happen on the same click.
                    loadMessage();
                    emptyView.showLoading();
                }
            });
        }
    };

    private class MsgDetailWebViewClient extends WebViewClient {
        public MsgDetailWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs that HybridUrlHelper accepts with the activity's context are consumed here:
            // loading stops, and returning true keeps the WebView from opening them. All other
            // URLs get the default handling.
            if (HybridUrlHelper.handleUrl(url, context)) {
                webView.stopLoading();
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    private RequestListener<BaseModel> deleteListener = new RequestListener<BaseModel>() {
        @Override
        public void onFinish() {

        }

        @Override
        public void onSuccess(BaseModel baseModel) {
            // A delivered response can still report failure; then the server's own message is
            // shown and the screen stays open.
            if (baseModel.success) {
                ToastUtils.showToast(MessageResourceIds.string.message_msg_delete_success);
                // Posting the deleted id lets subscribers of MessageDeletedEvent drop the message
                // before this screen closes.
                EventBus.getDefault().post(new MessageDeletedEvent(messageId));
                finish();
            } else {
                ToastUtils.showToast(baseModel.message);
            }
        }

        @Override
        public void onError(Exception e) {

        }
    };

    private void loadMessage() {
        messageDetailRequest = new MessageDetailRequest();
        messageDetailRequest.setMessageId(messageId);
        messageDetailRequest.setRequestListener(detailListener);
        messageDetailRequest.enqueue();
    }

    private void deleteMessage() {
        messageDeleteRequest = new MessageDeleteRequest();
        // The delete request takes the id as a String, while the detail request takes the int.
        messageDeleteRequest.setMessageId(String.valueOf(messageId));
        messageDeleteRequest.setRequestListener(deleteListener);
        messageDeleteRequest.enqueue();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        // onOptionsItemSelected matches item id 0 to open the confirmation; SHOW_AS_ACTION_ALWAYS
        // keeps the icon in the action bar.
        menu.add(Menu.NONE, 0, Menu.NONE, MessageResourceIds.string.message_msg_delete)
                .setIcon(MessageResourceIds.drawable.ic_navbar_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 0:
                // Nothing is deleted until the positive button is pressed; the negative button
                // only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("确定要删除这条消息吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMessage();
                    }


                });

                builder.show();
                break;
            case android.R.id.home:
                onBackPressed();
                break;

        }
        // Returns true for every item, including ones matched by neither case.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each field holds only the latest request, since every retry in loadMessage replaces it;
        // the null checks cover a screen left before any delete was started.
        if (messageDetailRequest != null) {
            messageDetailRequest.cancel();
        }

        if (messageDeleteRequest != null) {
            messageDeleteRequest.cancel();
        }
    }
}
