/*
 * Shows one consultation booking and lets the user accept it, or reject it with written feedback.
 * onCreate first renders the ConsultVo passed in the intent under "booking", then asks LawyerApi
 * for the server copy. requestSuccess swaps in that copy and renders again through showDetail,
 * which fills the text views, the status, the action bar and a photo grid. Accept and reject share
 * the submitting flag, which blocks a second request until the answer or the failure arrives. A
 * successful change sets RESULT_OK and reloads the detail.
 */
package com.renrerex.lawyerestation.main.workstation.consult;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrerex.lawyerestation.util.LogUtil;

import com.bumptech.glide.Glide;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.ConsultVo;
import com.renrerex.lawyerestation.enums.ConsultBookingType;
import com.renrerex.lawyerestation.main.base.activity.TitleLayoutActivity;
import com.renrerex.lawyerestation.util.DensityUtil;
import com.renrerex.lawyerestation.util.GsonUtil;
import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.InputDialog;
import com.renrerex.lawyerestation.widget.LXProgressHUD;
import com.renrerex.lawyerestation.widget.PreviewPhotoDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import com.renrerex.lawyerestation.util.EnumResolver;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.RequestType;
import app.lawyer.api.ResponseListener;

public class ConsultBookingDetailActivity extends TitleLayoutActivity implements ResponseListener {
    /**
     * Starts as the intent extra and is replaced by each parsed detail response; a null parse
     * result keeps the previous value.
     */
    private ConsultVo booking;
    /**
     * Set before an accept or reject request is sent and cleared in requestSuccess or requestFail
     * for those request types, so repeated taps send one request at a time.
     */
    private boolean submitting = false;

