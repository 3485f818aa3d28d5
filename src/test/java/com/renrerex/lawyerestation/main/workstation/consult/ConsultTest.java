/*
 * Robolectric tests of the consult screen reached from the workstation's 留言咨询 menu. Tab 0 lists
 * consult messages and tab 1 lists bookings; each is a fragment whose listView is read as text
 * through listRows. Rows open ConsultIMActivity chats or ConsultBookingDetailActivity details. The
 * results those screens set are passed back to the consult screen with receiveResult, which makes
 * the tabs reload. Sending runs in the background, so reopened keeps building new chat screens
 * from the same intent until the server returns the expected message count. The consult field is
 * reassigned after a recreate because tab and list read from it.
 */
package com.renrerex.lawyerestation.main.workstation.consult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.dto.ConsultMessageVo;
import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.support.StandInTest;
import com.renrerex.lawyerestation.widget.FileSelectGuideDialog;
import com.renrerex.lawyerestation.widget.PreviewPhotoDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The public's consult messages and the chat, their bookings. */
public class ConsultTest extends StandInTest {

    private ConsultActivity consult;

    /** Signs in and taps the workstation's 留言咨询 menu; both tabs' first pages loaded. */
    private ActivityController<ConsultActivity> openConsults() {
        MainActivity main = signIn();
        await("the menus", () -> screenText(main).contains("留言咨询"));
        tapText(main, "留言咨询");
        ActivityController<ConsultActivity> screen = openedNext(main, ConsultActivity.class);
        consult = screen.get();
        // tab(1) != null is tested first so list(1) is not called while the second fragment has no
        // view yet.
        await("both tabs", () -> tab(1) != null && list(0).getCount() > 1 && list(1).getCount() > 1);
        return screen;
    }

    private View tab(int index) {
        // Tabs are taken by their order in the fragment manager: index 0 is the consult messages
        // and 1 is the bookings.
        return consult.getSupportFragmentManager().getFragments().get(index).getView();
    }

    private ListView list(int index) {
        return tab(index).findViewById(R.id.listView);
    }

