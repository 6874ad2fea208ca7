/*
 * Robolectric tests for the copilot pages and the accident report video. Both video pages are
 * checked by one helper. It reads the cued video id from the player fragment's view, switches to
 * landscape and checks the layout, then calls the fragment's fullscreen callback on and off and
 * checks that the action bar, URL view and player width follow. The copilot details page is
 * checked separately: touching a title opens its section on release, and only one section stays
 * open.
 */
package de.solsarel.svagautomobil.activity.svaginfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.SVAccidentReportYouTubeActivity;
import de.solsarel.svagautomobil.activity.fragment.SVMoreInfoFragment;
import de.solsarel.svagautomobil.activity.toolbox.ToolBoxWebPagesTest;

/** The copilot's video and detail pages and the accident report video. */
@RunWith(RobolectricTestRunner.class)
public class MyCopilotTest {

    /** The player shows the cued id; the layout follows landscape, then fullscreen and back. */
    private static void cuesAndFollowsOrientationAndFullscreen(ActivityController<? extends AppCompatActivity> controller,
            String video) {
        AppCompatActivity activity = controller.get();
        // Here the player fragment's view is a TextView whose text is the cued video id.
        View player = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout).getView();
        assertEquals(video, ((TextView) player).getText().toString());

        // Adds the landscape qualifier and hands the new configuration to the controller. The
        // views are then looked up on the same activity instance.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        LinearLayout base = activity.findViewById(R.id.my_copilot_details_layout);
        View url = activity.findViewById(R.id.myCopilotUrl);
        ViewGroup.LayoutParams playerParams = activity.findViewById(R.id.fragment_layout).getLayoutParams();
        assertEquals(LinearLayout.HORIZONTAL, base.getOrientation());
        // In landscape, the base layout is horizontal and the player's width is 0.
        assertEquals(0, playerParams.width);

        // The fragment in the player slot is itself the fullscreen listener, so calling
        // onFullscreen on it takes the path the player would trigger.
        YouTubePlayer.OnFullscreenListener fragment = (YouTubePlayer.OnFullscreenListener)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        // Fullscreen hides the action bar, hides the URL view and widens the player to
        // MATCH_PARENT.
        fragment.onFullscreen(true);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, url.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, playerParams.width);
        fragment.onFullscreen(false);
        // The looper is idled before the action bar is checked again, so the posted work of
        // leaving fullscreen has run.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, url.getVisibility());
        // Leaving fullscreen puts the player width back to 0 on the same LayoutParams object read
        // before.
        assertEquals(0, playerParams.width);
    }

    @Test
    public void copilotButtonOpensTheVideoPage() {
        Intent intent = ToolBoxWebPagesTest.clickOnPage(SVMoreInfoFragment.class, R.id.telematik_btn, MyCopilotActivity.class);
        Activity copilot = Robolectric.buildActivity(MyCopilotActivity.class, intent).setup().get();
        // The details button starts MyCopilotDetailsYouTubeActivity. That activity is then built
        // from the started intent and must cue the fixed id.
        copilot.findViewById(R.id.copilotDetailsBtn).performClick();
        Intent video = shadowOf(copilot).getNextStartedActivity();
        assertEquals(MyCopilotDetailsYouTubeActivity.class.getName(), video.getComponent().getClassName());
        cuesAndFollowsOrientationAndFullscreen(
                Robolectric.buildActivity(MyCopilotDetailsYouTubeActivity.class, video).setup(), "WVv-M-ltomQ");
    }

    @Test
    public void accidentReportVideoIsHostedTheSameWay() {
        // The accident report page needs no intent. Its expected id comes from a string resource.
        ActivityController<SVAccidentReportYouTubeActivity> controller =
                Robolectric.buildActivity(SVAccidentReportYouTubeActivity.class).setup();
        cuesAndFollowsOrientationAndFullscreen(controller,
                controller.get().getString(R.string.accident_report_video_id));
    }

    private static void touch(Activity activity, int title, int action) {
        // Sends a single touch event with the given action at (0,0) to the title view, with no
        // paired down or up.
        activity.findViewById(title).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private static int shown(Activity activity, int section) {
        return activity.findViewById(section).getVisibility();
    }

    @Test
    public void detailSectionsOpenOnReleaseOneAtATime() {
        Activity activity = Robolectric.buildActivity(MyCopilotDetailsActivity.class).setup().get();
        // A touch down alone leaves the section closed. The section opens only on release.
        touch(activity, R.id.copilotDetails1, MotionEvent.ACTION_DOWN);
        assertEquals(View.GONE, shown(activity, R.id.copilotDetailsSection1));
        touch(activity, R.id.copilotDetails1, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, shown(activity, R.id.copilotDetailsSection1));
        // The opened section's first child must be on screen as well.
        assertTrue(((ViewGroup) activity.findViewById(R.id.copilotDetailsSection1)).getChildAt(0).isShown());

        // Opening the second section closes the first, and releasing on the second title again
        // closes it.
        touch(activity, R.id.copilotDetails2, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, shown(activity, R.id.copilotDetailsSection2));
        assertEquals(View.GONE, shown(activity, R.id.copilotDetailsSection1));
        touch(activity, R.id.copilotDetails2, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, shown(activity, R.id.copilotDetailsSection2));
    }
}
