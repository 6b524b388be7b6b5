/*
 * Records a movie from camera preview frames while the positive footer button is held, showing the
 * recorded time on a progress bar and a text, then opens MoviePreviewActivity.
 * RecorderInitializeTask builds the MovieRecorder off the main thread, and only while the camera
 * is open. onPreviewFrame feeds frames to the recorder only while it is recording. Pressing the
 * button starts or resumes recording and releasing it pauses. The sub footer moves on to the
 * preview once any time has been recorded, and onFinish does so when the recorder reports it is
 * done.
 */
package com.fenrevo.wunderroom;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrevo.wunderroom.camera.CameraManager;
import com.fenrevo.wunderroom.command.Command;
import com.fenrevo.wunderroom.exception.ObbNotMountedException;
import com.fenrevo.wunderroom.movie.MovieRecorder;

import java.util.HashMap;
import java.util.Map;

import jp.co.velvirix.util.Logger;

public class MovieRecordActivity extends MovieActivity implements MovieRecorder.OnRecordFinishListener {

    private static final String TAG = MovieRecordActivity.class.getSimpleName();

    /**
     * Progress maximum in 10 ms units: 1500 equals 15 000 ms, the same figure passed as the last
     * argument to recorder.initialize.
     */
    public static final int RECORD_DURATION = 1500;

    /**
     * Extra key prefixed with the class name, shared by packIntent and initView.
     */
    private static final String EXTRA_BACKGROUND_FILE = TAG + "$" + "EXTRA_BACKGROUND_FILE";

    private String backgroundImagePath = "";

    private ProgressBar recordDurationProgressView;
    private TextView recordDurationTextView;
    private MovieRecorder recorder;
    private View recordingButton;

    /**
     * Set in onFinish and cleared when the window regains focus, so initRecorder stays idle while
     * the preview is being opened.
     */
    private boolean isRecordFinished = false;
    private boolean isRecorderInitializing = false;

