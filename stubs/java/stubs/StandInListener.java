/*
 * Stand-in for the app's backend, which can't be had here: this JUnit listener starts it.
 *
 * Registered in surefire as a listener (configuration/properties/property name "listener", value
 * "stubs.StandInListener"), it starts stubs.BackendStandIn (the HTTPS server on 127.0.0.1:443 that
 * answers the app's requests) once, when the test run starts: in the plain test JVM, before
 * Robolectric puts Conscrypt first among the security providers, which breaks the JDK's TLS server
 * when it is started after that.
 */
package stubs;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StandInListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        BackendStandIn.start();
    }
}