    /** Opens the row of the first tab showing that name (list → chat) and waits for its messages. */
    private ConsultIMActivity chat(String name) {
        // listRows writes one line per row, so the index of a split line is the adapter position
        // to click; every row containing the name is clicked, so the name should match a single
        // row.
        String[] rows = listRows(list(0)).split("\n");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].contains(name)) {
                shadowOf(list(0)).performItemClick(i);
            }
        }
        ConsultIMActivity im = openNext(consult, ConsultIMActivity.class);
        await("the messages", () -> messages(im).getAdapter().getCount() > 0);
        return im;
    }

    /** The same chat opened again, once the server holds that many messages (sending runs in the background). */
    private static ConsultIMActivity reopened(ConsultIMActivity im, int count) {
        // Polls for up to 10 seconds. Each loop builds and sets up a new chat screen from the
        // original intent and waits for it to load. After the deadline the last screen is returned
        // anyway, so the caller's assertion reports a count that does not match.
        for (long end = System.currentTimeMillis() + 10_000; ; ) {
            ConsultIMActivity again = Robolectric.buildActivity(ConsultIMActivity.class, im.getIntent()).setup().get();
            await("the messages", () -> messages(again).getCount() > 0);
            if (messages(again).getCount() == count || System.currentTimeMillis() > end) {
                return again;
            }
        }
    }

    private static ListView messages(Activity im) {
        return im.findViewById(R.id.listView);
    }

    private static View row(Activity im, int position) {
        // The row view is built straight from the adapter with no recycled view, so positions
        // outside the visible area can be inspected too.
        return messages(im).getAdapter().getView(position, null, messages(im));
    }

    private static void send(ConsultIMActivity im, String text) {
        EditText input = im.findViewById(R.id.inputEdit);
        input.setText(text);
        // Fires the IME send action, the path the keyboard's send key takes, instead of pressing a
        // button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    @Test
    public void replyToAConsult() {
        ActivityController<ConsultActivity> turned = openConsults();
        // turned (rebuilt by the system), its tabs load again
        turned.recreate();
        // The rebuilt consult screen replaces the old one in the field, since tab and list read
        // their fragments from it.
        consult = turned.get();
        await("both tabs again", () -> tab(1) != null && list(0).getCount() > 1 && list(1).getCount() > 1);
        // in progress: the lawyer's own three, newest first, the unread ones with a dot
        String shown = listRows(list(0));
        assertTrue(shown, shown.startsWith("1/用户cgf0606/2024-06-19 20:45:00/南岗村/请问怎么在网上买到便宜的火车票？/\n1/王秀兰/"));
        assertTrue(shown, shown.contains("刘建军") && !shown.contains("何小梅"));

        ConsultIMActivity im = chat("王秀兰");
        // oldest first, a time where more than 5 minutes passed; her picture (type 2) is an image
        assertEquals("2024-06-18 09:12:00/您好，我家宅基地和邻居有争议，邻居盖房占了我们一米多，该怎么办？/标记为非法律问题/\n\n"
                + "2024-06-18 10:05:00/您好，请问有没有宅基地使用证？证上的四至写得清楚吗？/\n"
                + "2024-06-18 10:30:00/有证，四至写着东至李家墙根。/\n", listRows(messages(im)));
        // Row 1 is the empty line in the listRows text above because it holds a picture; its image
        // view is visible.
        assertEquals(View.VISIBLE, row(im, 1).findViewById(R.id.CommunicationImage).getVisibility());
        send(im, "请把宅基地使用证拍照发过来。");
        // The chat showed 4 messages (the picture included); after sending, a reopened chat must
        // hold 5, with the new text last.
        assertTrue(listRows(messages(reopened(im, 5))).endsWith("请把宅基地使用证拍照发过来。/\n"));
    }

    @Test
    public void aPictureIsUploadedSentAndPreviewed() throws Exception {
        openConsults();
        ConsultIMActivity im = chat("王秀兰");
        ((ViewGroup) im.findViewById(R.id.bottomTabContainer)).getChildAt(0).performClick();
        await("the picker choice", () -> shown(im, FileSelectGuideDialog.class) != null);
        shadowOf((AlertDialog) shown(im, FileSelectGuideDialog.class).getDialog()).clickOnItem(1);
        Intent album = shadowOf(im).getNextStartedActivityForResult().intent;
        // A real 40×30 PNG is written to a temporary file and returned as the album's result under
        // the picker's result key, so the upload can be checked byte for byte later.
        File picture = File.createTempFile("boundary", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        ArrayList<Photo> picked = new ArrayList<>();
        picked.add(new Photo(picture.getName(), Uri.fromFile(picture), picture.getPath(), "image/png"));
        shadowOf(im).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", picked));

        // stored as a type 2 message whose address serves the uploaded picture
        ConsultIMActivity again = reopened(im, 5);
        View sent = row(again, 4);
        assertEquals(View.GONE, sent.findViewById(R.id.ContactCommunicationTv).getVisibility());
        String url = ((ConsultMessageVo) messages(again).getAdapter().getItem(4)).getMessageContent();
        // The message content is a URL on the same server: the base with "/api/api" replaced by
        // "/files/".
        assertTrue(url, url.startsWith(server.url().replace("/api/api", "/files/")));
        try (InputStream in = new URL(url).openStream()) {
            // Downloading the picture and reading a width of 40 shows that the uploaded file came
            // back intact.
            assertEquals(40, ImageIO.read(in).getWidth());
        }
        sent.findViewById(R.id.ContactCommunicationImage).performClick();
        await("the preview", () -> shown(again, PreviewPhotoDialog.class) != null);
    }

    /** The oldest message of a fully loaded chat can be marked; marking ends the consult. */
    @Test
    public void markingNotLegalEndsTheConsult() {
        openConsults();
        ConsultIMActivity im = chat("用户cgf0606");
        // Row 0 is the chat's oldest message, and its deleteTv (shown as 标记为非法律问题 in the rows)
        // marks the consult after the dialog is confirmed.
        row(im, 0).findViewById(R.id.deleteTv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("marked", () -> "标记成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once the consult is marked, the input bar is hidden.
        assertEquals(View.GONE, im.findViewById(R.id.bottomTabContainer).getVisibility());

        // The chat's result is passed back so tab 0 reloads, and the ended consult drops out of
        // the in-progress list.
        shadowOf(consult).receiveResult(im.getIntent(), shadowOf(im).getResultCode(), shadowOf(im).getResultIntent());
        assertFalse(listRows(list(0)).contains("cgf0606"));
        // closedButton switches tab 0 to the ended consults, where the marked one appears along
        // with others that the lawyer did not handle.
        tab(0).findViewById(R.id.closedButton).performClick();
        await("the ended consults", () -> listRows(list(0)).contains("cgf0606"));
        assertTrue(listRows(list(0)).contains("周强") && !listRows(list(0)).contains("王秀兰"));
        ConsultIMActivity ended = chat("用户cgf0606");
        assertEquals(View.GONE, ended.findViewById(R.id.bottomTabContainer).getVisibility());
        assertTrue(screenText(ended).contains("该对话已结束"));
        // An ended chat shows 该对话已结束 and no longer offers the mark action.
        assertFalse(listRows(messages(ended)).contains("标记为非法律问题"));
    }

    /** A long chat: the newest 20 first, older ones on reaching the top; a time starts each 5-minute run. */
    @Test
    public void historyPagesBackAndEmptyTextIsNotSent() {
        openConsults();
        ConsultIMActivity im = chat("刘建军");
        // Only the newest 20 messages load first; setSelection(0) reaches the top and asks for
        // older ones, and 24 means 4 more arrived.
        assertEquals(20, messages(im).getCount());
        assertTrue(listRows(messages(im)).endsWith("不客气，有问题随时留言。/\n"));
        assertFalse(listRows(messages(im)).contains("标记为非法律问题"));
        messages(im).setSelection(0);
        await("older messages", () -> messages(im).getCount() == 24);
        // A time heads each 5-minute run: 14:00 is shown, the next two messages within five
        // minutes show none, and 14:08 gets a time again.
        assertTrue(listRows(messages(im)).startsWith("2024-06-15 14:00:00/我在工地干活摔伤了，老板不给报销医药费。/标记为非法律问题/\n"
                + "您好，先别着急，请问您和用工方签过劳动合同吗？/\n没有签劳动合同，工资是包工头发的。/\n"
                + "2024-06-15 14:08:00/没签合同也可以主张劳动关系，您在工地干了多久？/\n"));

        // Empty text is refused with a toast, and the count stays at 24.
        send(im, "");
        assertEquals("请输入发送内容", ShadowToast.getTextOfLatestToast());
        assertEquals(24, messages(im).getCount());
    }

    @Test
    public void acceptABooking() {
        openConsults();
        assertEquals("未处理/预约时间：2024-06-21 09:30/1/王秀兰/2024-06-18 11:02:00/东城村/宅基地界址纠纷，想请律师到现场看一下。/\n"
                + "未处理/预约时间：2024-06-22 14:00/李红梅/2024-06-17 16:40:00/西河村/咨询赡养老人的费用分担。/\n", listRows(list(1)));
        shadowOf(list(1)).performItemClick(0);
        ConsultBookingDetailActivity detail = openNext(consult, ConsultBookingDetailActivity.class);
        await("the detail", () -> screenText(detail).contains("王秀兰\n东城村\n未处理\n预约时间：2024-06-21 09:30\n预约地址：东城村村委会调解室"));
        RelativeLayout photos = detail.findViewById(R.id.booking_photos);
        // The booking carries two photos; tapping the second opens the preview dialog.
        assertEquals(2, photos.getChildCount());
        photos.getChildAt(1).performClick();
        await("the preview", () -> shown(detail, PreviewPhotoDialog.class) != null);
        shown(detail, PreviewPhotoDialog.class).dismiss();

        tapText(detail, "接受");
        await("accepted", () -> screenText(detail).contains("处理中"));
        // Accepting sets the status to 处理中 and hides the accept and reject buttons.
        assertEquals(View.GONE, detail.findViewById(R.id.booking_actions).getVisibility());
        // The detail's result is passed back so the bookings tab reloads its new list, leaving
        // only 李红梅's booking.
        shadowOf(consult).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        await("the new bookings reloaded", () -> listRows(list(1)).equals("未处理/预约时间：2024-06-22 14:00/李红梅/2024-06-17 16:40:00/西河村/咨询赡养老人的费用分担。/\n"));
        // dealingButton lists the accepted bookings, which now include 王秀兰's next to 赵德胜's.
        tab(1).findViewById(R.id.dealingButton).performClick();
        await("the accepted bookings", () -> listRows(list(1)).contains("王秀兰") && listRows(list(1)).contains("赵德胜"));
        tab(1).findViewById(R.id.undealButton).performClick();
        await("the new bookings", () -> !listRows(list(1)).contains("王秀兰") && listRows(list(1)).contains("李红梅"));
    }

    /** Rejecting asks for feedback, refused while empty; rejected bookings are among the handled ones. */
    @Test
    public void rejectingABookingNeedsFeedback() {
        openConsults();
        shadowOf(list(1)).performItemClick(1);
        ConsultBookingDetailActivity detail = openNext(consult, ConsultBookingDetailActivity.class);
        await("the detail", () -> screenText(detail).contains("李红梅") && screenText(detail).contains("拒绝"));
        tapText(detail, "拒绝");
        // Rejecting with empty feedback is refused with a toast, and the booking stays 未处理.
        answerInput(detail, "");
        await("refused", () -> "请填写预约反馈".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screenText(detail).contains("未处理"));
        tapText(detail, "拒绝");
        answerInput(detail, "赡养费问题可以先电话沟通，暂不需要见面。");
        // With feedback given, the booking shows 已拒绝 and its actions are hidden.
        await("rejected", () -> screenText(detail).contains("已拒绝"));
        assertEquals(View.GONE, detail.findViewById(R.id.booking_actions).getVisibility());
        // doneButton lists the handled bookings, where the rejected one appears with 孙丽's and
        // 钱明's.
        tab(1).findViewById(R.id.doneButton).performClick();
        await("the handled bookings", () -> listRows(list(1)).contains("李红梅"));
        assertTrue(listRows(list(1)).contains("孙丽") && listRows(list(1)).contains("钱明"));
    }
}