    @Override
    protected View initView() throws ObbNotMountedException {
        ViewGroup view = (ViewGroup)View.inflate(this, R.layout.activity_movie_record, null);
        bindView(view);

        recordingButton = view.findViewById(R.id.footer_positive);

        recordDurationProgressView = (ProgressBar) view.findViewById(R.id.recod_duration);
        recordDurationProgressView.setMax(RECORD_DURATION);
        recordDurationTextView = (TextView) view.findViewById(R.id.recod_duration_text);

        Intent intent = getIntent();
        // getStringExtra gives null when the starting intent carried no such extra.
        backgroundImagePath = intent.getStringExtra(EXTRA_BACKGROUND_FILE);
        setBackgroundImagePath(backgroundImagePath);

        view.findViewById(R.id.header_text).setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    protected Map<Integer, Command> createCommands() {
        Map<Integer, Command> cmds = new HashMap<Integer, Command>() {{
            // A press only sets up a recorder when none exists; recording itself is driven by the
            // touch listener.
            put(R.id.footer_positive, new AbstractCommand() {
                @Override
                public void execute(BaseActivity activity) {
                    if (recorder == null) {
                        initRecorder();
                    }
                }
            });
            put(R.id.footer_negative, new BackCommand() {
                @Override
                public void execute(BaseActivity activity) {
                    // Stops recording before the base back behaviour runs.
                    destroyRecorder();
                    super.execute(activity);
                }
            });
            put(R.id.footer_sub, new AbstractCommand() {
                @Override
                public void execute(BaseActivity activity) {
                    // Moves on only when something has been recorded, judged by a timestamp above
                    // zero.
                    if (recorder != null && recorder.getTimestamp() > 0L) {
                        startMoviePreviewActivity();
                    }
                }
            });
        }};
        cmds.putAll(createHeaderCommands());
        return cmds;
    }

    /**
     * With progressUpdater it forms a loop that reposts every 10 ms while recording, e.g.
     * timestamp 2345 gives 234 and shows "02:34".
     */
    private void updateProgress(int progress) {
        if (recordDurationProgressView.getProgress() != progress) {
            recordDurationProgressView.setProgress(progress);
        }
        String text = String.format("%02d:%02d", progress / 100 , progress % 100);
        recordDurationTextView.setText(text);
        if (recorder != null && recorder.isRecording()) {
            recordDurationProgressView.postDelayed(progressUpdater, 10L);
        }
    }

    private void startMoviePreviewActivity() {
        // Stops the recorder writing the temporary movie file before MoviePreviewActivity plays
        // that same file.
        destroyRecorder();
        Intent intent = new Intent(getApplicationContext(), MoviePreviewActivity.class);
        startActivity(intent);
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (recorder != null) {
                int value = (int) (recorder.getTimestamp() / 10L);
                updateProgress(value);
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns, for example on coming back from the preview, so initRecorder may set up a
        // new recorder again.
        if (hasFocus && isRecordFinished) {
            isRecordFinished = false;
        }
    }

    private void initRecorder(){
        // Skipped while isRecordFinished is set, so a resume racing the move to the preview does
        // not open a new recorder, and while a set-up task still runs.
        if (recorder == null && !isRecordFinished && !isRecorderInitializing) {
            isRecorderInitializing = true;
            Logger.d(TAG(), new Throwable(), "initRecorder");
            showProgress();
            new RecorderInitializeTask().execute();
        }
    }

    private void destroyRecorder() {
        if (recorder != null) {
            recorder.stopRecording();
            recorder = null;
            // Detaches the touch listener so holding the button drives nothing until a new
            // recorder is set up.
            recordingButton.setOnTouchListener(null);
        }
    }

    private void startRecording() {
        if (recorder != null) {
            recordingButton.setPressed(true);
            recorder.startRecording();
        }
    }

    private void pauseRecording() {
        if (recorder != null) {
            recorder.pauseRecording();
            recordingButton.setPressed(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (recorder == null) {
            initRecorder();
        }
    }

    @Override
    protected void onPause() {
        // Recording pauses whenever the screen is left; the recorder itself is kept.
        pauseRecording();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        destroyRecorder();
        super.onDestroy();
    }

    @Override
    public void onPreviewFrame(CameraManager manager, CameraManager.PreviewFrame previewFrame) {
        // Frames go to the recorder only while recording, but the base class still receives every
        // frame.
        if (recorder != null && recorder.isRecording()) {
            recorder.onPreviewFrame(manager, previewFrame);
        }
        super.onPreviewFrame(manager, previewFrame);
    }

    private View.OnTouchListener recordingButtonOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    startRecording();
                    // Starts the time display loop on press; it is removed again on release.
                    recordDurationProgressView.post(progressUpdater);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    pauseRecording();
                    recordDurationProgressView.removeCallbacks(progressUpdater);
                    break;
            }

            // Always consumes the event so the matching ACTION_UP or ACTION_CANCEL is delivered
            // here.
            return true;
        }
    };

    public static Intent packIntent(Intent intent, String backgroundImage) {
        intent.putExtra(EXTRA_BACKGROUND_FILE, backgroundImage);
        return intent;
    }

    /**
     * <code>AsyncTask</code> for initializing the recorder.
     */
    private class RecorderInitializeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resets the bar and the text to "00:00"; no recorder is recording yet, so no update
            // is reposted.
            updateProgress(0);
        }

        @Override
        protected Void doInBackground(Void... params) {
            CameraManager cameraManager = CameraManager.getInstance();
            // With the camera closed the recorder stays null; onPostExecute still attaches the
            // listener and clears the flag, so a later press or resume tries again.
            if (cameraManager.isOpened()) {
                recorder = new MovieRecorder(getApplicationContext(), ((App)getApplicationContext()).getMovieFileTemp());
                recorder.initialize(MovieRecordActivity.this,
                        "mp4", BACKGROUND_WIDTH, BACKGROUND_HEIGHT,
                        cameraManager.getCameraParameters().getPreviewFrameRate(), 15000L);
                // The path read in initView, possibly null, is handed on to the recorder.
                recorder.setBackgroundImagePath(backgroundImagePath);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Recording by touch becomes possible only after the set-up has finished.
            recordingButton.setOnTouchListener(recordingButtonOnTouchListener);
            hideProgress();
            isRecorderInitializing = false;
            // A screen left during the set-up found no recorder to stop in onDestroy.
            if (isFinishing()) {
                destroyRecorder();
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void onFinish(MovieRecorder sender) {
        // Set before leaving so the resume that follows does not open a new recorder.
        isRecordFinished = true;
        startMoviePreviewActivity();
    }

}