    /**
     * Runs once with the intent data and again after each detail response, so it must tolerate
     * being run again on an already filled screen.
     */
    private void showDetail() {
        String villageName;
        CircleImageView avatarView = (CircleImageView) findViewById(R.id.booking_avatar);
        TextView nameView = (TextView) findViewById(R.id.booking_name);
        TextView villageView = (TextView) findViewById(R.id.booking_village);
        TextView statusView = (TextView) findViewById(R.id.booking_status);
        TextView timeView = (TextView) findViewById(R.id.booking_time);
        TextView addressView = (TextView) findViewById(R.id.booking_address);
        TextView contentView = (TextView) findViewById(R.id.booking_content);
        RelativeLayout photosLayout = (RelativeLayout) findViewById(R.id.booking_photos);
        TextView modifyTimeView = (TextView) findViewById(R.id.booking_modify_time);
        LinearLayout actionsLayout = (LinearLayout) findViewById(R.id.booking_actions);
        if (this.booking.getUserHeadPortrait() != null) {
            Glide.with(this).load(this.booking.getUserHeadPortrait()).into(avatarView);
        }
        // Tries getRealName, then getRealname. When both are null, the concatenated string is
        // never null, so the else branch runs and the name shows as empty.
        String realName = this.booking.getRealName();
        if (realName == null) {
            realName = this.booking.getRealname();
        }
        if (realName == null) {
            realName = "用户" + this.booking.getWechatNumber();
            if (realName == null) {
                realName = this.booking.getWechatNumber();
            } else {
                realName = "";
            }
        }
        nameView.setText(realName);
        // str is the empty fallback for the time and address lines and is overwritten with the
        // modify time only after those lines, so the order of these steps matters.
        String str = "";
        if (this.booking.getVillageName() == null) {
            villageName = str;
        } else {
            villageName = this.booking.getVillageName();
        }
        villageView.setText(villageName);
        if (this.booking.getAppointmentContent() == null) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(this.booking.getAppointmentContent());
            contentView.setVisibility(View.VISIBLE);
        }
        // Resolves the booking type through ConsultBookingType.getType(status)
        ConsultBookingType consultBookingType = (ConsultBookingType) EnumResolver.resolve(ConsultBookingType.class, "getType", this.booking.getAppointmentStatus());
        // When the status resolves to no type, the status view keeps whatever text it already had.
        if (consultBookingType != null) {
            statusView.setText(consultBookingType.getInfo());
        }
        timeView.setText("预约时间：" + (this.booking.getAppointmentTime() == null ? str : this.booking.getAppointmentTime()));
        addressView.setText("预约地址：" + (this.booking.getAppointmentAddress() == null ? str : this.booking.getAppointmentAddress()));
        if (this.booking.getModifyTime() != null) {
            str = this.booking.getModifyTime();
        }
        modifyTimeView.setText(str);
        // The accept and reject buttons show only for status 0; any other status hides them.
        actionsLayout.setVisibility(this.booking.getAppointmentStatus() == 0 ? View.VISIBLE : View.GONE);
        if (this.booking.getFileUrl() != null) {
            // fileUrl holds image URLs joined by ";". Empty pieces, such as the one between two
            // adjacent separators, are skipped inside showPhotos.
            String[] split = this.booking.getFileUrl().split(";");
            if (split.length > 0) {
                photosLayout.setVisibility(View.VISIBLE);
                showPhotos(photosLayout, split);
            }
        } else {
            photosLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the progress HUD and requests the server copy of the booking by id. The answer comes
     * back through requestSuccess or requestFail with type Request_Booking_Detail.
     */
    private void requestDetail() {
        LXProgressHUD.show(getSupportFragmentManager());
        LawyerApi lawyerApi = new LawyerApi(this);
        lawyerApi.setListener(this);
        lawyerApi.loadBookingDetail(this.booking.getId());
    }

    private void showPhotos(RelativeLayout photosLayout, String[] urls) {
        // Clearing first stops a redraw after a detail reload from stacking a second set of
        // photos.
        photosLayout.removeAllViews();
        int width = DensityUtil.dp2px(this, 80.0d);
        int height = DensityUtil.dp2px(this, 80.0d);
        int spacing = DensityUtil.dp2px(this, 10.0d);
        // row and column advance only for non-empty URLs, so for "a;;b" photo b sits in column 1
        // at left 90dp, not in column 2.
        int row = 0;
        int column = 0;
        // Lays the photos out in a grid of three per row
        for (int index = 0; index < urls.length; index++) {
            if (!"".equals(urls[index])) {
                // url is captured separately for each image, so each tap previews its own photo.
                final String url = urls[index];
                ImageView imageView = new ImageView(this);
                ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                // Each cell is offset by 90dp steps. For example, the fourth photo (column = 0, row = 1)
                // sits at left 0dp, top 90dp.
                layoutParams.setMargins((width + spacing) * column, (height + spacing) * row, 0, 0);
                imageView.setLayoutParams(layoutParams);
                Glide.with(this).load(url).into(imageView);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photosLayout.addView(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        new PreviewPhotoDialog().show(ConsultBookingDetailActivity.this.getSupportFragmentManager(), url);
                    }
                });
                column++;
                if (column == 3) {
                    row++;
                    column = 0;
                }
            }
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_consult_booking_detail);
        setTitleText(null, "预约服务");
        showBackButton(null);
        // The caller must put a ConsultVo under "booking"; its id drives the detail, accept and
        // reject requests.
        this.booking = (ConsultVo) getIntent().getSerializableExtra("booking");
        showDetail();
        requestDetail();
    }

    /**
     * The clicked view's tag must parse as an integer: 0 opens a feedback dialog and rejects with
     * the entered text, 1 accepts, and other values do nothing.
     */
    public void optionAction(View view) {
        int intValue = Integer.valueOf(view.getTag().toString()).intValue();
        if (intValue == 0) {
            new InputDialog().show(getSupportFragmentManager(), "预约反馈", "", "请输入您的预约反馈...", null, "确认", new InputDialog.InputCallback() {
                @Override
                public void onInput(String str) {
                    // For rejection, submitting is checked when the feedback is confirmed, not
                    // when the dialog opens, so the dialog can be opened while a request is still
                    // pending.
                    if (!ConsultBookingDetailActivity.this.submitting) {
                        ConsultBookingDetailActivity.this.submitting = true;
                        LXProgressHUD.show(ConsultBookingDetailActivity.this.getSupportFragmentManager());
                        LawyerApi lawyerApi = new LawyerApi(ConsultBookingDetailActivity.this);
                        lawyerApi.setListener(ConsultBookingDetailActivity.this);
                        lawyerApi.rejectBooking(ConsultBookingDetailActivity.this.booking.getId(), str);
                    }
                }
            });
        } else if (intValue == 1 && !this.submitting) {
            this.submitting = true;
            LXProgressHUD.show(getSupportFragmentManager());
            LawyerApi lawyerApi = new LawyerApi(this);
            lawyerApi.setListener(this);
            lawyerApi.acceptBooking(this.booking.getId());
        }
    }

    @Override
    public void requestSuccess(BaseRequest baseRequest, String str) {
        LogUtil.log(str);
        RequestType requestType = baseRequest.requestType;
        if (requestType == RequestType.Request_Booking_Detail) {
            try {
                ConsultVo consultVo = (ConsultVo) GsonUtil.fromJson(str, ConsultVo.class);
                if (consultVo != null) {
                    this.booking = consultVo;
                }
                showDetail();
                LXProgressHUD.dismiss();
            } catch (Exception e) {
            }
        } else if (requestType == RequestType.Request_Accept_Booking || requestType == RequestType.Request_Reject_Booking) {
            LXProgressHUD.dismiss();
            // RESULT_OK tells the starting activity that the booking changed, and the reload then
            // redraws the status and the action bar.
            setResult(RESULT_OK);
            requestDetail();
            this.submitting = false;
        }
    }

    @Override
    public void requestFail(BaseRequest baseRequest, String str, int i) {
        RequestType requestType = baseRequest.requestType;
        // Every failure, for any request type, ends with a toast of the message. Only the detail
        // and booking action types dismiss the HUD, and only the action types clear submitting.
        if (requestType == RequestType.Request_Booking_Detail) {
            LXProgressHUD.dismiss();
        } else if (requestType == RequestType.Request_Accept_Booking || requestType == RequestType.Request_Reject_Booking) {
            LXProgressHUD.dismiss();
            this.submitting = false;
        }
        ToastUtils.showToast(this, str);
    }
}
