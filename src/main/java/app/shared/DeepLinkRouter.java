package app.shared;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renrerex.lawyerestation.main.WebActivity;
import com.renrerex.lawyerestation.main.messagecenter.MessageCenterActivity;
import com.renrerex.lawyerestation.main.workstation.consult.ConsultActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.CaseListActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.checkin.CaseCheckInActivity;
import com.renrerex.lawyerestation.main.workstation.review.ReviewCenterActivity;
import com.renrerex.lawyerestation.main.workstation.review.publish.PublishReviewActivity;
import com.renrerex.lawyerestation.main.workstation.villagerecorder.VillageRecorderActivity;

/**
 * Opens the screen an lsbj:// link names (links come from pushes, message redirects and web pages).
 * The host is the screen; its names follow the workstation menu types:
 * <ul>
 * <li>lsbj://consult?id=N — consult list (the chat screen needs the whole consult, the link has only its id)</li>
 * <li>lsbj://flow — review centre; lsbj://publishreview — start a review application</li>
 * <li>lsbj://casecollect — case list; lsbj://casehanding — case check-in</li>
 * <li>lsbj://village — village recorder</li>
 * <li>lsbj://message?select=N — message centre on tab N</li>
 * <li>lsbj://web?url=U&amp;title=T — web page U (http/https only)</li>
 * </ul>
 * Anything else is ignored.
 */
public class DeepLinkRouter {
    private final Context context;

    public DeepLinkRouter(Context context) {
        this.context = context;
    }

    public void route(String scheme) {
        if (scheme == null || scheme.trim().isEmpty()) {
            return;
        }
        Uri uri = Uri.parse(scheme.trim());
        // An opaque form such as lsbj:flow has no host, so the host is checked before the switch
        // uses it.
        if (!"lsbj".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) {
            return;
        }
        Intent intent = null;
        switch (uri.getHost().toLowerCase()) {
            case "consult":
                intent = new Intent(context, ConsultActivity.class);
                break;
            case "flow":
                intent = new Intent(context, ReviewCenterActivity.class);
                break;
            case "publishreview":
                intent = new Intent(context, PublishReviewActivity.class);
                break;
            case "casecollect":
                intent = new Intent(context, CaseListActivity.class);
                break;
            case "casehanding":
                intent = new Intent(context, CaseCheckInActivity.class);
                break;
            case "village":
                intent = new Intent(context, VillageRecorderActivity.class);
                break;
            case "message":
                intent = new Intent(context, MessageCenterActivity.class);
                // A missing or non-numeric select opens tab 0: select=2 gives tab 2, select=abc
                // gives 0.
                intent.putExtra("select", parseInt(uri.getQueryParameter("select")));
                break;
            case "web":
                String url = uri.getQueryParameter("url");
                // Only http and https pass, so a link cannot hand WebActivity another scheme.
                // Otherwise intent stays null and nothing opens.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    intent = new Intent(context, WebActivity.class);
                    String title = uri.getQueryParameter("title");
                    intent.putExtra("title", title == null ? "" : title);
                    intent.putExtra("url", url);
                }
                break;
            default:
                break;
        }
        if (intent == null) {
            return;
        }
        // Starting an activity from a context that is not an Activity, such as the application or
        // a receiver, requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Surrounding spaces are trimmed. Null, empty or out-of-int-range text yields 0.
     */
    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
