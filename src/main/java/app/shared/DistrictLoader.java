/*
 * Shows the province, city and district picker. It fetches the district tree from the server on
 * first use and keeps it in the process-wide singleton for later calls. A call made while the tree
 * is missing stores its fragment manager and listener as the pending request and starts one load.
 * Calls made during that load only replace the pending pair, so only the latest one is shown when
 * the reply arrives. Success stores the tree and shows the picker for the pending pair. An empty
 * reply or a failure shows a toast and drops the pending request, so the next call loads again.
 */
package app.shared;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.renrerex.lawyerestation.dto.DistrictInfoVo;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.DistrictSelectorDialog;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import java.util.List;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.ResponseListener;

/**
 * Province / city / district picker fed by location/districtlist {code: "0"} (the whole tree:
 * {districtInfo:[{code, name, child:[{code, name, child:[…]}]}]}). The tree is loaded once per process.
 */
public class DistrictLoader {
    /** Code of the root of the district tree (all provinces). */
    private static final String ROOT_CODE = "0";

    private static DistrictLoader instance;

    private final Context context;
    private List<DistrictInfoVo.DistrictVo> provinces;
    private boolean loading;
    /** The latest request to show the picker while the tree loads. */
    private FragmentManager pendingManager;
    private DistrictSelectorDialog.OnDistrictSelectedListener pendingListener;

    private DistrictLoader(Context context) {
        // Keeps the application context when there is one, so the long-lived singleton does not
        // hold an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DistrictLoader instance(Context context) {
        if (instance == null) {
            instance = new DistrictLoader(context);
        }
        return instance;
    }

    /**
     * Shows the picker, loading the districts first if needed.
     */
    public void showDistrictDialog(FragmentManager manager, DistrictSelectorDialog.OnDistrictSelectedListener listener) {
        // Only a non-empty tree counts as loaded; null means never loaded, because an empty reply
        // is never stored.
        if (provinces != null && !provinces.isEmpty()) {
            showDialog(manager, listener);
            return;
        }
        pendingManager = manager;
        pendingListener = listener;
        // A load is already running, and its reply will use the pair just stored.
        if (loading) {
            return;
        }
        loading = true;
        LXProgressHUD.show(manager);
        LawyerApi api = new LawyerApi(context);
        api.setListener(new ResponseListener() {
            @Override
            public void requestSuccess(BaseRequest request, String msg) {
                loading = false;
                LXProgressHUD.dismiss();
                DistrictInfoVo info = GsonUtil.fromJson(msg, DistrictInfoVo.class);
                List<DistrictInfoVo.DistrictVo> list = info == null ? null : info.getDistrictInfo();
                if (list == null || list.isEmpty()) {
                    ToastUtils.showToast(context, "暂无地区数据");
                    clearPending();
                    return;
                }
                provinces = list;
                // Copies the pending pair before clearing it, because showDialog takes the pair as
                // arguments.
                FragmentManager m = pendingManager;
                DistrictSelectorDialog.OnDistrictSelectedListener l = pendingListener;
                clearPending();
                showDialog(m, l);
            }

            @Override
            public void requestFail(BaseRequest request, String message, int code) {
                loading = false;
                LXProgressHUD.dismiss();
                clearPending();
                ToastUtils.showToast(context, message);
            }
        });
        api.loadDistrictList(ROOT_CODE);
    }

    private void clearPending() {
        pendingManager = null;
        pendingListener = null;
    }

    private void showDialog(FragmentManager manager, DistrictSelectorDialog.OnDistrictSelectedListener listener) {
        // DialogFragment.show throws once the state is saved, so the picker is skipped instead.
        // This can happen when the reply arrives after the user has left the screen.
        if (manager == null || manager.isDestroyed() || manager.isStateSaved()) {
            return;
        }
        DistrictSelectorDialog dialog = new DistrictSelectorDialog();
        dialog.setProvinces(provinces);
        dialog.setSelectionListener(listener);
        dialog.show(manager, "DistrictSelectorDialog");
    }
}
