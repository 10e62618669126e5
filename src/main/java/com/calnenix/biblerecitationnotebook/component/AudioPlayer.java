/*
 * Plays a list of raw audio clips one after another in a bottom-anchored dialog, showing each
 * clip's reference, a count, a progress bar and, optionally, its text. Callers pass three parallel
 * lists (resource numbers, references and texts) of equal length, call initReady() to rewind, then
 * call play(). Each clip's completion handler advances pos and calls play() again, so the sequence
 * runs as a chain of callbacks. At most one MediaPlayer is live, because stop() releases it before
 * each clip and on close, hide or the stop button. OnFinishedAudioPlayListener reports progress,
 * showing, hiding and the natural end.
 */
package com.calnenix.biblerecitationnotebook.component;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calnenix.biblerecitationnotebook.R;

import java.util.List;

public class AudioPlayer {

    private AlertDialog.Builder builder;

    private Context context;

    private AlertDialog dialog;

    private View view;

    private TextView txtWords;

    /**
     * playRepeat loops the whole list after the last clip; played is true from play() until
     * close(), hide() or the stop button.
     */
    private boolean playRepeat, played;

    private View barLine;

    public boolean isPlayed() {
        return played;
    }

    public boolean isShowed() {
        return view.isShown();
    }

    public boolean isShowedWords() {
        return txtWords.isShown();
    }

    public int getTotal() {
        return total;
    }

    public int getPos() {
        return pos;
    }

    public void setmListener(OnFinishedAudioPlayListener mListener) {
        this.mListener = mListener;
    }

    public void setPlayRepeat(boolean playRepeat) {
        this.playRepeat = playRepeat;
    }

    private TextView vTitle, vCount;

    private SimpleProgressBar vProgress;

    private ImageButton vPlay, vRepeat, vStop, vExit;

    private MediaPlayer mMediaPlayer;

    /**
     * Callbacks for the player's lifecycle; onFinished fires only when the last clip ends without
     * repeat, not on stop or hide.
     */
    public interface OnFinishedAudioPlayListener {
        void onFinishedAudioPlayListener();
        void onHidedAudioPlayListener();
        void onShowedAudioPlayListener();
        void onProgressAudioPlayListener(int position, int total);
    }

    private OnFinishedAudioPlayListener mListener;

    private List<Integer> resID;

    private List<String> bible, words;

    /**
     * pos is 1-based, so clip pos uses list index pos - 1; total is the list size.
     */
    private int pos, total;

