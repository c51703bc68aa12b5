/*
 * Sends error reports to Crashlytics as one logged exception plus one text line built from the
 * message, the class name and the method name. When an exception is given, its message is appended
 * to the text. Any Exception thrown while reporting is caught and written to the Android log.
 */
package com.lorvilor.bollaverdeliveapp.firebase;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class ErrorReporter {

    /**
     * The context is accepted but not stored or used.
     */
    public ErrorReporter(Context context) {
    }

    /**
     * Example: ("Load failed", "Foo", "bar", null) gives "Load failed - Foo.bar". With an
     * exception, " - Messaggio: " and its getMessage() are appended, which reads "null" when the
     * exception has no message.
     */
    public static String formatLogMessage(String message, String className, String methodName, Exception exception) {

        String completeMessage;

        if (exception!=null) {
            completeMessage = message + " - " + className + "." + methodName + " - Messaggio: " + exception.getMessage();
        } else {
            completeMessage = message + " - " + className + "." + methodName;
        }

        return completeMessage;
    }

    public void logError(String message, String className, String methodName) {

        // The same as reportError with no exception, so only the formatted text line carries the
        // details.
        reportError(message,className,methodName,null);
    }

    public void reportError(String message, String className, String methodName, Exception exception) {

        try {
            if (exception != null) {
                Crashlytics.logException(exception);
                // Builds the same text that formatLogMessage returns for a non-null exception.
                Crashlytics.log(message + " - " + className + "." + methodName + " - Messaggio: " + exception.getMessage());
            } else {
                Crashlytics.logException(exception);
                Crashlytics.log(formatLogMessage(message, className, methodName, exception));
            }
        } catch (Exception ex) {
            // The anonymous class's enclosing method is this one, so the name is "reportError".
            // The failing backend is not called again: the error goes to the device log.
            String methodNameError = new Object(){}.getClass().getEnclosingMethod().getName();
            Log.e("ErrorReporter", formatLogMessage("Eccezione gestita: Errore nel reporting degli errori",getClass().getName(),methodNameError,ex), ex);
        }
    }
}
