/*
 * Plays the temporary movie file on a SurfaceView with a seek bar, a play/pause button and
 * hold-to-repeat fast-forward and rewind buttons. On the positive footer it copies the file to its
 * final location and opens ShareActivity once the media scan reports back. The MediaPlayer is
 * built in setupMediaPlayer from onResume or surfaceCreated, prepared asynchronously when the
 * surface appears, and released when the surface or the activity goes away. Seek bar progress is
 * counted in 10 ms units, so player positions are divided or multiplied by 10 between the two. The
 * touchDown, autoPlay and lockAutoPlay flags and the seeking counter decide when playback resumes
 * after a drag or a held button.
 */
package com.fenrevo.wunderroom;

import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrevo.wunderroom.command.Command;
import com.fenrevo.wunderroom.view.StateButton;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.co.velvirix.util.BitmapUtil;
import jp.co.velvirix.util.Logger;
import jp.co.velvirix.util.StreamUtil;

public class MoviePreviewActivity extends BaseActivity
implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, SeekBar.OnSeekBarChangeListener, BitmapUtil.MediaScanRegister.OnScanCompleteListener {
	private static final String TAG = MoviePreviewActivity.class.getSimpleName();
	
	private SurfaceView movieView;
	private SurfaceHolder movieViewHolder;
	private SeekBar playDurationView;
	private TextView playDurationTextView;
	private StateButton playButton;
	
	private boolean touchDown = false;
	/**
	 * Whether playback was running when a drag or a held button began, so tryStartAutoPlay can
	 * resume it once afterwards.
	 */
	private boolean autoPlay = false;
	/**
	 * Set while fast-forward or rewind is held, so onSeekComplete does not resume playback between
	 * the repeated seeks.
	 */
	private boolean lockAutoPlay = false;
	/**
	 * Number of user seeks sent to the player whose onSeekComplete has not arrived yet;
	 * auto-resume waits until it is back to zero.
	 */
	private int seeking = 0;
	
	/**
	 * True once prepareAsync has been issued for the current player; surfaceDestroyed clears it so
	 * the replacement player gets prepared.
	 */
	private boolean isPrepared = false;
	/**
	 * Only the first preparation starts playback from 0; later preparations restore pauseTime
	 * instead.
	 */
	private boolean isFirst = true;
	/**
	 * Playback position in milliseconds, saved in onPause and sought to after re-preparation.
	 */
	private int pauseTime = 0;
	private MediaPlayer mediaPlayer;

