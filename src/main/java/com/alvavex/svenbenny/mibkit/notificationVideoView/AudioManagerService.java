/*
 * Pauses the shared video player when audio focus is lost for good, or when a call rings or is
 * answered, and resumes it once the call ends if a call paused it. onCreate requests music audio
 * focus and registers one call-state listener: a TelephonyCallback on API 31+ when
 * READ_PHONE_STATE is granted, otherwise a PhoneStateListener. The registered objects are stored
 * so onDestroy can remove the same ones. The player and the playing flag are statics in
 * VideoViewServiceHandler, so setPlayer must have run before any of these callbacks fire.
 */
package com.alvavex.svenbenny.mibkit.notificationVideoView;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import java.util.concurrent.TimeUnit;

public class AudioManagerService extends JobIntentService {

    /**
     * Set to true when a ring or an answered call pauses the player. It is read when the line
     * returns to idle to decide whether to resume, and cleared after resuming.
     */
    private boolean isCallIdle = false;

    /**
     * Marks that a permanent focus loss was handled, which stops the delayed check in onCreate
     * from clearing the playing flag.
     */
    private boolean handleFocus = false;

    private static final int JOB_ID = 2;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service.
     */
    private final Handler handler = new Handler();

    /**
     * The three registration fields stay null when nothing was registered, which onDestroy checks
     * before unregistering.
     */
    private TelephonyManager mTelMgr;

    private TelephonyCallback mCallStateCallback;

    private PhoneStateListener mPhoneStateListener;

    /**
     * If the shared flag is set, only the flag is cleared and the player is not paused here;
     * otherwise the player is paused if it is running.
     */
    private void handleVideoPlayback(){
        handleFocus = true;
        if(VideoViewServiceHandler.isVideoPlaying()){
            VideoViewServiceHandler.setIsVideoPlaying(false);
        } else {
            if (VideoViewServiceHandler.getPlayer().isPlaying()){
                VideoViewServiceHandler.getPlayer().pause();
            }
        }
    }

    /**
     * Runs one second after onCreate and clears the playing flag unless a focus loss already did.
     */
    private void resetIfNotFocused(){
        if(!handleFocus){
            VideoViewServiceHandler.setIsVideoPlaying(false);
        }
    }

    /**
     * registerTelephonyCallback takes a TelephonyCallback that must also implement a listener
     * interface, so this type joins the two for call-state events.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    public static abstract class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener { }

    @Override
    public void onCreate() {
        super.onCreate();

        AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Only AUDIOFOCUS_LOSS is handled, so transient losses and ducking leave playback
        // untouched.
        AudioManager.OnAudioFocusChangeListener afChangeListener =
                focusChange -> {
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        handleVideoPlayback();
                    }
                };

        mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // Stays null below API 31, where only the PhoneStateListener branch is used.
        CallStateCallback callStateCallback = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            callStateCallback = new CallStateCallback() {
                @Override
                public void onCallStateChanged(int state) {
                    // The flag is false only while ringing, so it selects the ringing branch.
                    // RINGING and OFFHOOK both pause a running player and set the call flag; IDLE
                    // resumes only if that flag is set.
                    boolean isPlaying = state != TelephonyManager.CALL_STATE_RINGING;

                    if (!isPlaying) {
                        if (VideoViewServiceHandler.getPlayer().isPlaying()) {
                            VideoViewServiceHandler.getPlayer().pause();
                            setCallIdle(AudioManagerService.this, true);

                        }
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        // The position is truncated to whole seconds, so 999 ms gives 0 and the
                        // player is not resumed; at least one full second must have played.
                        long current = TimeUnit.MILLISECONDS.toSeconds(VideoViewServiceHandler.getPlayer().getCurrentPosition());
                        if (getCallIdle(AudioManagerService.this)) {
                            if (current > 0) {
                                VideoViewServiceHandler.getPlayer().start();
                                setCallIdle(AudioManagerService.this, false);
                            }
                        }

                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        if (VideoViewServiceHandler.getPlayer().isPlaying()) {
                            VideoViewServiceHandler.getPlayer().pause();
                            setCallIdle(AudioManagerService.this, true);
                        }
                    }
                }
            };

        }

        // Same state handling as the API 31+ callback, for older platforms that use the legacy
        // listener API.
        PhoneStateListener phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                boolean isPlaying = state != TelephonyManager.CALL_STATE_RINGING;

                if (!isPlaying) {
                    if (VideoViewServiceHandler.getPlayer().isPlaying()) {
                        VideoViewServiceHandler.getPlayer().pause();
                        setCallIdle(AudioManagerService.this, true);

                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    long current = TimeUnit.MILLISECONDS.toSeconds(VideoViewServiceHandler.getPlayer().getCurrentPosition());
                    if (getCallIdle(AudioManagerService.this)) {
                        if (current > 0) {
                            VideoViewServiceHandler.getPlayer().start();
                            setCallIdle(AudioManagerService.this, false);
                        }
                    }

                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (VideoViewServiceHandler.getPlayer().isPlaying()) {
                        VideoViewServiceHandler.getPlayer().pause();
                        setCallIdle(AudioManagerService.this, true);
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }

        };
        // On API 31+ nothing is registered without READ_PHONE_STATE, and the fields stay null.
        if (telMgr != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    telMgr.registerTelephonyCallback(this.getMainExecutor(), callStateCallback);
                    mTelMgr = telMgr;
                    mCallStateCallback = callStateCallback;
                }
            } else {
                telMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                mTelMgr = telMgr;
                mPhoneStateListener = phoneStateListener;
            }
        }
        handler.postDelayed(() ->
            resetIfNotFocused()
        , 1000);
    }

    @Override
    public void onDestroy() {
        // Uses the same version split as registration, so only the object that was actually
        // registered is removed.
        if (mTelMgr != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (mCallStateCallback != null) {
                    mTelMgr.unregisterTelephonyCallback(mCallStateCallback);
                }
            } else if (mPhoneStateListener != null) {
                mTelMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onHandleWork(Intent intent) {
        // no op
    }

    /**
     * Static accessors that take the instance, used from the anonymous call-state listeners.
     */
    private static boolean getCallIdle(AudioManagerService ams){
        return ams.isCallIdle;
    }

    private static void setCallIdle(AudioManagerService ams, boolean isIdle){
        ams.isCallIdle = isIdle;
    }

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        // Every enqueue for this service uses job id 2.
        enqueueWork(context, AudioManagerService.class, JOB_ID, work);
    }
}
