/*
 * Playback contract shared by the player and its service, covering channel choice, starting a
 * source, transport controls, position queries and a list of callbacks.
 */
package com.velvenex.radiomarcavitoria.modules.player;

import android.content.Context;

import com.velvenex.radiomarcavitoria.modules.main.entities.Podcast;

/**
 * What the player and the service that wraps it both offer.
 */
public interface IPlayback {

    void setPlayerChannel(Player.PlayerChannel channel);

    Player.PlayerChannel getPlayerChannel();

    void play(Context context);

    void pause();

    void playStreaming(Context context, String URL);

    void playLocalPodcast(Context context, Podcast podcast);

    void playRemotePodcast(Context context, Podcast podcast);

    boolean isPlaying();

    long getProgress();

    long getDuration();

    void seekTo(long progress);

    void registerCallback(Callback callback);

    void unregisterCallback(Callback callback);

    void removeCallbacks();

    void releasePlayer();

    /**
     * Player calls playerStartedLoading when a source is set, then playerSimpleFinishedLoading,
     * playerStarted and onPlayStatusChanged(true) once it is prepared; notifyError replaces these
     * on failure.
     */
    interface Callback {

        void onComplete();

        void onPlayStatusChanged(boolean isPlaying);

        void playerStarted();

        void playerSimpleFinishedLoading();

        void playerStartedLoading();

        void notifyError(String error);
    }
}
