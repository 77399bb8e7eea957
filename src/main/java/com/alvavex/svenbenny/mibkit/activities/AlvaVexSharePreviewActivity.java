/*
 * Shows a preview of one local file whose path comes in the intent extras. The MIME type guessed
 * from the file name picks a PDF pager, a Glide image, an audio player with a seek bar, or a video
 * view; any other type shows a no-preview text. The type checks also set flags that later drive
 * sharing and the saving and restoring of the playback position. Sharing sends the file through a
 * FileProvider Uri, or sends a link for a PDF when one was supplied. Audio progress is refreshed
 * by a self-reposting handler task that play and pause start and stop.
 */
package com.alvavex.svenbenny.mibkit.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.alvavex.svenbenny.mibkit.R;
import com.alvavex.svenbenny.mibkit.utils.LogUtils;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.BasePDFPagerAdapter;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class AlvaVexSharePreviewActivity extends Activity
{
    //Internals
    private static final String LOG_TAG = AlvaVexSharePreviewActivity.class.getSimpleName();

    //Internals
    public boolean isVideoFile;

    public boolean isAudioFile;

    public boolean isImageFile;

    public boolean isPdfFile;
    /**
     * Used as the window title for every file.
     */
    public String preview = "Preview";

    private String mTitle;

    private Uri mShareUri;

    /**
     * Optional link from the extras. When it is non-null, a PDF is shared as this link, and going
     * back deletes the directory of the shared file.
     */
    private String mShareUrl;

    //Constants for Bundle
    public static final String MEDIA_POSITION = "MediaPosition";

    /**
     * Extras keys written by createBundle and read in onCreate.
     */
    public static final String FILEPATH = "mFilePath";

    public static final String SHARINGURL = "mSharingUrl";

    /**
     * Instance-state key for whether playback was running; MEDIA_POSITION holds the matching
     * position in milliseconds.
     */
    public static final String IS_MEDIA_PLAYING = "mediaPlaying";

    private File mFile;

    //Internals
    private VideoView myVideoView;

    private ProgressDialog progressDialog;

    private MediaController mediaControls;

    private RelativeLayout pdfLayout;

    private LinearLayout audioLayout;

    private FrameLayout videoLayout;

    private RelativeLayout imageLayout;

    private ImageView imageView;

    public TextView noPreviewTxt;

    private PDFViewPager pdfViewPager;

    private MediaPlayer mediaPlayer;

    /**
     * Audio position and duration in milliseconds, held as doubles and cast to int for the seek
     * bar.
     */
    private double timeElapsed = 0.0D;
    private double finalTime = 0.0D;
    private int forwardTime = 2000;
    private int backwardTime = 2000;
    /**
     * Created while the activity is constructed, so it posts to that thread; it only schedules
     * updateSeekBarTime.
     */
    private Handler durationHandler = new Handler();
    public TextView duration;
    private SeekBar seekbar;
    public ImageButton playAudioBtn;
    public ImageButton pauseAudioBtn;
    public TextView songName;

    /**
     * Playback position to resume from, in milliseconds; it is set from saved state, and zero
     * means start from the beginning.
     */
    private int position = 0;

    /**
     * The file path must be non-null because onCreate takes a substring of it; the sharing URL may
     * be null.
     */
    public static Bundle createBundle(String filePath, String sharingURL)
    {
        Bundle bundle = new Bundle();
        bundle.putString(FILEPATH, filePath);
        bundle.putString(SHARINGURL, sharingURL);
        return bundle;
    }



    private Uri getFileUri()
    {
        if (Build.VERSION.SDK_INT >= 24)
        {
            return FileProvider.getUriForFile(this, getPackageName()+".provider", mFile);
        }

        return mShareUri;
    }


    /**
     * Prepares the player synchronously before any control is wired. If preparing fails, the
     * player is released and set to null and the no-preview text is shown, which is why the state
     * callbacks check mediaPlayer for null.
     */
    public void initializeAudioView()
    {
        imageLayout.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
        pdfLayout.setVisibility(View.GONE);
        audioLayout.setVisibility(View.VISIBLE);

        songName = (TextView) findViewById(R.id.audio_name);
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            this.mediaPlayer.setDataSource(getApplicationContext(), mShareUri);
            this.mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            audioLayout.setVisibility(View.GONE);
            noPreviewTxt.setVisibility(View.VISIBLE);
            return;
        }

        // The duration in milliseconds becomes the seek bar maximum, so bar progress and player
        // position share one scale.
        finalTime = mediaPlayer.getDuration();

        duration= (TextView)findViewById(R.id.audio_duration);
        seekbar = (SeekBar) findViewById(R.id.seekBar);

        playAudioBtn = (ImageButton) findViewById(R.id.media_play);
        pauseAudioBtn = (ImageButton) findViewById(R.id.media_pause);

        playAudioBtn.setOnClickListener((View v) -> play());
        pauseAudioBtn.setOnClickListener((View v) -> pause());

        seekbar = (SeekBar) findViewById(R.id.seekBar);
        songName.setText(mFile.getName());
        seekbar.setMax((int) finalTime);
        seekbar.setClickable(false);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only a finished drag moves the player; progress set by the update task passes
            // through the empty onProgressChanged and never seeks.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mediaPlayer.seekTo(seekBar.getProgress());
            }
        });

        // At the end of the track the player rewinds to zero and the play button is shown again.
        mediaPlayer.setOnCompletionListener((MediaPlayer mp) -> {
                seekbar.setMax((int)finalTime);
                mediaPlayer.seekTo(0);
                pauseAudioBtn.setVisibility(View.INVISIBLE);
                playAudioBtn.setVisibility(View.VISIBLE);
                });
        // Starts the 100 ms refresh of the bar and the remaining-time label, although playback
        // itself starts only when play is called.
        durationHandler.postDelayed(updateSeekBarTime, 100L);
    }

    /**
     * Glide loads the file Uri asynchronously into the view, and ImageLoadListener leaves Glide's
     * default success and error handling in place.
     */
    public void initializeImageView()
    {
        imageView = (ImageView) findViewById(R.id.image_preview);
        imageLayout.setVisibility(View.VISIBLE);
        videoLayout.setVisibility(View.GONE);
        audioLayout.setVisibility(View.GONE);
        pdfLayout.setVisibility(View.GONE);

        Glide.with(this)
                .load(mShareUri)
                .listener(new ImageLoadListener())
                .into(imageView);
    }

    /**
     * Reads the file by its absolute path. No viewer visibility is changed here, so each viewer
     * keeps the visibility set in the layout. The adapter is closed in onDestroy.
     */
    public void initializePdfView()
    {
        pdfViewPager = (PDFViewPager) findViewById(R.id.pdfViewPager);
        PDFPagerAdapter adapter = new PDFPagerAdapter.Builder(this).setPdfPath(mFile.getAbsolutePath()).create();
        pdfViewPager.setAdapter(adapter);
    }

    /**
     * The progress dialog stays up until the video is prepared. On prepare the view seeks to
     * position and pauses whenever that position is non-zero.
     */
    public void initializeVideoView()
    {
        if (mediaControls == null) {
            mediaControls = new MediaController(AlvaVexSharePreviewActivity.this);
        }

        imageLayout.setVisibility(View.GONE);
        videoLayout.setVisibility(View.VISIBLE);
        audioLayout.setVisibility(View.GONE);
        pdfLayout.setVisibility(View.GONE);

        myVideoView = (VideoView) findViewById(R.id.video_view);

        progressDialog = new ProgressDialog(AlvaVexSharePreviewActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(true);
        progressDialog.show();

        try
        {
            this.myVideoView.setMediaController(this.mediaControls);
            this.myVideoView.setVideoURI(Uri.fromFile(mFile));
        } catch (Exception e)
        {
            LogUtils.e("Error", e.getMessage());
            e.printStackTrace();

        }

        myVideoView.requestFocus();
        myVideoView.setOnPreparedListener((MediaPlayer mp) -> {
            progressDialog.dismiss();
            myVideoView.seekTo(position);
            if (position != 0) {
                myVideoView.pause();
            }
        });

    }

    public boolean isAudioFile(String filePath)
    {
        // guessContentTypeFromName goes only by the file extension and returns null for an unknown
        // one, which counts as not audio.
        String mimeType = URLConnection.guessContentTypeFromName(filePath);
        return this.isAudioFile = mimeType != null && mimeType.startsWith("audio");
    }

    public boolean isImageFile(String filePath)
    {
        String mimeType = URLConnection.guessContentTypeFromName(filePath);
        return this.isImageFile = mimeType != null && mimeType.startsWith("image");
    }

    public boolean isPdfFile(String filePath)
    {
        String mimeType = URLConnection.guessContentTypeFromName(filePath);
        // Matched by suffix rather than prefix, so a type such as application/pdf qualifies.
        return this.isPdfFile = mimeType != null && mimeType.endsWith("pdf");
    }

    public boolean isVideoFile(String filePath)
    {
        String mimeType = URLConnection.guessContentTypeFromName(filePath);
        return this.isVideoFile = mimeType != null && mimeType.startsWith("video");
    }

    public void onBackPressed()
    {
        // The default back handling runs first. Then, only when a sharing URL was supplied, the
        // directory part of the shared file's path is removed. The plain delete succeeds only on
        // an empty directory, and deleteDirectory then removes the directory with its contents,
        // logging any failure.
        super.onBackPressed();
        if (mShareUrl != null)
        {
            String filePath = mShareUri.getPath();
            filePath = FilenameUtils.getPath(filePath);
            File dir = new File(filePath);
            if (dir.exists())
            {
                if (dir.exists())
                {
                    dir.delete();
                    try
                    {
                        FileUtils.deleteDirectory(dir);

                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        LogUtils.e(LOG_TAG, e.getMessage());
                    }
                }
            }
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so that it applies to the inflated views.
        setTheme(android.R.style.Theme_DeviceDefault);
        setFinishOnTouchOutside(true);
        setContentView(R.layout.share_preview_activity);

        Bundle extras = getIntent().getExtras();
        String filePath = extras.getString(FILEPATH);
        String sharingURL = extras.getString(SHARINGURL);
        // Keeps everything after the last slash, e.g. /a/b/report.pdf gives report.pdf; a path
        // without a slash stays whole because lastIndexOf returns -1.
        mTitle = filePath.substring(filePath.lastIndexOf("/") + 1);
        this.setTitle(preview);

        if (sharingURL != null)
        {

            mShareUrl = sharingURL;
        }

        // mFile and mShareUri are set before any viewer is chosen, because every initializer reads
        // one of them.
        mFile = new File(filePath);
        mShareUri = Uri.fromFile(mFile);

        pdfLayout = (RelativeLayout) findViewById(R.id.pdf_viewer);
        audioLayout = (LinearLayout) findViewById(R.id.audio_viewer);
        videoLayout = (FrameLayout) findViewById(R.id.video_viewer);
        imageLayout = (RelativeLayout) findViewById(R.id.image_viewer);
        noPreviewTxt = (TextView) findViewById(R.id.no_preview_txt);

        // The type checks run in this order and stop at the first match. A file of no known type
        // hides the PDF viewer and shows the no-preview text.
        if (isPdfFile(filePath))
        {
            initializePdfView();
        } else if (isImageFile(filePath))
        {
            initializeImageView();
        } else if (isAudioFile(filePath))
        {
            initializeAudioView();
        } else if (isVideoFile(filePath))
        {
            initializeVideoView();
        } else
        {
            pdfLayout.setVisibility(View.GONE);
            noPreviewTxt.setVisibility(View.VISIBLE);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.base_pdf_share_menu, menu);
        MenuItem pdfShareAction = menu.findItem(R.id.pdfShareActionItem);
        // Returning true makes the inflated share menu visible.
        return true;
    }

    public void onDestroy()
    {
        super.onDestroy();
        // The refresh task is removed before the player is released, so it cannot run against a
        // released player. The PDF adapter is closed only when the PDF viewer was set up.
        durationHandler.removeCallbacks(updateSeekBarTime);
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
        }
        if (pdfViewPager != null)
        {
            ((BasePDFPagerAdapter)pdfViewPager.getAdapter()).close();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        } else if (item.getItemId() == R.id.pdfShareActionItem)
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // The read grant lets the chosen app open the content Uri returned by getFileUri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // These branches follow the flags left by onCreate's type checks. A PDF with a sharing
            // URL is sent as the link in plain text instead of the file.
            if (isPdfFile)
            {
                if (mShareUrl != null)
                {
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing Pdf Link");
                    intent.putExtra(Intent.EXTRA_TEXT, mShareUrl);
                    startActivity(Intent.createChooser(intent, "Share URL using..."));
                } else
                {
                    intent.setType("application/pdf");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing Pdf Content");
                    intent.putExtra(Intent.EXTRA_STREAM, getFileUri());
                    startActivity(Intent.createChooser(intent, "Share Pdf using..."));
                }
            } else if (isVideoFile)
            {
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, getFileUri());
                startActivity(Intent.createChooser(intent, "Share Video using..."));
            } else if (isAudioFile)
            {
                intent.setType("audio/*");
                intent.putExtra(Intent.EXTRA_STREAM, getFileUri());
                startActivity(Intent.createChooser(intent, "Share Audio using..."));
            } else if (isImageFile)
            {
                // Images are sent with the type image/jpeg whatever their extension.
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, getFileUri());
                startActivity(Intent.createChooser(intent, "Share Image using..."));
            } else
            {
                intent.setType("file/*");
                intent.putExtra(Intent.EXTRA_STREAM, getFileUri());
                startActivity(Intent.createChooser(intent, "Share File using..."));
            }
        }
        // Both handled items still go on to the default handling, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Runs after onStart on recreation, once onCreate has rebuilt the viewer. Audio is
        // restored only when its player was prepared successfully.
        super.onRestoreInstanceState(savedInstanceState);
        if (isVideoFile)
        {
            this.position = savedInstanceState.getInt(MEDIA_POSITION);
            myVideoView.seekTo(position);
            if (savedInstanceState.getBoolean(IS_MEDIA_PLAYING))
            {
                myVideoView.start();
            }
        } else if (isAudioFile && mediaPlayer != null)
        {
            this.position = savedInstanceState.getInt(MEDIA_POSITION);
            mediaPlayer.seekTo(position);
            if (savedInstanceState.getBoolean(IS_MEDIA_PLAYING))
            {
                this.play();
            }
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Saves the position and the playing state, then pauses playback.
        super.onSaveInstanceState(savedInstanceState);
        if (isVideoFile)
        {
            savedInstanceState.putInt(MEDIA_POSITION, this.myVideoView.getCurrentPosition());
            savedInstanceState.putBoolean(IS_MEDIA_PLAYING, myVideoView.isPlaying());
            myVideoView.pause();
        } else if (isAudioFile && mediaPlayer != null)
        {
            savedInstanceState.putInt(MEDIA_POSITION, this.mediaPlayer.getCurrentPosition());
            savedInstanceState.putBoolean(IS_MEDIA_PLAYING, mediaPlayer.isPlaying());
            this.pause();
        }
    }

    /**
     * Runs every 100 ms on durationHandler. It syncs the bar to the player and shows the remaining
     * time, e.g. 125000 ms remaining gives "2 min, 5 sec", which is 125 seconds minus two whole
     * minutes. It reposts itself until pause or onDestroy removes it.
     */
    private Runnable updateSeekBarTime = new Runnable() {
        public void run() {
            timeElapsed = mediaPlayer.getCurrentPosition();
            seekbar.setProgress((int)timeElapsed);
            double timeRemaining = finalTime - timeElapsed;
            duration.setText(String.format("%d min, %d sec",
                    TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining),
                    TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining))));

            //repeat again in 100 milliseconds
            durationHandler.postDelayed(this, 100);
        }
    };

    public void pause() {
        // Callbacks are removed first, so the bar stops updating while paused.
        durationHandler.removeCallbacks(updateSeekBarTime);
        playAudioBtn.setVisibility(View.VISIBLE);
        pauseAudioBtn.setVisibility(View.INVISIBLE);
        mediaPlayer.pause();
    }

    public void play() {
        pauseAudioBtn.setVisibility(View.VISIBLE);
        playAudioBtn.setVisibility(View.INVISIBLE);
        mediaPlayer.start();
        // The bar is synced at once, then refreshed every 100 ms by the reposted task.
        timeElapsed = (double)mediaPlayer.getCurrentPosition();
        seekbar.setProgress((int)timeElapsed);
        durationHandler.postDelayed(updateSeekBarTime, 100L);
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void onStart() {
        super.onStart();
    }

}
