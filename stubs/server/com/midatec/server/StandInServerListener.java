/*
 * Starts the stand-in content server before any test runs (surefire listener), so that every test
 * class that loads DataConest gets HOST pointed at this machine.
 */
package com.midatec.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StandInServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        StandInServer.startShared();
    }
}
