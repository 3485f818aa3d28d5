/*
 * Full-screen dialog that shows template sections as a form and posts the entered values when a
 * bottom button is pressed. Sections are either passed in directly or fetched by posting params to
 * url, the response being a JSON array or an object holding it under listKey. The fetch and each
 * submit both report back to this fragment, told apart by request type. The show methods call
 * super.show before setting fields, which works because the show transaction commits later, so
 * onCreateView still sees them. The submitting flag, shared by the button listener and the
 * response callbacks, drops clicks while a submit is running.
 */
package com.renrerex.lawyerestation.logic.templateparser.commondialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import com.linearlistview.LinearListView;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.logic.templateparser.LSBJTemplateDialogFragment;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import com.renrerex.lawyerestation.logic.templateparser.ActionItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用模板对话框，支持底部按钮。按钮点击之后，可请求网络
 */
public class LSBJCommonTemplateDialogFragment extends LSBJTemplateDialogFragment implements ResponseListener  {
    // 界面标题名称
    private String title = null;
    // 如果没有传输section对象，则需要传输请求URL
    private String url = null;
    /**
     * JSON text turned into the fetch request's parameter map by GsonUtil.toMap.
     */
    private String params = null;
    /**
     * Null means the fetch response is itself the section array; otherwise the array is read from
     * this key of a response object.
     */
    private String listKey = null;

    /**
     * Set just before each submit post and cleared in both response callbacks.
     */
    private boolean submitting = false;

    /**
     * Installed only on buttons that had no click listener of their own; the clicked view's tag
     * must be its ActionItem.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (submitting)
                return;

            final HashMap requestParams = getValues();
            // A null from getValues means the form cannot be sent, and nothing is submitted.
            if (requestParams == null)
                return;

            final ActionItem item = (ActionItem) v.getTag();
            // Button extras go in after the form values, so a shared key takes the button's value.
            if (item.getExtraParams() != null)
                requestParams.putAll(item.getExtraParams());

            // With no confirm step the request goes out at once. With a confirm action the post
            // waits until it reports success, and with neither nothing is sent.
            if (item.getConfirmAction() == null && item.getSubmitUrl() != null) {
                submitting = true;
                LXProgressHUD.show(getChildFragmentManager());
                LawyerApi api = new LawyerApi(getContext());
                api.setListener(LSBJCommonTemplateDialogFragment.this);
                // Attaching the item lets requestSuccess get it back from the request and call its
                // submit listener.
                api.setData(item);
                api.postRequest(item.getSubmitUrl(), requestParams, RequestType.Request_Custom_Submit);
            } else if (item.getConfirmAction() != null) {
                item.getConfirmAction().confirm(new ActionItem.ConfirmCallback() {
                    @Override
                    public void onConfirmResult(boolean success) {
                        // A failed confirmation, or an item with no submit URL, ends here with
                        // nothing sent.
                        if (success && item.getSubmitUrl() != null) {
                            submitting = true;
                            LXProgressHUD.show(getChildFragmentManager());
                            LawyerApi api = new LawyerApi(getContext());
                            api.setListener(LSBJCommonTemplateDialogFragment.this);
                            api.setData(item);
                            api.postRequest(item.getSubmitUrl(), requestParams, RequestType.Request_Custom_Submit);
                        }
                    }
                });
            }
        }
    };

    private void requestData() {
        LXProgressHUD.show(getChildFragmentManager());
        LawyerApi api = new LawyerApi(getContext());
        api.setListener(this);
        // Handled in requestSuccess as Request_Custom_Request, which also dismisses this progress
        // HUD.
        api.postRequest(url, GsonUtil.toMap(params), RequestType.Request_Custom_Request);
    }

    /**
     * Passes a null listKey, so the fetched response must be a plain JSON array.
     */
    public void showWithItems(FragmentManager manager, String title, String url, String params, List buttons) {
        showTemplate(manager, title, url, params, null, buttons);
    }

    public void showWithSections(FragmentManager fragmentManager, String title, JSONArray sections) {
        super.show(fragmentManager, "");

        this.title = title;
        this.sections = sections;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_NoMinWidth);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The keyboard stays hidden on open and the window resizes around it; the dialog then
        // fills the screen.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_template, null);
        setTitleLayoutTitle(view, title);
        showBackButton(view);

        listView = (LinearListView) view.findViewById(R.id.listView);

        // Passed-in sections take priority over url; with neither, the list is never filled.
        // Errors while building the list are printed and skipped.
        if (sections != null) {
            try {
                // Here an empty button list is treated like no list, whereas requestSuccess only
                // checks for null.
                if (buttonList != null && buttonList.size() > 0) {
                    setData(sections, buttonList);
                } else {
                    setSections(sections);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url != null) {
            requestData();
        }

        return view;
    }

    @Override
    public void requestFail(BaseRequest request, String msg, int failType) {
        // Failure of either request type shows the message, hides the HUD and re-enables clicks;
        // the dialog stays open.
        ToastUtils.showToast(getContext(), msg);
        LXProgressHUD.dismiss();
        submitting = false;
    }

    @Override
    public void requestSuccess(BaseRequest request, String response) {
        if (request.requestType == RequestType.Request_Custom_Request) {
            try {
                JSONArray sections = null;

                if (listKey == null) {
                    sections = new JSONArray(response);
                } else {
                    JSONObject jsonObject = new JSONObject(response);
                    // optJSONArray gives null when the key is missing or not an array, and that
                    // null is passed on.
                    sections = jsonObject.optJSONArray(listKey);
                }

                if (buttonList == null) {
                    setSections(sections);
                } else {
                    setData(sections, buttonList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Dismissed even when parsing threw.
            LXProgressHUD.dismiss();
        } else if (request.requestType == RequestType.Request_Custom_Submit) {
            ActionItem item = (ActionItem)request.getData();
            if (item != null && item.getSubmitListener() != null) {
                item.getSubmitListener().submitComplate(response);
            }
            LXProgressHUD.dismiss();
            // A successful submit closes the dialog after the button's submit listener has run.
            dismiss();
        }

        submitting = false;
    }

    public void showTemplate(FragmentManager fragmentManager, String title, String url, String params, String listKey, List buttons) {
        super.show(fragmentManager, "");

        this.title = title;
        this.url = url;
        this.params = params;
        this.listKey = listKey;
        this.buttonList = buttons;

        // Buttons keeping their own listener skip the form values, confirm step and submit post of
        // itemClickListener.
        if (buttons != null) {
            Iterator<ActionItem> iterator = buttons.iterator();
            while (iterator.hasNext()) {
                ActionItem item = iterator.next();
                if (item.getClickListener() == null)
                    item.setClickListener(itemClickListener);
            }
        }
    }
}
