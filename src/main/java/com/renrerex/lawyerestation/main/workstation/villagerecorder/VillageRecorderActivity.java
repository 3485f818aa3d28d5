/*
 * Lets the user pick a village from a server-loaded list and sign in there with their current map
 * location. On create it binds the list to the shared `villages` list, sets up the AMap view when
 * `LawyerStationApplication.mapType` is 1, and requests the village list. The list response fills
 * `villages`, refreshes the adapter and, after a delay, places one marker per village. A row tap
 * sets `selectedIndex`. The sign button reads the map's location, reverse-geocodes it
 * asynchronously, and the geocode callback sends the village ID, address and "lng,lat" text; a
 * non-empty sign response opens the form screen and closes this one.
 */
package com.renrerex.lawyerestation.main.workstation.villagerecorder;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renrerex.lawyerestation.util.ViewFinder;

import com.renrerex.lawyerestation.util.LogUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.google.gson.reflect.TypeToken;
import com.renrerex.lawyerestation.LawyerStationApplication;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.VillageSignVo;
import com.renrerex.lawyerestation.dto.VillageVo;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.main.workstation.villagerecorder.work.VillageWorksActivity;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.viewholder.EmptyView;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;

public class VillageRecorderActivity extends TitleLayoutActivity implements ResponseListener {

    private ListView listView;
    /**
     * Position in `villages` of the tapped row, or -1 while nothing is chosen. `signIn`, the
     * geocode callback and the adapter's selected icon all read it.
     */
    private int selectedIndex = -1;
    /**
     * Set after each list response; when true the adapter shows one placeholder row and row taps
     * are ignored.
     */
    private boolean listEmpty = false;

    private RelativeLayout permissionLayout;
    private TextView tipView;

