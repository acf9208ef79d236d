/*
 * Finds and builds the app's launcher activity the way Android chooses it, then checks that it
 * survives a full life cycle under Robolectric. HelloCppTest shares launcher() and relies on it
 * returning a controller whose activity is not yet created.
 */
package com.lorbevo.goaround;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// The program's start: Android (Robolectric here) launches the manifest's
// launcher activity and takes it through its life cycle
@RunWith(RobolectricTestRunner.class)
public class Launch {

    static ActivityController<? extends Activity> launcher() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Resolved through the manifest rather than named, so the tests follow whichever activity
        // the manifest marks as launcher; null when none matches, which fails on the next line.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
        // The controller is given the same MAIN intent, so getIntent in the activity returns it.
        return Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
    }

    @Test
    public void start() throws Exception {
        ActivityController<? extends Activity> game = launcher();
        System.out.println("launched " + game.get().getComponentName().flattenToShortString());
        // Each step runs one life-cycle callback in Android's order; the printed lines show how
        // far the run got before any failure.
        game.create();
        System.out.println("created");
        game.start();
        System.out.println("started");
        game.resume();
        System.out.println("resumed");
        game.pause();
        System.out.println("paused");
        game.stop();
        System.out.println("stopped");
        game.destroy();
        System.out.println("destroyed");
    }
}
