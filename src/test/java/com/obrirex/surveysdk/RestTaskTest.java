/*
 * Checks that both failure paths of RestTask reach onErr with the task's own cMode: an exception,
 * from a url without a protocol, and a status outside 2xx, from a path PanelServer has no handler
 * for.
 */
package com.obrirex.surveysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import panelstub.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class RestTaskTest {

    @Test
    public void failedRequestsReachOnErrWithTheirMode() throws Exception {
        PanelServer.start();
        final List<String> errors = new ArrayList<>();
        RestTask.CallBack callBack = new RestTask.CallBack() {
            @Override
            public void onResp(String resp, int cMode) {
                fail("no response expected: " + resp);
            }

            @Override
            public void onErr(String err, int cMode) {
                errors.add(cMode + " " + err);
            }
        };
        new RestTask("x", 2, "KEY=k", callBack, 3).execute();
        // No context matches /missing, so the JDK HTTP server answers 404.
        new RestTask("https://" + PanelServer.PANEL_HOST + "/missing", 2, "KEY=k", callBack, 4).execute();
        // AsyncTask's default executor runs tasks one after another, so mode 3 reports first;
        // await runs the main looper so onPostExecute can deliver.
        Host.await(() -> errors.size() == 2);
        assertTrue(errors.get(0), errors.get(0).startsWith("3 java.net.MalformedURLException"));
        assertEquals("4 HTTP 404", errors.get(1));
    }
}