    /**
     * The same list instance is handed to the adapter, so appending here and calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private List villages = new ArrayList();

    private MapView mapView;
    private AMap aMap;

    /**
     * Both location permissions are checked and requested together, under request code 0.
     */
    protected String[] permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Starts true so the first onResume checks permissions. A denial sets it false, and later
     * resumes (for example after returning from the settings screen) then skip the check.
     */
    private boolean permissionGranted = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_village_recorder);

        setTitleText(null, "村居工作");
        showBackButton(null);
        showRightText(null, "工作事项", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VillageRecorderActivity.this, VillageWorksActivity.class);
                startActivity(intent);
            }
        });

        permissionLayout = (RelativeLayout) findViewById(R.id.permission_layout);
        tipView = (TextView) findViewById(R.id.tip_view);

        listView = (ListView) findViewById(R.id.listview);
        VillageListAdapter adapter = new VillageListAdapter(this, villages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        findViewById(R.id.btn_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        // Must run before any map use; when mapType is not 1, `mapView` and `aMap` stay null and
        // every lifecycle forward below is skipped by its null check.
        initMap(savedInstanceState);

        // Shows the progress HUD, which requestSuccess or requestFail dismisses.
        requestVillageList();
    }

    /**
     * Shows the explanation panel and asks only for the permissions findDeniedPermissions returns;
     * with none missing it hides the panel. The answer arrives in onRequestPermissionsResult with
     * request code 0.
     */
    private void requestMissingPermissions(String... permissions) {

        List<String> missingPermissions = findDeniedPermissions(permissions);
        if (missingPermissions != null && missingPermissions.size() > 0) {
            permissionLayout.setVisibility(View.VISIBLE);
            tipView.setText("为了村居签到打卡，需要访问您的定位权限，您如果拒绝开启，将不会使用上述功能");

            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), 0);
        } else {
            permissionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the map cache and views and nulls both fields, so a marker runnable that fires
        // later finds `mapView` null and returns without adding markers.
        super.onDestroy();
        if (aMap != null) {
            aMap.removecache();
            aMap.clear();
            aMap = null;
        }
        if (mapView != null) {
            mapView.onDestroy();
            mapView.removeAllViews();
            mapView.removeAllViewsInLayout();
            mapView = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 matches requestMissingPermissions. Any denial shows the blocking dialog and stops
        // future re-requests; an empty result array counts as all granted.
        if (requestCode == 0) {
            if (!allGranted(grantResults)) {
                showPermissionDeniedDialog();
                permissionGranted = false;
            } else {
                permissionLayout.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-checks on every resume until a denial clears `permissionGranted`.
        if (permissionGranted) {
            requestMissingPermissions(permissions);
        }

        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Shared by every request type: the HUD is dismissed and the server's error text is shown as a
     * toast.
     */
    @Override
    public void requestFail(BaseRequest baseRequest, String error, int code) {
        LogUtil.logError(error);

        LXProgressHUD.dismiss();

        ToastUtils.showToast(this, error);
    }

    @Override
    public void requestSuccess(BaseRequest baseRequest, String data) {

        // The body is a JSON object whose "villageList" field holds a JSON string that Gson parses
        // into VillageVo objects. Results are appended, and `listEmpty` is derived from the whole
        // list, not only this response.
        if (baseRequest.requestType == RequestType.Request_Village_List) {
            LogUtil.logError(data);

            try {
                JSONObject jsonObject = new JSONObject(data);
                final List villageList = (List) GsonUtil.fromJson(jsonObject.optString("villageList"), new TypeToken<List<VillageVo>>() {
                }.getType());

                if (villageList != null && villageList.size() > 0) {
                    villages.addAll(villageList);
                }
                listEmpty = villages.size() == 0;
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

                // The runnable runs on the main thread 1500 ms later and receives this response's
                // list, not `villages`.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addVillageMarkers(villageList);
                    }
                }, 1500);
            } catch (Exception e) {
                ToastUtils.showToast(this, "暂无村居信息");
                e.printStackTrace();
            }

        } else if (baseRequest.requestType == RequestType.Request_Village_Record) {

            try {
                JSONObject jsonObject = new JSONObject(data);
                Type type = new TypeToken<List<VillageSignVo>>() {
                }.getType();
                List signList = (List) GsonUtil.fromJson(jsonObject.optString("signWorkList"), type);

                if (signList.size() > 0) {
                    ToastUtils.showToast(this, "签到成功，请填报内容");
                    Intent intent = new Intent(this, VillageRecorderFormActivity.class);
                    intent.putExtra("sign", (Serializable) signList.get(0));
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtils.showToast(this, "签到通道暂时关闭，请稍后重试");
                }
            } catch (Exception e) {
                ToastUtils.showToast(this, "签到通道暂时关闭，请稍后重试");
            }
        }

        // Runs for every success type, including the branch that has already called finish().
        LXProgressHUD.dismiss();
    }

    private void requestVillageList() {
        LXProgressHUD.show(getSupportFragmentManager());

        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.loadVillageList();
    }

    /**
     * Checks run in order: a known location, then a chosen row, then an index inside `villages`. A
     * location exists only when mapType is 1 and the map has a fix. No request is sent here;
     * regeocodeListener sends it once the address lookup returns.
     */
    private void signIn() {
        Location myLocation = null;
        if (LawyerStationApplication.mapType == 1) {
            myLocation = mapView.getMap().getMyLocation();
        }
        if (myLocation == null) {
            ToastUtils.showToast(this, "抱歉，暂时无法获取您的位置");
            return;
        }

        if (selectedIndex == -1) {
            ToastUtils.showToast(this, "请先选择签到的村居");
            return;
        }

        VillageVo villageVo = null;

        // Also rejects a stale index beyond the list's current size.
        if (selectedIndex > -1 && villages.size() > selectedIndex) {
            villageVo = (VillageVo) villages.get(selectedIndex);
        }

        if (villageVo == null) {
            ToastUtils.showToast(this, "请先选择签到的村居");
            return;
        }

        final double longitude = myLocation.getLongitude();
        final double latitude = myLocation.getLatitude();

        if (LawyerStationApplication.mapType == 1) {
            LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
            GeocodeSearch geocodeSearch = new GeocodeSearch(VillageRecorderActivity.this);
            geocodeSearch.setOnGeocodeSearchListener(regeocodeListener);
            // Asks AMap for the address within a 100-metre radius, with the point given in AMap's
            // own coordinate system.
            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 100f, "autonavi");
            geocodeSearch.getFromLocationAsyn(regeocodeQuery);
        }

    }

    /**
     * Result code 1000 means success. The coordinate string is "longitude,latitude" from the
     * queried point; for example lng 120.15 and lat 30.28 give "120.15,30.28". `selectedIndex` is
     * read again when the callback runs, not when the sign button was pressed.
     */
    private GeocodeSearch.OnGeocodeSearchListener regeocodeListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
            // 1000 表示逆地理编码成功
            if (i == 1000) {
                if (regeocodeResult != null &&
                        regeocodeResult.getRegeocodeAddress() != null &&
                        regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                    LatLonPoint latLonPoint = regeocodeResult.getRegeocodeQuery().getPoint();
                    String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                    String coordinate = latLonPoint.getLongitude() + "," + latLonPoint.getLatitude();

                    // The HUD opens only once the address is known; requestSuccess or requestFail
                    // closes it.
                    LXProgressHUD.show(getSupportFragmentManager());
                    LawyerApi api = new LawyerApi(VillageRecorderActivity.this);
                    api.setListener(VillageRecorderActivity.this);
                    api.quickSignVillage(((VillageVo) villages.get(selectedIndex)).getID(), address, coordinate);
                } else {
                    ToastUtils.showToast(VillageRecorderActivity.this, "抱歉，暂时无法获取您的地理信息");
                }

            } else {
                ToastUtils.showToast(VillageRecorderActivity.this, "抱歉，暂时无法获取您的地理信息");
            }
        }
    };

    /**
     * The dialog cannot be dismissed by back or outside taps, so the user must either leave the
     * screen or open the app's settings page.
     */
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("当前应用缺少必要权限。请点击\"设置\"-\"权限\"-打开所需权限！");

        // 拒绝, 关闭当前页面
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });

        builder.setCancelable(false);

        builder.show();
    }

    /**
     * mapView.onCreate must receive the saved state before setupMyLocation touches the map.
     */
    private void initMap(Bundle savedInstanceState) {
        if (LawyerStationApplication.mapType == 1) {

            mapView = (MapView) findViewById(R.id.buttommap);
            mapView.onCreate(savedInstanceState);
            mapView.setVisibility(View.VISIBLE);

            setupMyLocation();
        }
    }

    /**
     * Each coordinate is "lng,lat". For example "120.15,30.28" becomes LatLng(30.28, 120.15).
     * Entries without exactly two parts are skipped. A null coordinate or a number that fails to
     * parse is caught for that village alone, so the remaining markers are still added.
     */
    private void addVillageMarkers(List villages) {

        if (villages == null || villages.size() == 0) {
            return;
        }

        for (Object o : villages) {
            VillageVo villageVo = (VillageVo) o;

            try {
                String coordinate = villageVo.getCoordinate();
                String[] locations = coordinate.split(",");
                if (locations.length != 2) {
                    continue;
                }

                if (LawyerStationApplication.mapType == 1) {
                    // Returns from the whole loop: once the map is gone, no further village can
                    // get a marker.
                    if (mapView == null || mapView.getMap() == null) {
                        return;
                    }
                    MarkerOptions markerOptions = new MarkerOptions();
                    LatLng latLng = new LatLng(Double.valueOf(locations[1]), Double.valueOf(locations[0]));

                    markerOptions.position(latLng);

                    markerOptions.title(villageVo.getVillageName()).snippet("");

                    markerOptions.draggable(false);

                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.village_location_marker)));

                    markerOptions.setFlat(true);

                    mapView.getMap().addMarker(markerOptions);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns on the my-location layer with a 2000 ms update interval and the location button.
     * signIn depends on this layer to get a value from getMyLocation.
     */
    private void setupMyLocation() {
        aMap = mapView.getMap();
        aMap.reloadMap();

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(4);
        myLocationStyle.interval(2000L);
        myLocationStyle.showMyLocation(true);

        aMap.setMyLocationStyle(myLocationStyle);

        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);

        aMap.setMyLocationEnabled(true);
    }


    /**
     * Selecting a row only records its position; the redraw swaps the selected and unselected
     * icons.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // 列表为空时不响应点击
            if (listEmpty) {
                return;
            }

            selectedIndex = i;
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    };

    /**
     * Shares `listEmpty` and `selectedIndex` with the activity. In the empty state the count is 1
     * and getItem returns null, so the single row is the EmptyView placeholder.
     */
    private class VillageListAdapter extends BaseAdapter {

        private Context context;

        private List villages;

        public VillageListAdapter(Context context, List villages) {
            this.context = context;
            this.villages = villages;
        }

        @Override
        public int getCount() {
            if (listEmpty) {
                return 1;
            }
            return villages.size();
        }

        @Override
        public Object getItem(int position) {
            if (listEmpty) {
                return null;
            }
            return villages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (listEmpty) {
                EmptyView emptyView = new EmptyView(context, R.mipmap.empty_notice, "暂无村居信息");
                return emptyView;
            }

            // Recycled rows are reused, and every field is rewritten below, so no state from an
            // earlier position remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_village_name, null);
            }

            // 名称
            TextView nameTextView = (TextView) ViewFinder.find(convertView, R.id.village_name_text_view);
            nameTextView.setText(((VillageVo) villages.get(position)).getVillageName() == null ? "" : ((VillageVo) villages.get(position)).getVillageName());

            // 图片
            ImageView imageView = (ImageView) ViewFinder.find(convertView, R.id.image_view);
            if (selectedIndex == position) {
                imageView.setImageResource(R.mipmap.work_selected);
            } else {
                imageView.setImageResource(R.mipmap.work_unselected);
            }

            return convertView;
        }
    }

    /**
     * Returns false at the first result that is not PERMISSION_GRANTED; an empty array returns
     * true.
     */
    private boolean allGranted(int[] grantedResults) {
        for (int grantResult : grantedResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A permission is listed when it is not granted, or when the system reports that a rationale
     * should be shown. The result is never null, and it is empty when nothing needs asking.
     */
    private List findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                needRequestPermissionList.add(perm);
            }
        }
        return needRequestPermissionList;
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI selects this app's own details page in system settings.
        intent.setData(Uri.parse("package:" + getPackageName()));

        startActivity(intent);
    }
}
