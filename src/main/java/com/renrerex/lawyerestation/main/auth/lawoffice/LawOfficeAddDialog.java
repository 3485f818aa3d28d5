/*
 * Full-screen form for adding a law office by name and location. The location comes from the
 * shared district picker, and submit checks both inputs before sending them through LawyerApi with
 * this dialog as the response listener. A successful add shows a toast, notifies the registered
 * OnAddSuccessListener and closes the dialog. A progress overlay is shown from submit until either
 * response callback removes it, and dismissal tries to hide the soft keyboard first.
 */
package com.renrerex.lawyerestation.main.auth.lawoffice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;
import app.shared.DistrictLoader;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.DistrictInfoVo;
import com.renrerex.lawyerestation.main.base.dialogfragment.TitleLayoutDialogFragment;
import com.renrerex.lawyerestation.util.StringUtils;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.DistrictSelectorDialog;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class LawOfficeAddDialog extends TitleLayoutDialogFragment implements ResponseListener {
    /**
     * Optional callback run after the server confirms the add; when null, nobody is notified.
     */
    public OnAddSuccessListener listener;
    private EditText nameInput; //输入框 律所名称
    private Button districtButton;
    /**
     * Last picked location levels; submit refuses to send until all three are non-null.
     */
    private DistrictInfoVo.DistrictVo province, city, district;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment applies a style only if it is set before the dialog is created, so this
        // call must stay in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The keyboard starts hidden, and the window resizes when it opens so the form stays
        // reachable.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);       //键盘
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_law_office_add, null);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.law_office_add_title));
        ImageButton backView = (ImageButton) view.findViewById(R.id.back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Kept in fields because submit reads the name and the picker callback rewrites the button
        // label.
        nameInput = (EditText) view.findViewById(R.id.policeNameInput);
        districtButton = (Button) view.findViewById(R.id.districtButton);

        view.findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        view.findViewById(R.id.districtButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDistrict();
            }
        });

        view.findViewById(R.id.imgHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHelpClick();
            }
        });
        return view;
    }

    private void onHelpClick() {
    }

    private void selectDistrict() {
        DistrictLoader.instance(getContext()).showDistrictDialog(getFragmentManager(), new DistrictSelectorDialog.OnDistrictSelectedListener() {
            @Override
            public void onDistrictSelected(DistrictInfoVo.DistrictVo p, DistrictInfoVo.DistrictVo c, DistrictInfoVo.DistrictVo d) {
                // Picked levels are stored as given even when city or district is null; the label
                // skips null parts, but submit will reject them.
                province = p;
                city = c;
                district = d;
                // For these four province names the province is left out of the label, so it
                // starts at the city. Example: picking 上海 with city c and district d shows c's
                // name followed by d's name; any other province shows all three names joined with
                // no separator.
                List<String> municipality = new ArrayList<>();
                municipality.add("北京");
                municipality.add("上海");
                municipality.add("天津");
                municipality.add("重庆");

                String cityName = province.getName();
                if (municipality.contains(cityName)) {
                    cityName = "";
                }
                districtButton.setText(cityName + (city == null ? "" : city.getName()) + (district == null ? "" : district.getName()));
            }
        });
    }

    private void submit() {
        // Location is checked before the name, so when both are missing only the location toast
        // appears.
        if (province == null || city == null || district == null) {
            ToastUtils.showToast(getContext(), "请选择律所所在地");
            return;
        }

        String name = nameInput.getText().toString();

        if (StringUtils.isBlank(name)) {
            ToastUtils.showToast(getContext(), "请输入律所名称");
            return;
        }

        // The overlay stays up until requestFail or requestSuccess dismisses it.
        LXProgressHUD.show(getFragmentManager());
        LawyerApi api = new LawyerApi(getContext());
        api.setListener(this);
        api.addLawOffice(name, province, city, district);
    }


    public void setListener(OnAddSuccessListener listener) {
        this.listener = listener;
    }


    public interface OnAddSuccessListener {
        void onSuccess();
    }


    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        // Hiding the keyboard is best effort: if anything throws, such as when no view holds
        // focus, the trace is printed and the dialog still closes.
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.dismiss();
    }


    @Override
    public void requestFail(BaseRequest request, String message, int errorType) {
        // On failure the form stays open with its inputs, so the user can submit again.
        LXProgressHUD.dismiss();
        ToastUtils.showToast(getContext(), message);
    }

    @Override
    public void requestSuccess(BaseRequest request, String message) {
        // Only add responses are acted on; this dialog sends no other request.
        if (request.requestType == RequestType.Request_LawOffice_Add) {
            ToastUtils.showToast(getContext(), "绑定成功");
            LXProgressHUD.dismiss();
            // The listener runs before this dialog closes, so it may close its own parent screen
            // as well.
            if (listener != null) {
                listener.onSuccess();
            }
            dismiss();
        }

    }
}
