package com.renrerex.lawyerestation.main;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.auth.AuthDialog;
import com.renrerex.lawyerestation.main.auth.AuthLoginDialog;
import com.renrerex.lawyerestation.main.messagecenter.MessageCenterActivity;
import com.renrerex.lawyerestation.main.workstation.review.ReviewCenterActivity;
import com.renrerex.lawyerestation.support.StandInTest;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import app.shared.DocumentOpener;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** lsbj:// links through DeepLinkRouter; the web pages (WebActivity on X5, WebAndroidActivity). */
public class WebLinksTest extends StandInTest {

    /** The system web view under the page's X5 WebView. */
    private static android.webkit.WebView view(WebActivity page) {
        // The cast holds only while X5 runs on the system WebView, which these tests rely on.
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webView)).getView();
    }

    /** What the page does with a link the user taps in it: true when it does not load it itself. */
    private static boolean tapLink(android.webkit.WebView view, String url) {
        // Asks the client the page registered: true means the page consumed or dropped the link,
        // and false means the WebView loads it.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** The screen or outside app the last step opened, or null. */
    private Intent next() {
        // Idling first lets any posted startActivity run; getNextStartedActivity removes the
        // intent it returns, so a second call gives null unless another screen was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private void openPush(String scheme) {
        NotificationMessage message = new NotificationMessage();
        // The extras are a JSON string whose "scheme" key carries the link, delivered as if the
        // notification were tapped.
        message.notificationExtras = "{\"scheme\":\"" + scheme + "\"}";
        JPushInterface.deliverNotificationOpened(app, message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linksFromAPushAndFromAPageOpenTheirScreens() {
        MainActivity main = signIn();
        // The url query value is left unencoded; the page is expected to take both url and title
        // from the query.
        openPush("lsbj://web?url=https://files.example/guide.html&title=办案指引");
        WebActivity page = openNext(main, WebActivity.class);
        assertEquals("办案指引", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("https://files.example/guide.html", shadowOf(view(page)).getLastLoadedUrl());

        assertTrue(tapLink(view(page), "lsbj://message?select=1"));
        Intent messages = next();
        assertEquals(MessageCenterActivity.class.getName(), messages.getComponent().getClassName());
        // The select value must arrive as an int extra, so 1 comes back as 1 rather than the
        // default 0.
        assertEquals(1, messages.getIntExtra("select", 0));
    }

    @Test
    public void unknownAndNonLsbjLinksDoNothing() {
        MainActivity main = signIn();
        // Covers an unknown lsbj host, a plain https link, an lsbj web link to a file: URL and a
        // link with no scheme; none may open a screen.
        for (String link : new String[] {"lsbj://nowhere?id=1", "https://files.example/a.html", "lsbj://web?url=file:///etc/hosts", "consult?id=1"}) {
            openPush(link);
            assertNull(link, next());
        }
        new DocumentOpener(main).openWebPage("指引", "https://files.example/guide.html");
        // An unknown lsbj link tapped in a page is still consumed (true) but opens nothing.
        assertTrue(tapLink(view(openNext(main, WebActivity.class)), "lsbj://nowhere"));
        assertNull(next());
    }

    @Test
    public void pageFromTheSignInDialogLoadsAndHandsLinksOn() {
        privacyAgreedBefore();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reaches the privacy link through AuthDialog's account login choice and then
        // AuthLoginDialog.
        shown(main, AuthDialog.class).getDialog().findViewById(R.id.account_login_layout).performClick();
        await("the login dialog", () -> shown(main, AuthLoginDialog.class) != null);
        shown(main, AuthLoginDialog.class).getDialog().findViewById(R.id.PrivacyLink).performClick();
        WebActivity page = openNext(main, WebActivity.class);
        assertTrue(screenText(page).startsWith("隐私政策"));
        assertEquals("https://static.example/resource/yszc.html", ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webView)).getUrl());

        // https links stay in the page, while the outside-app scheme below becomes an ACTION_VIEW
        // intent with the same data.
        assertFalse("loaded in the page", tapLink(view(page), "https://static.example/resource/yhxy.html"));
        assertTrue(tapLink(view(page), "mqqwpa://im/chat?chat_type=wpa&uin=10000"));
        Intent qq = next();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10000", qq.getDataString());
        // A tel: link is consumed with no intent started.
        assertTrue("swallowed", tapLink(view(page), "tel:4000000000"));
        assertNull(next());
    }

    @Test
    public void fileListPagesThroughFileArr() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // org.json accepts the unquoted keys and single quotes. Only b.pdf has a non-empty oos.
        JSONArray files = new JSONArray("[{name:'a.png',url:'https://files.example/a.png',oos:''},"
                + "{name:'b.pdf',url:'https://files.example/b.pdf',oos:'https://preview.example/b'},"
                + "{name:'c.jpg',url:'https://files.example/c.jpg',oos:''}]");
        // Starts at index 0, and the first url carries a fragment.
        new DocumentOpener(main).openWebPageWithFiles("a.png", "https://files.example/a.png#inline", files, 0);
        WebActivity page = openNext(main, WebActivity.class);
        TextView title = page.findViewById(R.id.title);
        // The title shows position/total before the name, and prev is disabled at the first entry.
        assertEquals("(1/3)a.png", title.getText().toString());
        assertFalse(page.findViewById(R.id.prevButton).isEnabled());

        page.findViewById(R.id.nextButton).performClick();
        assertEquals("(2/3) b.pdf", title.getText().toString());
        // A non-empty oos is loaded instead of url; c.jpg, with an empty oos, loads its url.
        assertEquals("https://preview.example/b", shadowOf(view(page)).getLastLoadedUrl());
        page.findViewById(R.id.nextButton).performClick();
        assertEquals("https://files.example/c.jpg", shadowOf(view(page)).getLastLoadedUrl());
        // At the last entry next is disabled, and stepping back enables it again.
        assertFalse(page.findViewById(R.id.nextButton).isEnabled());
        page.findViewById(R.id.prevButton).performClick();
        assertEquals("(2/3) b.pdf", title.getText().toString());
        assertTrue(page.findViewById(R.id.nextButton).isEnabled());
    }

    @Test
    public void functionButtonFollowsTheExtras() {
        Intent intent = new Intent(app, WebActivity.class).putExtra("title", "说明").putExtra("url", "https://files.example/a.html");
        WebActivity plain = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Without the button extras, no function button text appears.
        assertNull(withText(plain.getWindow().getDecorView(), "确定"));

        // funcButtonTo names the screen to open, and scheme is passed on to it.
        intent.putExtra("funcButtonTextString", "继续").putExtra("funcButtonTo", MainActivity.class).putExtra("scheme", "lsbj://flow");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        tapText(page, "继续");
        assertTrue(page.isFinishing());
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("lsbj://flow", main.getStringExtra("scheme"));
    }

    @Test
    public void firstLaunchFromAPushShowsThePolicyInTheSystemWebView() {
        // First launch from a push, without consent: the policy shows in WebAndroidActivity's
        // system WebView (wv_web).
        Intent fromPush = new Intent(app, LaunchActivity.class).putExtra("scheme", "lsbj://flow");
        Robolectric.buildActivity(LaunchActivity.class, fromPush).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebAndroidActivity policy = Robolectric.buildActivity(WebAndroidActivity.class, next()).setup().get();
        android.webkit.WebView view = policy.findViewById(R.id.wv_web);
        assertEquals("https://static.example/resource/yszc.html", shadowOf(view).getLastLoadedUrl());

        assertTrue(tapLink(view, "lsbj://flow"));
        assertEquals(ReviewCenterActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(tapLink(view, "mqqwpa://im/chat?uin=10000"));
        assertEquals(Intent.ACTION_VIEW, next().getAction());

        policy.findViewById(R.id.next_func_button).performClick();
        // Agreeing carries the push's scheme on to the next screen.
        assertEquals("lsbj://flow", next().getStringExtra("scheme"));
    }
}
