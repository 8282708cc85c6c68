/*
 * Runs under Robolectric and prints rather than asserts. It prints the started activity's class
 * name and the wrapper's device locale, then the wrapper's IsPaused flag after the controller
 * pauses and again after it resumes. This shows whether the lifecycle relay reaches the wrapper
 * once Initialize has run.
 */
import com.telrevo.common.PSUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unity.telrevo.com.psplugin.unity.PSUnityWrapper;

/** Does Unity's part and no more: starts the plug-in's activity, initializes the wrapper, pauses and resumes. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        ActivityController<PSUnityActivity> unity = Robolectric.buildActivity(PSUnityActivity.class).setup();
        PSUnityWrapper.Initialize();
        System.out.println("started " + unity.get().getLocalClassName() + ", locale " + PSUnityWrapper.GetDeviceLocale());
        unity.pause();
        System.out.println("paused: IsPaused=" + PSUnityWrapper.IsPaused);
        unity.resume();
        System.out.println("resumed: IsPaused=" + PSUnityWrapper.IsPaused);
    }
}
