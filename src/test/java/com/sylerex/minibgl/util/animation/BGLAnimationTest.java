/*
 * Exercises BGLAnimation on a BGLImage under Robolectric: a test subclass moves the image's x from
 * 0 to 100 in step with the interpolated time, and each call to image.control() advances the
 * started animation by one step. Key-frame runs step once per control, while timed runs follow the
 * main looper's fake clock. Listener calls and the return to the start position arrive through
 * posted tasks, so the tests idle the main or GL looper before checking them.
 */
package com.sylerex.minibgl.util.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLImage;
import com.sylerex.opengl.renderer.GLLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BGLAnimationTest {

	/** Slides an image 100 pixels to the right. */
	private static class Slide extends BGLAnimation<BGLImage> {
		@Override
		protected void applyTransformation(float interpolatedTime, BGLImage image) {
			// x is 100 times the interpolated time, so each asserted x reads back as the time: 25
			// means 0.25.
			image.setPosition(new BGLFloatVector(100 * interpolatedTime, 0, 0), 1);
		}
	}

	private static BGLImage image() {
		return new BGLImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void keyFramesAdvanceOneStepPerControlAndTheEndIsTold() {
		BGLImage image = image();
		Slide slide = new Slide();
		slide.setKeyFrameDuration(5);
		List<String> told = new ArrayList<String>();
		slide.setAnimationListener(new BGLAnimation.BGLAnimationListener() {
			public void onAnimationStart(BGLAnimation<?> animation) { told.add("start"); }
			public void onAnimationEnd(BGLAnimation<?> animation) { told.add("end"); }
			public void onAnimationRepeat(BGLAnimation<?> animation) { told.add("repeat"); }
		}, Looper.getMainLooper());
		image.startAnimation(slide);

		List<Float> xs = new ArrayList<Float>();
		// With five key frames the time steps by 1/4 per control: frames 0 to 4 give 0, 0.25, 0.5,
		// 0.75 and 1, hence x from 0 to 100.
		for (int i = 0; i < 5; i++) {
			image.control();
			xs.add(image.getPosition().x);
		}
		assertEquals(List.of(0f, 25f, 50f, 75f, 100f), xs);
		// The listener was given the main looper, so start and end reach the list only once its
		// posted tasks run; a single run tells no repeat.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("start", "end"), told);
		assertTrue(slide.hasEnded());
	}

	@Test
	public void playedBackwardKeyFramesRunFromTheEndAndAJumpEndsAtOnce() {
		BGLImage image = image();
		Slide slide = new Slide();
		slide.setKeyFrameDuration(5);
		slide.setStartFrameOffset(2);
		slide.reverse();
		image.startAnimation(slide);
		List<Float> xs = new ArrayList<Float>();
		for (int i = 0; i < 7; i++) {
			image.control();
			xs.add(image.getPosition().x);
		}
		// Reversed, the first control already shows the end, and the walk down still takes five
		// controls despite the offset of 2; the two extra controls hold at 0 after the end.
		assertEquals(List.of(100f, 75f, 50f, 25f, 0f, 0f, 0f), xs);
		assertTrue(slide.hasEnded());

		// Neither a duration nor key frames are set here, so one control ends the animation on its
		// reversed end value, 0.
		Slide jump = new Slide();
		jump.reverse();
		image.startAnimation(jump);
		image.control();
		assertEquals(0f, image.getPosition().x, 0f);
		assertTrue(jump.hasEnded());
	}

	@Test
	public void withoutAListenerTheTargetReturnsToItsStartWhenNotKept() {
		BGLImage image = image();
		Slide slide = new Slide();
		slide.setDuration(100);
		slide.setApplyAfter(false);
		image.startAnimation(slide);
		image.control();
		// 150 ms of fake time passes the 100 ms duration, so the second control finds the run
		// over.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		image.control();
		// The return to x 0 is seen only after the GL looper idles, so it arrives as a task posted
		// there.
		shadowOf(GLLooper.getLooper()).idle();
		assertEquals(0f, image.getPosition().x, 0f);
	}

	@Test
	public void rotationRunsFromStartToEndDegreeOverItsDuration() {
		BGLImage image = image();
		// From 90 to 0 degrees linearly: at 500 of 1000 ms the angle is 90 minus 90 times 0.5, or
		// 45; at 1100 ms the time is past the end and the angle stays at 0.
		BGLImageRotateAnimation turn = new BGLImageRotateAnimation(90, 0);
		turn.setDuration(1000);
		image.startAnimation(turn);

		image.control();
		assertEquals(90f, image.getTransform().angle, 0.01f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		image.control();
		assertEquals(45f, image.getTransform().angle, 0.01f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		image.control();
		assertEquals(0f, image.getTransform().angle, 0.01f);
	}
}
