/*
 * Plays one video at a time on a SurfaceView shown over the activity, with a MediaPlayer fed
 * either by a packaged asset or by a network file first copied to a temporary file. A single
 * instance, made by getInstance, holds the view, player, layout and four callbacks, and receives
 * every player and surface event itself. currentState goes from STOP to PRELOAD in PreloadVideo,
 * to PLAY in PlayVideo, between PLAY and PAUSE, and back to STOP through StopVideo from PLAY or
 * PAUSE. currentPrepareState and playAfterPrepared decide whether start runs at once or later in
 * onPrepared. View changes are posted to the UI thread, and the static OnPause and OnResume hide
 * and restore the player while active is set.
 */
package com.obsazo.Utils.VideoPlayer;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import com.obsazo.Utils.FileUtils;
import com.obsazo.Utils.ViewUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoPlayerInterface implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SurfaceHolder.Callback, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener
{
    /**
     * Created in Init through runOnUiThread, so when getInstance runs off the UI thread it can
     * still be null right after getInstance returns.
     */
    public SurfaceView videoView;
    private Activity myActivity;
    private MediaPlayer mediaPlayer;

    /**
     * Every listener is registered with this field rather than this, so it must be assigned before
     * Init and before any player is made.
     */
    private static VideoPlayerInterface instance;

    private Callback prepareFinishedCallback;
    private Callback videoFinishedCallback;
    private Callback errorCallback;
    private Callback streamUpdateCallback;

    /**
     * Set by SetPlayerFrame or the fullscreen show and reused by ShowAfterPause to put the view
     * back in the same frame.
     */
    private FrameLayout.LayoutParams layoutParams;

    /**
     * Set when playback starts, in PlayVideo for a clip already prepared or in onPrepared for one
     * played before it was, and cleared in StopVideo. OnPause and OnResume do nothing unless it
     * is set.
     */
    private static boolean active = false;

    public enum State
    {
        PAUSE_STATE,
        PLAY_STATE,
        STOP_STATE,
        PRELOAD_STATE
    }

    /**
     * Kept apart from State because preparation is asynchronous: State can already be PLAY while
     * this is still PREPARING.
     */
    public enum PrepareState
    {
        NOT_PREPARED,
        PREPARING,
        PREPARED
    }

    private State currentState = State.STOP_STATE;
    private PrepareState currentPrepareState = PrepareState.NOT_PREPARED;
    /**
     * Set by PlayVideo so that onPrepared starts playback instead of reporting the prepare
     * callback.
     */
    private boolean playAfterPrepared = false;

    public static VideoPlayerInterface getInstance()
    {
        if(instance == null)
        {
            synchronized (VideoPlayerInterface.class)
            {
                if(instance == null)
                {
                    instance = new VideoPlayerInterface();
                    // Init's Runnable registers instance as the surface callback, so instance is
                    // assigned before Init runs.
                    instance.Init(UnityPlayer.currentActivity);
                }
            }
        }
        return instance;
    }

    public static boolean IsActive()
    {
        return active;
    }

    public State CurrentState()
    {
        return currentState;
    }

    public static void DestroyInstance()
    {
        if(instance != null)
        {
            instance.DestroyMediaPlayer();

            instance.videoView = null;
            instance = null;
        }
    }

    // Initialization.
    public void Init(Activity activityInstance)
    {
        // Ukladanie aktivity.
        myActivity = activityInstance;

        // Vytvorenie view, v ktorom bude prehravat video. Ak uz existuje, netrba inicializovat znova.
        if(videoView == null)
            myActivity.runOnUiThread(new Thread(new Runnable() {
                public void run() {
                    // Uses the application context, not the activity, to build the view.
                    videoView = new SurfaceView(myActivity.getApplicationContext());
                    videoView.invalidate();
                    // Registers the singleton so surfaceCreated attaches the player's display once
                    // the view gets a surface.
                    videoView.getHolder().addCallback(instance);
                    // Places this surface above another SurfaceView in the same window while
                    // keeping it beneath the window itself.
                    videoView.setZOrderMediaOverlay(true);
                }
            }));
    }

    // Preload video with given name and extension.
    public void PreloadVideo(final String name, final String extension)
    {
        // A second preload while one is pending, playing or paused is ignored.
        if(currentState != State.STOP_STATE)
            return;

        try
        {
            // Odstranenie stareho playera a inicializacia noveho.
            DestroyMediaPlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(instance);
            mediaPlayer.setOnCompletionListener(instance);
            mediaPlayer.setOnErrorListener(instance);
            mediaPlayer.setOnBufferingUpdateListener(instance);

            // Nastavenie zdroja.
            mediaPlayer.reset();
            setDataSource(name + "." + extension);

            // Set before prepareAsync, whose onPrepared may run on another thread before it
            // returns. If any step throws, the state stays STOP and PlayVideo gives up.
            currentPrepareState = PrepareState.PREPARING;
            // Priprava videa na prehravanie.
            mediaPlayer.prepareAsync();
            // Reached only when every step above succeeded; after an exception the state stays
            // STOP, and PlayVideo's second check returns.
            currentState = State.PRELOAD_STATE;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d("UnityVideoWrapper:", String.valueOf(e.getMessage()));
        }
    }

    // Play video with given name and extension.
    public void PlayVideo(String videoName, String videoExtension, boolean loopVideo)
    {
        // A video that is playing or paused is ignored here; ResumeVideo continues a paused one.
        if(currentState != State.STOP_STATE && currentState != State.PRELOAD_STATE)
            return;

        // Ak video nebolo prednahrate, musi sa pripravit.
        if(currentState != State.PRELOAD_STATE)
            PreloadVideo(videoName, videoExtension);

        // Priprava zlyhala, nie je co prehrat.
        if(currentState != State.PRELOAD_STATE)
            return;

        // Nastavenie opakovania.
        mediaPlayer.setLooping(loopVideo);

        // Prehralo sa po pripraveni.
        playAfterPrepared = true;
        // PLAY is set even while preparation is still running, so pause, stop and show calls
        // already apply.
        currentState = State.PLAY_STATE;
        // When an earlier PreloadVideo has finished preparing, start happens here; otherwise
        // onPrepared starts playback because playAfterPrepared is now true.
        if (currentPrepareState == PrepareState.PREPARED)
        {
            active = true;

            // Video je uz pripravene, prehra sa hned.
            mediaPlayer.start();
        }
    }

    // Nastavenie pause na moznu znovuprehravatelnost.
    public void PauseVideo()
    {
        // Only a playing video is paused; the state change is what lets ResumeVideo restart it.
        if(currentState != State.PLAY_STATE)
            return;

        mediaPlayer.pause();
        currentState = State.PAUSE_STATE;
    }

    // Znova spusti prehravanie videa.
    public void ResumeVideo()
    {
        if(currentState != State.PAUSE_STATE)
            return;

        mediaPlayer.start();
        currentState = State.PLAY_STATE;
    }

    // Zastavi a odstrani video so scenou.
    public void StopVideo()
    {
        // A PRELOAD player is left as it is, so a later PlayVideo can still use it.
        if (currentState == State.PLAY_STATE || currentState == State.PAUSE_STATE)
        {
            DestroyMediaPlayer();
            ViewUtils.HideView(myActivity, videoView);
            currentState = State.STOP_STATE;
            currentPrepareState = PrepareState.NOT_PREPARED;
            playAfterPrepared = false;
            // All four are reset so the next PreloadVideo or PlayVideo starts from scratch.
            active = false;
        }
    }

    // Vytvorenie vlastneho view pre umiestnenie videa podla parametrov, ktore prijme od Unity.
    public void ShowVideoPlayer(final int originX, final int originY, final int width, final int height, final byte red, final byte green, final byte blue, final byte alpha)
    {
        if(currentState == State.STOP_STATE)
            return;

        // The Runnable is wrapped in a Thread, but runOnUiThread only calls its run on the UI
        // thread; no new thread is started.
        myActivity.runOnUiThread(new Thread(new Runnable() {
            // A signed byte of -1 becomes 255 and -128 becomes 128.
            public void run() {
                // Nastavenie pozadia. Unity's bytes are signed, so each is read back as 0 to 255.
                videoView.setBackgroundColor(Color.argb(alpha & 0xFF, red & 0xFF, green & 0xFF, blue & 0xFF));

                // Nastavenie pozicie a rozmeru.
                SetPlayerFrame(originX, originY, width, height);
                ViewUtils.ShowView(myActivity, videoView, layoutParams);
            }
        }));
    }

    // Vytvorenie videa v plnej velkosti pre zvolenu orientaciu.
    public void ShowFullscreenVideoPlayer(final byte red, final byte green, final byte blue, final byte alpha)
    {
        if(currentState == State.STOP_STATE)
            return;

        myActivity.runOnUiThread(new Thread(new Runnable() {
            public void run() {
                // Nastavenie pozadia.
                videoView.setBackgroundColor(Color.argb(alpha & 0xFF, red & 0xFF, green & 0xFF, blue & 0xFF));

                // Nastavenie pozicie a rozmeru.
                layoutParams = new FrameLayout.LayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // MATCH_PARENT fills the parent, and storing the params lets ShowAfterPause
                // restore the fullscreen frame.
                ViewUtils.ShowView(myActivity, videoView, layoutParams);
            }
        }));
    }

    /**
     * Checks active before getInstance so that no instance is created when nothing has played.
     */
    public static void OnPause()
    {
        if (active)
        {
            VideoPlayerInterface.getInstance().HideBeforePause();
        }
    }

    public static void OnResume()
    {
        if (active)
        {
            VideoPlayerInterface.getInstance().ShowAfterPause();
        }
    }

    private void HideBeforePause()
    {
        // The state stays PLAY so ShowAfterPause can restart it; a video paused through PauseVideo
        // is neither hidden nor restarted here.
        if(currentState != State.PLAY_STATE)
            return;

        mediaPlayer.pause();
        HideVideoPlayer();
    }

    private void ShowAfterPause()
    {
        if(currentState != State.PLAY_STATE)
            return;

        myActivity.runOnUiThread(new Thread(new Runnable() {
            public void run()
            {
                ViewUtils.ShowView(myActivity, videoView, layoutParams);
            }
        }));
        // start runs on the calling thread while the view is shown on the UI thread.
        mediaPlayer.start();
    }

    // Skryje video player.
    public void HideVideoPlayer()
    {
        // Only a view attached to a parent is hidden, so calling this with no player or an unshown
        // view does nothing.
        if (videoView != null && videoView.getParent() != null)
        {
            ViewUtils.HideView(myActivity, videoView);
        }
    }

    // Odstrani existujuci media player; ak neexistuje, nestane nic.
    public void DestroyMediaPlayer()
    {
        HideVideoPlayer();

        if (mediaPlayer == null)
        {
            return;
        }

        // stop is skipped unless playing; reset and release then free the player, and the null
        // lets the next PreloadVideo build a new one.
        if (mediaPlayer.isPlaying())
        {
            mediaPlayer.stop();
        }

        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    // Nastavenie datasource.
    private void setDataSource(String path) throws IOException
    {
        // Sietovy zdroj sa najprv stiahne do docasneho suboru.
        if (URLUtil.isNetworkUrl(path))
        {
            // The whole download runs synchronously inside PreloadVideo, before prepareAsync.
            URL url = new URL(path);
            URLConnection cn = url.openConnection();
            cn.connect();

            InputStream stream = cn.getInputStream();
            if (stream == null)
                throw new RuntimeException("stream is null");

            File temp = File.createTempFile("mediaplayertmp", "dat");
            String tempPath = temp.getAbsolutePath();
            FileOutputStream out = new FileOutputStream(temp);
            byte[] buf = new byte[128];
            do
            {
                // Copies 128 bytes at a time until read returns -1 or 0; a 1000-byte body takes
                // seven full reads and one of 104.
                int numread = stream.read(buf);
                if (numread <= 0)
                    break;
                out.write(buf, 0, numread);
            } while (true);
            out.close();

            // The player reads the finished local copy, not the network stream.
            mediaPlayer.setDataSource(tempPath);

            try
            {
                stream.close();
            }
            catch (IOException ex)
            {
                Log.e("UnityVideoWrapper", "error: " + ex.getMessage(), ex);
            }
        }
        else
        {
            // Any path that is not an http or https URL is treated as an asset name.
            AssetFileDescriptor descriptor = FileUtils.GetAssetFileDescriptor(myActivity, path);
            // Offset and length pick out the asset's slice of the file the descriptor refers to.
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The player holds its own copy of the descriptor.
            descriptor.close();
        }
    }

    // Nastavi polohu playera.
    private void SetPlayerFrame(int originX, int originY, int width, int height)
    {
        // Ziskanie velkosti obrazovky.
        Point size = new Point();
        myActivity.getWindowManager().getDefaultDisplay().getSize(size);

        // Vytvorenie layoutparams.
        layoutParams = new FrameLayout.LayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Right and bottom margins are what is left of the display: on a 1920x1080 display, origin
        // (100,50) and size 640x360 give margins 100, 50, 1180 and 670.
        layoutParams.setMargins(originX, originY, size.x - width - originX, size.y - height - originY);
    }

    // Nastavenie callbackov. Oddelene od Init(), pretoze ak by nam unity nedodalo callbacky, inicializacia by zlyhala.
    public void SetPrepareFinishedCallback(Callback passedCallback)
    {
        // Any callback may be left null; each event checks before calling it.
        prepareFinishedCallback = passedCallback;
    }

    public void SetVideoFinishedCallback(Callback passedCallback)
    {
        videoFinishedCallback = passedCallback;
    }

    public void SetErrorCallback(Callback passedCallback)
    {
        errorCallback = passedCallback;
    }

    public void SetStreamUpdateCallback(Callback passedCallback)
    {
        streamUpdateCallback = passedCallback;
    }

    // Overrides pre Callbackove funkcie.
    @Override
    public void onPrepared(MediaPlayer player)
    {
        // A preload without a play request reports the prepare callback with an empty string; a
        // pending play request starts the player instead and skips that callback.
        currentPrepareState = PrepareState.PREPARED;
        if (playAfterPrepared)
        {
            active = true;
            mediaPlayer.start();
        }
        else
        {
            if (prepareFinishedCallback != null)
            {
                prepareFinishedCallback.callBack("");
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        // The state stays PLAY after completion, so StopVideo is needed before another PlayVideo;
        // with looping on, MediaPlayer repeats and does not report completion.
        if (videoFinishedCallback != null)
            videoFinishedCallback.callBack("");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // The view is raised before the surface is handed to the player as its display.
        videoView.bringToFront();
        mediaPlayer.setDisplay(holder);
    }

    /**
     * Size changes are ignored; the frame is set only by the show methods.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {

    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
    {
       if(errorCallback != null)
           errorCallback.callBack("");

       // Returning false tells MediaPlayer the error was not handled, so onCompletion also runs
       // and the finished callback follows the error callback.
       return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent)
    {
        // percent runs from 0 to 100 and is passed as a decimal string, such as "42".
        if(streamUpdateCallback != null)
            streamUpdateCallback.callBack(String.valueOf(percent));
    }

    // Delegate pre Callbacky.
    public interface Callback
    {
        /**
         * param is an empty string for every event except buffering, which passes the percentage.
         */
        void callBack(String param);
    }
}
