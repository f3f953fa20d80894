/*
 * Checks that AppAsyncHttpHelper's httpsGet and httpsPost reach the local backend with their
 * method and parameters, and that every outcome reaches the listener on the main looper. The
 * listener records the success flag, the JSON and the looper it ran on. await polls until success
 * is non-null and then checks that looper, so a second request in one test must first set success
 * back to null. Failures, an unregistered path or a non-JSON body, still reach the listener with
 * success false and an "error" string.
 */
package com.telvadex.asmoonlivecom.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.telvadex.asmoonlivecom.activity.SignInKit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.Backend;

/** The app's request facade: GET and POST on the API host, JSON to the listener on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class AppAsyncHttpHelperTest {

    private Backend backend;
    private Boolean success;
    private JSONObject reply;
    private Looper replyLooper;

    @Before
    public void setUp() throws Exception {
        backend = SignInKit.start();
        // The host that the splash takes from the domain list.
        AsyncHttpHelper.mBaseUrl = "localhost";
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    private final AsyncHttpHelper.OnHttpListener<JSONObject> listener = (ok, json) -> {
        success = ok;
        reply = json;
        replyLooper = Looper.myLooper();
    };

    private void await() throws Exception {
        // waitFor returns false if the listener has not run within 5000 ms, so a lost callback
        // fails here rather than hanging the test.
        assertTrue(AppHost.waitFor(() -> success != null, 5000));
        assertSame(Looper.getMainLooper(), replyLooper);
    }

    @Test
    public void getAndPostCarryTheirParametersAndHandTheJsonToTheMainThread() throws Exception {
        backend.reply("/app/index/user_search.php", SignInKit.ok("{\"list\":[{\"id\":9}]}"));
        AsyncHttpHelper.RequestParams query = new AsyncHttpHelper.RequestParams();
        // The space, the ampersand and the non-ASCII characters must survive encoding; an
        // unencoded '&' would cut the keyword short at the backend.
        query.put("keyword", "月亮 & 星");
        AppAsyncHttpHelper.httpsGet("/app/index/user_search.php", query, listener);
        await();
        assertTrue(success);
        assertEquals(9, reply.getJSONObject("data").getJSONArray("list").getJSONObject(0).getInt("id"));
        assertEquals("GET", backend.lastCall("/app/index/user_search.php").method);
        assertEquals("月亮 & 星", backend.lastCall("/app/index/user_search.php").params.get("keyword"));
        // Checked for non-null first, so the next equality can't pass with both sides null; the
        // helper adds version_code although the test never puts it.
        assertNotNull(Properties.VERSION_CODE);
        assertEquals(Properties.VERSION_CODE, backend.lastCall("/app/index/user_search.php").params.get("version_code"));

        // Without this reset, await would return at once on the first request's result.
        success = null;
        backend.reply("/app/user/signature_edit.php", SignInKit.ok("{\"result\":1}"));
        AsyncHttpHelper.RequestParams form = new AsyncHttpHelper.RequestParams();
        form.put("signature", "今晚的月色真美");
        AppAsyncHttpHelper.httpsPost("/app/user/signature_edit.php", form, listener);
        await();
        assertTrue(success);
        assertEquals(1, reply.getJSONObject("data").getInt("result"));
        assertEquals("POST", backend.lastCall("/app/user/signature_edit.php").method);
        assertEquals("今晚的月色真美", backend.lastCall("/app/user/signature_edit.php").params.get("signature"));
    }

    @Test
    public void aMissingPageOrARepliedTextThatIsNoJsonIsAFailure() throws Exception {
        // No reply is registered for this path and the params are null; optString with a null
        // default makes the check fail if the reply has no "error" field.
        AppAsyncHttpHelper.httpsGet("/app/user/no_such_page.php", null, listener);
        await();
        assertFalse(success);
        assertNotNull(reply.optString("error", null));

        success = null;
        backend.reply("/app/user/nickname.php", "<html>502 Bad Gateway</html>");
        AppAsyncHttpHelper.httpsPost("/app/user/nickname.php", null, listener);
        await();
        assertFalse(success);
        assertTrue(reply.getString("error").contains("JSON"));
    }
}
