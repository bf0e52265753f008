/*
 * Presents the service agreement and privacy policy for acceptance and tracks whether either
 * document has changed since it was accepted. ProtocolDialog builds text with two clickable
 * document titles that open WebViewActivity with a title and address; agreeing stores the accepted
 * flag under "privacy"/"accept1", and refusing hands over to ProtocolReconfirmDialog. The static
 * checkUpdate sends header-only requests for both documents and compares each Last-Modified value
 * with the one saved under "service" or "private". A changed value resets the accepted flag, so
 * acceptance, the two stored dates and the flag all share the "privacy" preferences.
 */
package cn.com.melneria.appcenter.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;
import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Env;
import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.utils.IntentUtils;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.module.terminal.webview.WebViewActivity;

import java.net.HttpURLConnection;

public class ProtocolDialog extends Dialog {
    private Activity activity;
    /**
     * Null until the user taps disagree; it then holds the reconfirmation dialog opened in its
     * place.
     */
    public ProtocolReconfirmDialog protocolReconfirmDialog;

    public ProtocolDialog(@NonNull Context context) {
        super(context);
        // The context must be an Activity, since it is cast here and used to start activities and
        // build the follow-up dialog.
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Back and outside taps are both disabled, so only the agree and disagree buttons can
        // close the dialog.
        setCancelable(false);
        setContentView(R.layout.protocol_dialog_layout);
        // The width is 90% of Env.screenWidthPx, truncated, so 360 gives 324.
        getWindow().getAttributes().width = (int) (Env.screenWidthPx * 0.9);
        getWindow().setBackgroundDrawableResource(R.drawable.shape_white_corner_bg);
        setCanceledOnTouchOutside(false);

        initContent();
        initListener();
    }


