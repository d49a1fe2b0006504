/*
 * Wraps a MediaPlayer in a GLES 2.0 surface view drawn above other content and hands the player to
 * a VideoRender that draws it. RGVideoPlayer reads the package-private player to pause, resume and
 * stop it, while the view's own resume and pause overrides mirror those calls on the GL thread.
 */
package com.veldatro.plugins.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;

public class VideoSurfaceView extends GLSurfaceView {
    private VideoRender renderer;
    MediaPlayer mediaPlayer = null;
    public VideoSurfaceView(Context context, String filePath) {
        super(context);
        try{
            setEGLContextClientVersion(2);
            setZOrderOnTop(true);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, Uri.parse(filePath));
            renderer = new VideoRender(context);
            renderer.setMediaPlayer(mediaPlayer);
            setRenderer(renderer);
        }catch (Exception e){
            e.printStackTrace();
            // A view that can't play is not built.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onResume() {
        System.out.println("resume");
        queueEvent(new Runnable(){
            public void run() {
                renderer.setMediaPlayer(mediaPlayer);
                // Runs on the GL thread after the renderer is given the player again, and starts
                // playback only if it is not already running.
                if( !mediaPlayer.isPlaying()){
                    mediaPlayer.start();
                }
            }});
        super.onResume();
    }

    @Override
    public void onPause() {
        System.out.println("pause");
        // Pauses at once on the calling thread and again on the GL thread when queued events run.
        mediaPlayer.pause();
        queueEvent(new Runnable(){
            public void run() {
                mediaPlayer.pause();
            }});
        super.onPause();
    }
}
