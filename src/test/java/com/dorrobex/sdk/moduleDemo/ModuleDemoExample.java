/*
 * Each array entry needs a method and may carry a param. Every call is followed by a 500 ms run,
 * and then only the events not yet printed are written, so the output follows call order.
 */
package com.dorrobex.sdk.moduleDemo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: reads a JSON file of page calls (-Dcalls, examples/calls.json by default), makes each call
 * on APIModuleDemo as the engine does, and prints every event that the module hands back, one a line.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleDemoExample {

    /**
     * Gives each call's asynchronous events time to arrive before they are printed.
     */
    private static final long RUN_AFTER_CALL_MS = 500;

    @Test
    public void run() throws Exception {
        String file = System.getProperty("calls", "examples/calls.json");
        JSONArray calls = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        EngineHost host = new EngineHost();
        int printed = 0;
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            // An exception from a call ends the run, and the calls after it are never made.
            host.call(call.getString("method"), call.opt("param"));
            host.run(RUN_AFTER_CALL_MS);
            for (; printed < host.events.size(); printed++) {
                System.out.println(host.events.get(printed));
            }
        }
    }
}
