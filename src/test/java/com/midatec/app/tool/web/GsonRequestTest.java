/*
 * Sends the app's GsonRequest objects through RequestManager to StandInServer, which starts once
 * for the class. Each send waits by idling the main looper until Result holds a parsed object or a
 * VolleyError. One test reads the home page with a GET. The other chains three requests: a login,
 * a signed-in POST built from the user and token the login returned, and a GET of the ranking that
 * the POST changed.
 */
package com.midatec.app.tool.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.Game3;
import com.midatec.app.mobel.HomeADV;
import com.midatec.server.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The app's requests against the stand-in server, the way the screens send them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the network classes need no App
public class GsonRequestTest {
    /** The two login fields every signed-in call posts (User.UserRequestData carries them too). */
    public static class Login {
        /**
         * Gson fills both fields by name from the login response, and either keeps its default (0
         * or null) if the response omits it.
         */
        public int user;
        public String token;
    }

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.startShared();
    }

    @Test
    public void getParsesTheHomePage() throws Exception {
        // Passing null params selects the GET constructor in send.
        HomeADV.HomeRequestData home = send(new Result<HomeADV.HomeRequestData>(), DataConest.URLGAMEHOMEJSON, HomeADV.HomeRequestData.class, null);
        assertFalse(home.foucs_list.isEmpty());
        assertEquals("MTGA", home.foucs_list.get(0).getPack());
        // The links in the payload are absolute, so they begin with HOST.
        assertTrue(home.hot_games_list.get(0).getApk_link().startsWith(DataConest.HOST));
    }

    @Test
    public void translationRequestIsKeptAndRanked() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("username", "reviewer");
        params.put("password", "reviewer");
        Login login = send(new Result<Login>(), DataConest.URLLOGIN, Login.class, params);
        // The same map is reused, so only user and token are posted with the next request.
        params.clear();
        params.put("user", String.valueOf(login.user));
        params.put("token", login.token);
        // The game id, 8, is part of the path and ends with a slash.
        Game3.GameHanhuaData answer = send(new Result<Game3.GameHanhuaData>(), DataConest.GAMEHANHUA + "8/", Game3.GameHanhuaData.class, params);
        assertTrue(answer.success);
        // The count is 1 because this is the first request for game 8 the shared server has seen
        // in this run.
        assertEquals(1, answer.qiuhanhua_num);
        Game3.GameRequestData rank = send(new Result<Game3.GameRequestData>(), DataConest.GAMEHANHUABANG, Game3.GameRequestData.class, null);
        // After the request, game 8 heads the ranking.
        assertEquals(8, rank.games_list.get(0).getGame_id());
    }

    // Posts when params are given, as the screens do; Volley answers on the main looper.
    private static <T> T send(final Result<T> result, String url, Class<T> clazz, Map<String, String> params) throws Exception {
        // The POST variant passes null headers and sends params as the form body. Result serves as
        // both success and error listener.
        Request<T> request = params == null ? new GsonRequest<>(url, clazz, result, result)
                : new GsonRequest<>(Request.Method.POST, url, clazz, null, params, result, result);
        // The test class is the tag, which groups these requests in RequestManager's queue.
        RequestManager.addRequest(request, GsonRequestTest.class);
        // The wait gives up after 10 seconds. If neither callback has fired by then, send returns
        // null.
        for (long end = System.currentTimeMillis() + 10000; result.value == null && result.error == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A VolleyError is rethrown, so a server or parse error fails the test with its own
        // message.
        if (result.error != null) throw result.error;
        return result.value;
    }

    private static class Result<T> implements Response.Listener<T>, Response.ErrorListener {
        T value;
        VolleyError error;

        @Override
        public void onResponse(T response) {
            value = response;
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            error = e;
        }
    }
}
