/*
 * Uncaught-exception handler bound to an Activity: prints the trace, passes it to
 * Main.handleException, finishes the activity, then exits the process with status 2.
 */
package br.com.cylavo.promoter.exception;

import android.app.Activity;

import br.com.cylavo.promoter.Main;

public class MyExcepionHandler implements Thread.UncaughtExceptionHandler {
    Activity activity;

    public MyExcepionHandler(Activity a){
        activity = a;
    }



    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {


        throwable.printStackTrace();

        Main.handleException(throwable);

        activity.finish();
        System.exit(2);
    }
}