    public AudioPlayer(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        view = LayoutInflater.from(context).inflate(R.layout.play_layout, null, false);
        assignCtrl();
        initCtrl();
        dialog = builder.create();
        dialog.setView(view, 0, 0, 0, 0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window mWindow = dialog.getWindow();
        mWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mWindow.setFormat(PixelFormat.TRANSLUCENT);
    }

    public void setResID(List<Integer> resID) {
        this.resID = resID;
    }

    public void setBible(List<String> bible) {
        this.bible = bible;
    }

    public void setWords(List<String> words) {
        this.words = words;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public MediaPlayer getAudio() {
        return mMediaPlayer;
    }

    /**
     * Rewinds to the first clip and reports progress 1 of total. resID must be set first. Returns
     * false, without notifying, when resID is empty, and true for any non-empty list.
     */
    public boolean initReady() {
        pos = 1;
        total = resID.size();
        if (pos < 1) {
            return false;
        }

        if (pos > resID.size()) {
            return false;
        }

        if (total <= 0) {
            return false;
        }

        if (total < pos) {
            return false;
        }

        if (mListener != null) {
            mListener.onProgressAudioPlayListener(pos, total);
        }
        return true;
    }

    /**
     * Share of the list reached, as 0 to 100, which is the scale the progress bar draws.
     */
    private float posPercentage;

    /**
     * Releases the native player and clears the reference, so repeated calls do nothing until
     * play() creates a new one.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void play() {
        played = true;
        // The float cast avoids integer division, which would give 0 until the last clip. The
        // current clip counts as reached: pos 3 of total 4 gives 3 / 4 * 100 = 75.
        posPercentage = (float) pos / total * 100f;
        final Integer id = resID.get(pos - 1);

        final String bibleName = bible.get(pos - 1);
        final String wordsName = words.get(pos - 1);

        // Looks up the raw resource named kor_ plus the number, so number 12 resolves to
        // R.raw.kor_12; getIdentifier returns 0 when no such resource exists.
        int res = context.getResources().getIdentifier("kor_" + id, "raw", context.getPackageName());

        vTitle.setText(bibleName);
        vCount.setText(String.format("%d/%d", pos, total));
        vProgress.setmValue(posPercentage);
        txtWords.setText(wordsName);

        // Releases the previous clip before creating the next, so two clips never overlap.
        stop();
        mMediaPlayer = MediaPlayer.create(context, res);
        mMediaPlayer.setLooping(false);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stop();

                // Not the last clip yet: step forward, report the new position and chain the next
                // play().
                if (pos < total) {
                    pos++;
                    if (mListener != null) {
                        mListener.onProgressAudioPlayListener(pos, total);
                    }
                    play();
                } else if (pos >= total) {
                    // The last clip has finished. With repeat on, initReady() rewinds to clip 1
                    // and playback starts again. Otherwise the dialog closes and the end is
                    // reported.
                    if (playRepeat) {
                        initReady();
                        play();
                    } else {
                        close();

                        if (mListener != null) {
                            mListener.onFinishedAudioPlayListener();
                        }
                    }
                }
            }
        });
        mMediaPlayer.start();
        // Shown again on every clip, which also brings the dialog back after hide();
        // onShowedAudioPlayListener therefore fires once per clip.
        dialog.show();

        if (mListener != null) {
            mListener.onShowedAudioPlayListener();
        }
    }

    /**
     * The text and its divider line are toggled together; GONE also frees their space in the
     * layout.
     */
    public void setDisplayWords(boolean isShow) {
        if (isShow) {
            txtWords.setVisibility(View.VISIBLE);
            barLine.setVisibility(View.VISIBLE);
        } else {
            txtWords.setVisibility(View.GONE);
            barLine.setVisibility(View.GONE);
        }
    }

    /**
     * dismiss() takes the dialog down, while hide() below only makes it invisible and also
     * notifies the listener; both stop playback.
     */
    public void close() {
        dialog.dismiss();
        played = false;
        stop();
    }

    public void hide() {
        dialog.hide();
        played = false;
        stop();

        if (mListener != null) {
            mListener.onHidedAudioPlayListener();
        }
    }

    /**
     * Resets the display to an empty title, 0/0 and an empty bar; the constructor calls it before
     * the dialog is built.
     */
    public void initCtrl() {
        vTitle.setText("");
        vCount.setText("0/0");
        vProgress.setmValue(0f);
    }

    private void assignCtrl() {
        vTitle = view.findViewById(R.id.vTitle);
        vCount = view.findViewById(R.id.vCount);
        vProgress = view.findViewById(R.id.vProgress);
        vPlay = view.findViewById(R.id.vPlay);
        vRepeat = view.findViewById(R.id.vRepeat);
        vStop = view.findViewById(R.id.vStop);
        vExit = view.findViewById(R.id.vExit);
        txtWords = view.findViewById(R.id.txtWords);
        barLine = view.findViewById(R.id.barLine);

        vPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play runs one pass from the first clip; Repeat below does the same with looping
                // turned on.
                playRepeat = false;
                initReady();
                play();
            }
        });

        vRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playRepeat = true;
                initReady();
                play();
            }
        });

        vStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the audio but leaves the dialog and its display in place. No completion
                // callback follows, so the sequence halts at the current pos.
                played = false;
                stop();
            }
        });

        vExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 hide();
            }
        });
    }
}