    private void initContent() {
        TextView contentTv = findViewById(R.id.tv_content);

        // 《服务协议》
        SpannableString serviceString = new SpannableString("《示例应用服务协议》");
        // The span covers the whole string, 0 to its length, so the full title including its
        // brackets is clickable.
        serviceString.setSpan(new BlueClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // WebViewActivity receives the page title under "title" and the address under
                // "uri_url".
                Bundle bundle = new Bundle();
                bundle.putString("title", "服务条款及使用协议");
                bundle.putString("uri_url", Interface.PCONLINE_SERVICE);
                IntentUtils.startActivity(activity, WebViewActivity.class, bundle);
            }
        }, 0, serviceString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // 《隐私政策》
        SpannableString privacyString = new SpannableString("《隐私政策》");
        privacyString.setSpan(new BlueClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "隐私政策");
                bundle.putString("uri_url", Interface.PCONLINE_PRIVATE_SERVICE);
                IntentUtils.startActivity(activity, WebViewActivity.class, bundle);
            }
        }, 0, privacyString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // A transparent highlight keeps a tapped link from being tinted while pressed.
        contentTv.setHighlightColor(Color.TRANSPARENT);
        // Clearing first and then appending keeps the spans of the two clickable titles in the
        // built text.
        contentTv.setText("");
        contentTv.append("亲爱的用户：\n" +
                "为保障您的权益，请在使用前阅读并理解");
        contentTv.append(serviceString);
        contentTv.append("和");
        contentTv.append(privacyString);
        contentTv.append(" 的协议内容，以了解您的权利和义务。点击同意即表示您已充分阅读并接受以上协议内容。阅读中，若对相关协议有任何疑问，可电话咨询020-12345678-0000。"
                + "我们将严格按照协议规定内容，使用和保护您的个人信息，为您提供更好的服务，感谢您的信任。");
        // Without a link movement method the clickable spans never receive taps.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initListener() {
        findViewById(R.id.tv_agree).setOnClickListener(view -> {
            // The same flag is set by ProtocolReconfirmDialog and cleared by checkUpdate when a
            // document changes.
            PreferencesUtils.setPreferences(getContext(), "privacy", "accept1", true);
            dismiss();
        });

        findViewById(R.id.tv_disagree).setOnClickListener(view -> {
            // The reconfirmation dialog is shown before this one is dismissed, so the user always
            // sees one of the two.
            protocolReconfirmDialog = new ProtocolReconfirmDialog(activity);
            protocolReconfirmDialog.show();
            dismiss();
        });
    }

    /**
     * Each request uses HEAD mode, so only headers are fetched; the work is done in doInBackground
     * and the two callbacks below are empty, so failures change no stored value.
     */
    public static void checkUpdate(Context context) {
        HttpManager.getInstance().asyncRequest(Interface.PCONLINE_SERVICE, new RequestCallBackHandler() {
            @Override
            public Object doInBackground(HttpManager.PCResponse result) {
                // Each guard must pass in turn: a response, status 200, a body object, headers, a
                // non-empty Last-Modified list and a non-empty first value; otherwise nothing is
                // stored.
                if (result != null) {
                    if (result.getCode() == HttpURLConnection.HTTP_OK) {
                        if (result.getResponse() != null) {
                            if (result.getHeaders() != null) {
                                if (result.getHeaders().get("Last-Modified") != null && result.getHeaders().get("Last-Modified").size() > 0) {
                                    if (!TextUtils.isEmpty(result.getHeaders().get("Last-Modified").get(0))) {
                                        String lastModified = result.getHeaders().get("Last-Modified").get(0);
                                        String oldModified = PreferencesUtils.getPreference(context, "privacy", "service", "");
                                        // On the first check the stored value is empty, so the
                                        // date is only recorded and the flag is left alone; if "A"
                                        // is stored and the header says "B", the flag is cleared
                                        // and "B" is stored.
                                        if (!TextUtils.isEmpty(oldModified)) {
                                            if (!oldModified.equals(result.getHeaders().get("Last-Modified").get(0))) {
                                                //有更新,重新提示用户是否接受协议
                                                PreferencesUtils.setPreferences(context, "privacy", "accept1", false);
                                            }
                                        }
                                        // The newest date is stored whether or not it changed, so
                                        // the next check compares against it.
                                        PreferencesUtils.setPreferences(context, "privacy", "service", lastModified);
                                    }
                                }
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            public void onResponse(Object obj, HttpManager.PCResponse result) {

            }

            @Override
            public void onFailure(int code, Exception e) {

            }
        }, HttpManager.RequestType.CACHE_FIRST, HttpManager.RequestMode.HEAD, null, null, null);

        // Same check for the privacy policy, tracked under its own "private" key but resetting the
        // same shared accepted flag.
        HttpManager.getInstance().asyncRequest(Interface.PCONLINE_PRIVATE_SERVICE, new RequestCallBackHandler() {
            @Override
            public Object doInBackground(HttpManager.PCResponse result) {
                if (result != null) {
                    if (result.getCode() == HttpURLConnection.HTTP_OK) {
                        if (result.getResponse() != null) {
                            if (result.getHeaders() != null) {
                                if (result.getHeaders().get("Last-Modified") != null && result.getHeaders().get("Last-Modified").size() > 0) {
                                    if (!TextUtils.isEmpty(result.getHeaders().get("Last-Modified").get(0))) {
                                        String lastModified = result.getHeaders().get("Last-Modified").get(0);
                                        String oldModified = PreferencesUtils.getPreference(context, "privacy", "private", "");
                                        if (!TextUtils.isEmpty(oldModified)) {
                                            if (!oldModified.equals(result.getHeaders().get("Last-Modified").get(0))) {
                                                //有更新,重新提示用户是否接受协议
                                                PreferencesUtils.setPreferences(context, "privacy", "accept1", false);
                                            }
                                        }
                                        PreferencesUtils.setPreferences(context, "privacy", "private", lastModified);
                                    }
                                }
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            public void onResponse(Object obj, HttpManager.PCResponse result) {

            }

            @Override
            public void onFailure(int code, Exception e) {

            }
        }, HttpManager.RequestType.CACHE_FIRST, HttpManager.RequestMode.HEAD, null, null, null);
    }
}
