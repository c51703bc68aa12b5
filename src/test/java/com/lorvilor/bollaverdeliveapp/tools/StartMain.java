package com.lorvilor.bollaverdeliveapp.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: runs {@link StartScreens} (a Robolectric class: stand-in server, launcher activity, the
 * activities it starts, a PNG and the texts of each screen) from a plain main, through JUnitCore. Run with
 * mvn -q test-compile exec:java -Dexec.mainClass=com.lorvilor.bollaverdeliveapp.tools.StartMain -Dexec.classpathScope=test
 * Add -Dstart.login=1001:Prova1234 to type that user code and password on the login screen and go on.
 */
public class StartMain {
    /**
     * Sets up the JVM the way the Maven test run would, runs StartScreens once, and sets the exit
     * code from the result.
     */
    public static void main(String[] args) {
        // exec:java runs inside Maven's JVM, without surefire's argLine
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // as surefire's argLine: any SDK's own call (Facebook's settings) goes to a closed local port
        for (String scheme : new String[] {"http", "https"}) {
            // Port 9 on the local host is closed, so a call sent through this proxy fails at once
            // instead of reaching a real service.
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "9");
        }
        // the stand-in server prints each call it answers
        System.setProperty("standin.log", System.getProperty("standin.log", "true"));
        // JUnitCore honours the class's @RunWith, so StartScreens runs under Robolectric as it
        // does in a test run.
        Result result = new JUnitCore().run(StartScreens.class);
        for (Failure f : result.getFailures()) {
            // Traces are printed, because otherwise the result's failures would not be seen before
            // the process exits.
            System.err.println(f.getTrace());
        }
        // A successful run exits with 0 and a failed one with 1, so a calling script can check the
        // status.
        System.out.println("StartMain: " + (result.wasSuccessful() ? "done" : "failed") + ", screens in target/screens/");
        // Robolectric leaves a non-daemon main-looper thread behind: exec:java would wait for it forever.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
