/*
 * Drives the native video player through the bridge while the Unity activity runs, with
 * Robolectric's media player shadow reporting every source as 1000 ms long. The setup registers
 * the four Unity callbacks, and its create listener keeps the newest player's shadow so a test can
 * tell whether a player was reused. video() idles the main looper first because the bridge posts
 * its work to the UI thread. The @After hook destroys the player, so the next test gets a new
 * instance.
 */
package com.obsazo.Utils.VideoPlayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.elbetor.bakugan.UnityPlayerActivity;
import com.obsazo.Utils.Unity;
import com.obsazo.Utils.VideoPlayer.VideoPlayerInterface.State;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest
{
	/**
	 * Kept so a test can pause and resume the activity itself.
	 */
	private ActivityController<UnityPlayerActivity> unity;
	private ShadowMediaPlayer player;

	@Before
	public void startUnity()
	{
		unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		// The two values are a duration of 1000 ms and a preparation delay of 0, so preparing
		// completes as soon as the looper runs.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Called for each MediaPlayer created; player always ends up as the newest one.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
		AndroidBridge.SetPrepareFinishedCallback("go", "prepared");
		AndroidBridge.SetVideoFinishedCallback("go", "finished");
		AndroidBridge.SetErrorCallback("go", "error");
		AndroidBridge.SetStreamUpdateCallback("go", "stream");
	}

	@After
	public void destroy()
	{
		AndroidBridge.DestroyVideoPlayer();
	}

	private static VideoPlayerInterface video()
	{
		Unity.idle();
		return VideoPlayerInterface.getInstance();
	}

	@Test
	public void assetVideoPlaysOverUnityWithItsCallbacks()
	{
		AndroidBridge.PreloadVideo("clip", "mp4");
		assertEquals(State.PRELOAD_STATE, video().CurrentState());
		// The frame is x 10, y 20, width 100, height 50. The colour is expected as rgb(0, 200, 0),
		// so (byte) 200, negative as a Java byte, is read unsigned.
		AndroidBridge.ShowVideoPlayer(10, 20, 100, 50, (byte) 0, (byte) 200, (byte) 0, (byte) 255);
		ViewGroup.MarginLayoutParams frame = (ViewGroup.MarginLayoutParams) video().videoView.getLayoutParams();
		assertEquals(Arrays.asList(10, 20), Arrays.asList(frame.leftMargin, frame.topMargin));
		assertEquals(Color.rgb(0, 200, 0), ((ColorDrawable) video().videoView.getBackground()).getColor());
		// Playing a different asset after the preload still starts playback.
		AndroidBridge.PlayVideo("other", "mp4", false);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		AndroidBridge.PauseVideo();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		AndroidBridge.ResumeVideo();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		// The Unity activity hides a playing video while it is paused, and shows it again.
		unity.pause();
		// Pausing the activity removes the view and pauses the player; resuming restores both.
		assertNull(video().videoView.getParent());
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		unity.resume();
		assertNotNull(video().videoView.getParent());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		// A buffering percent of 40 reaches Unity as stream(40).
		video().onBufferingUpdate(null, 40);
		// The error callback sends no argument.
		player.invokeErrorListener(1, 0);
		// Stopping sends finished and takes the view off screen.
		AndroidBridge.StopVideo();
		assertEquals(State.STOP_STATE, video().CurrentState());
		assertNull(video().videoView.getParent());
		assertEquals(Arrays.asList("go.prepared()", "go.stream(40)", "go.error()", "go.finished()"), Unity.received());
	}

	@Test
	public void stateRules()
	{
		// Stopped: nothing to pause, resume, stop or show.
		AndroidBridge.PauseVideo();
		AndroidBridge.ResumeVideo();
		AndroidBridge.StopVideo();
		AndroidBridge.ShowFullscreenVideoPlayer((byte) 0, (byte) 0, (byte) 0, (byte) 255);
		// In the stopped state, even the fullscreen show leaves the view detached.
		assertNull(video().videoView.getParent());
		// A failed preload stays stopped.
		AndroidBridge.PlayVideo("missing", "mp4", false);
		// The failed play sends no error message; the list at the end stays empty.
		assertEquals(State.STOP_STATE, video().CurrentState());

		// Played before it is prepared: it starts once prepared, without the prepared callback.
		AndroidBridge.PlayVideo("clip", "mp4", true);
		ShadowMediaPlayer first = player;
		// Preloading the same clip while it loads keeps the same MediaPlayer.
		AndroidBridge.PreloadVideo("clip", "mp4");
		AndroidBridge.ResumeVideo();
		assertEquals(State.PLAY_STATE, video().CurrentState());
		assertSame(first, player);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		AndroidBridge.ShowFullscreenVideoPlayer((byte) 0, (byte) 0, (byte) 0, (byte) 255);
		// The fullscreen show sizes the view to MATCH_PARENT.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video().videoView.getLayoutParams().width);
		unity.pause();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		unity.resume();
		AndroidBridge.HideVideoPlayer();
		assertNull(video().videoView.getParent());
		// No message reaches Unity in this test: not for the failed play, not for the early play
		// once prepared, and not for hiding.
		assertEquals(Arrays.asList(), Unity.received());
		VideoPlayerInterface destroyed = video();
		AndroidBridge.DestroyVideoPlayer();
		// Destroying releases the player, which leaves it in END.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		// After DestroyVideoPlayer, getInstance returns a new instance.
		assertNotSame(destroyed, video());
	}

	@Test
	public void downloadedVideoPlaysToTheEnd() throws Exception
	{
		// Port 0 picks a free port. The server stops as soon as PlayVideo returns, so the download
		// must finish within that call.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "streamed video".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try
		{
			AndroidBridge.PlayVideo("http://127.0.0.1:" + server.getAddress().getPort() + "/clip", "mp4", false);
		}
		finally
		{
			server.stop(0);
		}
		String downloaded = null;
		// Finds the downloaded file as the temp file whose path matches the player's data source.
		for (File file : new File(System.getProperty("java.io.tmpdir")).listFiles())
			if (DataSource.toDataSource(file.getPath()).equals(player.getDataSource()))
				downloaded = new String(Files.readAllBytes(file.toPath()));
		assertEquals("streamed video", downloaded);
		// Advances the clock by one second, the duration set in the setup, so playback completes
		// and finished is sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("go.finished()"), Unity.received());
	}
}
