/*
 * Handles uncaught exceptions for an Activity. It turns the stack trace and device build details
 * into a text report, passes the report to MainActivity under the "error" extra, and then ends the
 * process.
 */
package com.mellatro.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final String LINE_SEPARATOR = "\n";
    private final Activity myContext;

    public ExceptionHandler(Activity context) {
        myContext = context;
    }
    /**
     * Runs only once it is installed as a thread's uncaught-exception handler, and it does not
     * return normally.
     */
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        // printStackTrace into a StringWriter captures the whole trace, including causes, as one
        // string.
        exception.printStackTrace(new PrintWriter(stackTrace));
        String errorReport = stackTrace.toString();
        //Get the System Information.
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String model = Build.MODEL;
        String id = Build.ID;
        String product = Build.PRODUCT;
        String sdkVersion = Build.VERSION.SDK;
        String releaseVersion = Build.VERSION.RELEASE;
        String incremental = Build.VERSION.INCREMENTAL;
        Intent intent = new Intent(myContext,MainActivity.class);
        final String CRASH_REPORT =
                "************ CAUSE OF ERROR ************\n\n"
                        + errorReport
                        + "\n"
                        + "************ DEVICE INFORMATION ***********\n"
                        + "Brand: "
                        + brand
                        + "\n"
                        + "Device: "
                        + device
                        + "\n"
                        + "Model: "
                        + model
                        + "\n"
                        + "Id: "
                        + id
                        + "\n"
                        + "Product: "
                        + product
                        + "\n\n"
                        + "************ FIRMWARE ************\n"
                        + "SDK: "
                        + sdkVersion
                        + "\n" + "Release: " + releaseVersion + "\n" + "Incremental: " + incremental
                        + "\n";
        intent.putExtra("error", CRASH_REPORT);
        // The launch is requested before the process is killed. killProcess ends this process, and
        // System.exit(10) follows as a second way to stop it with status 10.
        myContext.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

}
