/*
 * Plays an audio URL with one MediaPlayer. prepareAudio prepares it on a single background thread,
 * then on the main thread starts playback and wires the seek bar, the elapsed and duration text,
 * and the play and pause views. The expected order is: build with the views, optionally set
 * onFileNotFound, call prepareAudio, then use playAudio or pauseAudio. releaseMediaPlayer stops
 * the once-a-second ticker and frees the player, and shutDownMediaPlayerExecutor stops the thread.
 * The no-argument constructor leaves every view null.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyAudioPlayer {

    private MediaPlayer mediaPlayer;
    /**
     * A single thread runs setDataSource and prepare off the main thread, and runs queued prepare
     * calls one after another.
     */
    private ExecutorService mediaPlayerExecutor = Executors.newSingleThreadExecutor();
    TextView timerTextview, durationTextView;
    SeekBar seekBar;
    View play,pause;
    /**
     * This Handler uses the Looper of the thread that builds the object, and the progress ticker
     * runs on it.
     */
    Handler handler = new Handler();

    public MyAudioPlayer(TextView timerTextview,TextView durationTextView, SeekBar seekBar, View play,View pause){

        mediaPlayer = new MediaPlayer();
        this.timerTextview = timerTextview;
        this.seekBar = seekBar;
        this.play = play;
        this.pause = pause;
        this.durationTextView = durationTextView;

    }

    /**
     * This constructor leaves the views null, so the main-thread step of prepareAudio and the UI
     * methods require the five-argument constructor.
     */
    public MyAudioPlayer(){

        mediaPlayer = new MediaPlayer();

    }

    private FileNotFoundListener listener;

    public interface FileNotFoundListener {
        void onFileNotFound();
    }

    /**
     * The listener is read when the failure callback runs, so it must be set before a prepare can
     * fail.
     */
    public void onFileNotFound(FileNotFoundListener listener){

        this.listener = listener;

    }

    public void prepareAudio(String url){

        mediaPlayerExecutor.execute(() -> {

            try {

                // setDataSource needs the player to be idle, so one MediaPlayer can take only one
                // prepareAudio call.
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepare();

            } catch (IOException e) {

                Log.e("Error", e.getMessage());
                // On an IOException, the listener is told on the main thread, and the UI setup
                // below is skipped by the return.
                new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.onFileNotFound(); });
                return;

            }

            // UI setup runs on the main thread only after prepare succeeded.
            new Handler(Looper.getMainLooper()).post(() -> {

                // The seek bar works in milliseconds: a 3-minute track gives a max of 180000, and
                // progress is set to getCurrentPosition.
                seekBar.setMax(mediaPlayer.getDuration());

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                        timerInMilliseconds(mediaPlayer.getCurrentPosition(),timerTextview);
                        // Reschedules itself every 1000 ms until releaseMediaPlayer removes it.
                        handler.postDelayed(this,1000);
                    }
                },1000);

                // Playback starts as soon as preparing finishes, without a call to playAudio.
                mediaPlayer.start();

                timerInMilliseconds(mediaPlayer.getDuration(),durationTextView);

                handleSeekbarChange();

                onComplete();

            });

        });

    }

    public void playAudio(){

        mediaPlayer.start();
        play.setVisibility(View.GONE);
        pause.setVisibility(View.VISIBLE);

    }

    public void pauseAudio(){

        // Nothing changes when the player is already paused, including the visibility of the play
        // and pause views.
        if (mediaPlayer.isPlaying()){

            mediaPlayer.pause();
            play.setVisibility(View.VISIBLE);
            pause.setVisibility(View.GONE);

        }

    }

    public int getCurrentAudioTime(){

        // Returns 0 once releaseMediaPlayer has cleared the player.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;

    }

    public void handleSeekbarChange(){

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // b is true only for user drags, so the ticker's own setProgress calls never seek.
                if (b){
                    mediaPlayer.seekTo(progress);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // Playback is paused while the thumb is being dragged, so it does not keep
                // advancing under the user's finger.
                if (mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                    play.setVisibility(View.VISIBLE);
                    pause.setVisibility(View.GONE);
                }

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // When the drag ends, playback starts again, even if it was paused before the drag
                // began.
                if (!mediaPlayer.isPlaying()){
                    mediaPlayer.start();
                    play.setVisibility(View.GONE);
                    pause.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    private void onComplete(){

        // When the track ends, it is rewound to 0 and left paused, and the play view is shown so
        // the next playAudio starts from the beginning.
        mediaPlayer.setOnCompletionListener(mediaPlayer -> {
            pause.setVisibility(View.GONE);
            play.setVisibility(View.VISIBLE);
            mediaPlayer.seekTo(0);
            mediaPlayer.pause();
        });

    }

    public MediaPlayer getMediaPlayer() {

        return mediaPlayer;

    }

    public void releaseMediaPlayer(){

        // The ticker is removed before the player is released, because a later tick would call
        // getCurrentPosition on the released or null player.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null){ mediaPlayer.release(); mediaPlayer=null; }

    }

    public void shutDownMediaPlayerExecutor(){

        if (mediaPlayerExecutor !=null){

            // shutdown lets a prepare already queued finish but refuses new tasks, so prepareAudio
            // must not be called after this.
            mediaPlayerExecutor.shutdown();

        }

    }

    public void timerInMilliseconds(long milliseconds, View view){

        // For example, 3725000 ms gives 3725 s, which is second 5, minute 2 and hour 1, so the
        // text shows "1:02:05". The text is set through a main-thread post, so this can be called
        // from any thread.
        int intValue = (int) (milliseconds /1000);

        int second = intValue % 60;
        int minute = (intValue / 60) %60;
        int hour = (intValue / 3600);

        Runnable runnable = () -> ((TextView)view).setText(String.format(Locale.getDefault(),"%d:%02d:%02d", hour, minute, second));

        new Handler(Looper.getMainLooper()).postDelayed(runnable, 0);

    }

}