	/**
	 * Returns at once while a player exists, so the calls from onResume and surfaceCreated create
	 * at most one. The progress shown here is hidden in onPrepared or onPause, and a failing data
	 * source is rethrown unchecked.
	 */
	private void setupMediaPlayer() {
		if(mediaPlayer == null) {
			showProgress();
			movieViewHolder.addCallback(this);
			movieViewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			
            try {
                mediaPlayer.setDataSource(((App)getApplicationContext()).getMovieFileTemp().toString());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
		}
	}

	@Override
	protected View initView() {
        ViewGroup view = (ViewGroup)View.inflate(this, R.layout.activity_movie_preview, null);
        
        movieView = (SurfaceView)view.findViewById(R.id.preview_surface);
        movieViewHolder = movieView.getHolder();
        
        playDurationView = (SeekBar)view.findViewById(R.id.play_duration);
        playDurationTextView = (TextView)view.findViewById(R.id.play_duration_text);
        playDurationView.setOnSeekBarChangeListener(this);
        
        view.findViewById(R.id.player_ff).setOnTouchListener(playerRewFFTouchListener);
        view.findViewById(R.id.player_rew).setOnTouchListener(playerRewFFTouchListener);
        
        playButton = (StateButton)view.findViewById(R.id.player_play);
        
        ((ImageView)view.findViewById(R.id.header_text)).setImageResource(R.drawable.ic_header_preview);

        view.findViewById(R.id.header_switch_camera).setVisibility(View.GONE);
        view.findViewById(R.id.header_switch_light).setVisibility(View.GONE);
        
        return view;
	}

	@Override
	protected Map<Integer, Command> createCommands() {
		return new HashMap<Integer, Command>(){{
            put(R.id.footer_positive, new AbstractCommand(){
                @Override
                public void execute(BaseActivity activity) {
                    // do nothing!
                }
            });
            put(R.id.player_play, new AbstractCommand(){
                @Override
                public void execute(BaseActivity activity) {
                    if (mediaPlayer.isPlaying()) {
						pause();
					} else {
						play();
					}
                }
            });
            put(R.id.footer_negative, new BackCommand());
            // Same key as the do-nothing entry above, so this later put replaces it and this
            // command is what the positive footer runs.
            put(R.id.footer_positive, new AbstractCommand(){
                @Override
                public void execute(BaseActivity activity) {
                    showProgress();
                    File finalMovieFile = ((App)getApplicationContext()).getMovieFile();
                    try {
                        // The copy runs on the calling thread before the scan is started;
                        // OnCompleted then hides the progress and passes on the scanned Uri.
                        StreamUtil.copy(((App)getApplicationContext()).getMovieFileTemp(), finalMovieFile);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    new BitmapUtil.MediaScanRegister(getApplicationContext(), finalMovieFile.toString(), getContentResolver().getType(Uri.fromFile(finalMovieFile)), MoviePreviewActivity.this);
                }
            });
		}};
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupMediaPlayer();
	}

	@Override
	protected void onPause() {
		if(mediaPlayer != null) {
			// Stops the progress loop before the position is saved, so a resume can seek back to
			// pauseTime.
			pause();
			pauseTime = mediaPlayer.getCurrentPosition();
		}
		hideProgress();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	
	private void play() {
		mediaPlayer.start();
		// Starts the progressUpdater loop, which reposts itself every 10 ms while the player is
		// playing.
		playDurationView.postDelayed(progressUpdater, 10);
		playButton.setImageResource(R.drawable.ic_player_pause);
	}
	
	private void pause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		playDurationView.removeCallbacks(progressUpdater);
		playButton.setImageResource(R.drawable.ic_player_play);
	}
	
	private void seek(int progress, boolean fromUser) {
		if (fromUser) {
			++seeking;
			// Converts 10 ms units back to milliseconds, e.g. progress 1234 seeks to 12340 ms;
			// only user seeks are counted in seeking.
			mediaPlayer.seekTo(progress * 10);
		}
		if (playDurationView.getProgress() != progress) {
			playDurationView.setProgress(progress);
		}
		// Shows seconds and hundredths: progress 1234 (12 340 ms) reads "12:34".
		String text = String.format("%02d:%02d", progress / 100 , progress % 100);
		playDurationTextView.setText(text);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		pause();
		// Returns the bar to the start after completion.
		playDurationView.setProgress(0);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// A 60 000 ms movie gives a maximum of 6000.
		playDurationView.setMax(mp.getDuration() / 10);
        Rect rcFrame = movieViewHolder.getSurfaceFrame();
        // Makes the surface square at its shorter side, e.g. a 720×1280 frame becomes 720×720.
        int size = Math.min(rcFrame.width(), rcFrame.height());
        ViewGroup.LayoutParams params = movieView.getLayoutParams();
        params.width = size;
        params.height = size;
        ((ViewGroup)movieView.getParent()).updateViewLayout(movieView, params);
        movieViewHolder.setFixedSize(params.width, params.height);
        
		if (isFirst) {
			isFirst = false;
			pauseTime = 0;
			play();
		} else {
			// Restores the saved position without starting playback; this seek is not counted in
			// seeking.
			mediaPlayer.seekTo(pauseTime);
		}
		hideProgress();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		setupMediaPlayer();
		
		mediaPlayer.setDisplay(holder);
		// prepareAsync is issued once per player, and onPrepared continues from there.
		if (!isPrepared) {
			isPrepared = true;
			mediaPlayer.prepareAsync();
		} else {
			mediaPlayer.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing the player here makes the next onResume or surfaceCreated build a new one,
		// which is prepared again and sought to pauseTime.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			isPrepared = false;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Also called for programmatic setProgress calls; seek only sends these to the player when
		// fromUser is true.
		seek(progress, fromUser);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		touchDown = true;
		// Pauses during the drag and remembers to resume afterwards.
		autoPlay = mediaPlayer.isPlaying();
		if (autoPlay) {
			pause();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		touchDown = false;
		// Resumes at once if no seeks are pending; otherwise the last onSeekComplete does it.
		lockAutoPlay = false;
		tryStartAutoPlay();
	}
	
	private void tryStartAutoPlay() {
		if (seeking == 0 && autoPlay) {
			play();
			// Cleared after resuming so a later seek completion does not start playback again.
			autoPlay = false;
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Seeks from onPrepared were never counted, so the counter is kept from going below zero.
		if (seeking != 0) {
			--seeking;
		}
		// Refreshes the bar from the player's actual position after the seek.
		progressUpdater.run();
		if (!lockAutoPlay && seeking == 0 && autoPlay && !touchDown) {
			tryStartAutoPlay();
		}
	}
	
	private View.OnTouchListener playerRewFFTouchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			// The mask strips the pointer index so multi-touch actions match the plain constants.
			final int action = event.getAction() & MotionEvent.ACTION_MASK;
			// Without a player the event is not consumed and nothing happens.
			if (mediaPlayer != null) {
				result = true;
				switch (action) {
				case MotionEvent.ACTION_DOWN:{
					autoPlay = mediaPlayer.isPlaying();
					pause();
					
					touchDown = true;
					lockAutoPlay = true;

					v.setPressed(true);
					if (v.getId() == R.id.player_ff) {
						// The first step is posted at once; the seeker reposts itself while
						// touchDown stays set.
						playDurationView.post(ffSeeker);
					} else {
						playDurationView.post(rewSeeker);
					}
				} break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:{
					touchDown = false;
					lockAutoPlay = false;
					v.setPressed(false);
					
					playDurationTextView.removeCallbacks(ffSeeker);
					playDurationTextView.removeCallbacks(rewSeeker);
					
					// Resumes playback now if it was playing before the press and no seeks are
					// still pending.
					tryStartAutoPlay();
				} break;
				}
			}
			return result;
		}
	};
	
	private Runnable ffSeeker = new Runnable() {
		@Override
		public void run() {
			int duration = mediaPlayer.getDuration();
			// Each step moves 300 ms and repeats every 30 ms, e.g. 5000 → 5300. At or past the
			// duration it wraps to 0 and clears touchDown so the repeat stops.
			int position = mediaPlayer.getCurrentPosition() + 300;
			if(duration <= position) {
				touchDown = false;
				position = 0;
			}
			Logger.d(TAG(), "position = [%d]", position);
			// Goes through seek as a user seek, so it is counted and the bar and text follow.
			seek(position / 10, true);
			if (touchDown) {
				playDurationView.postDelayed(ffSeeker, 30);
			}
		}
	};
	
	private Runnable rewSeeker = new Runnable() {
		@Override
		public void run() {
			int position = mediaPlayer.getCurrentPosition() - 300;
			// Clamps at the start and stops the repeat there.
			if(position <= 0) {
				position = 0;
				touchDown = false;
			}
			Logger.d(TAG(), "position = [%d]", position);
			seek(position / 10, true);
			if (touchDown) {
				playDurationView.postDelayed(rewSeeker, 30);
			}
		}
	};
	
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// Milliseconds to 10 ms units, e.g. 12 345 → 1234.
			int value = mediaPlayer.getCurrentPosition() / 10;
			if (playDurationView.getProgress() != value) {
				playDurationView.setProgress(value);					
			}
			// Rescheduling stops once the player is paused or has completed, which ends the loop.
			if (mediaPlayer.isPlaying()) {
				playDurationView.postDelayed(this, 10);
			}
		}
	};

	@Override
	public void OnCompleted(BitmapUtil.MediaScanRegister sender) {
		Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
		ShareActivity.packIntent(intent, sender.getRegisteredUri(), true);
		hideProgress();
		startActivity(intent);
	}
}
