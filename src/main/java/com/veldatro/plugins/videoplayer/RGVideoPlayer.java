/*
 * Plays a raw-resource video as a view laid over an activity's whole window and offers static
 * pause, resume, stop and playing-state calls. playVideo builds the view through getVideoView and
 * adds it to the decor view on the UI thread. The last view built is kept in a static field that
 * each control method reads. A single instance acts as the completion listener, and on completion
 * it calls stopVideo, which halts playback and removes the view.
 */
package com.veldatro.plugins.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.veldatro.plugins.utilities.RGPluginsLog;

public final class RGVideoPlayer implements MediaPlayer.OnCompletionListener {
	/**
	 * Created once by createInstance and set as the completion listener; if getVideoView runs
	 * before any createInstance, the listener set is null and no completion callback arrives.
	 */
	private static RGVideoPlayer instance;
	/**
	 * Updated only when a view is built successfully; stopVideo removes the view from the window
	 * but leaves this reference set.
	 */
	private static View view;
	public final static String TAG = "RG_VideoPlayer: ";
	/**
	 * Saved only by the first constructor call, so onCompletion always uses the context from the
	 * first playVideo; it must be an Activity, since stopVideo casts it.
	 */
	private static Context context;
	private RGVideoPlayer (Context _context){
		context = _context;
	}
	private static void createInstance(Context _context){
		if (instance == null){
			instance = new RGVideoPlayer(_context);
		}
	}

	public static void playVideo(Context _context,final String fileName){
		createInstance(_context);
		  // The context must be an Activity; any other Context fails this cast before anything is
		  // scheduled.
		  final Activity activity = (Activity)_context;
		  final Context context = _context;
		  activity.runOnUiThread(new Runnable() {
		            public void run() {
		                ViewGroup contentViewGroup = ((ViewGroup) activity.getWindow()
		                        .getDecorView());
		                View view = getVideoView(context,fileName);
		                // A null view means the surface view could not be built, so nothing is
		                // added.
		                if (view != null) contentViewGroup.addView(view);
			         }
		        });

	}
	public static void pauseVideo (){
		if(view != null){
			if (view instanceof VideoSurfaceView){
				VideoSurfaceView videoView = (VideoSurfaceView)view;
				if (videoView.mediaPlayer != null && videoView.mediaPlayer.isPlaying()){
					videoView.mediaPlayer.pause();
				}
			}else if (view instanceof VideoView){
				VideoView videoView = (VideoView)view;
				videoView.pause();
			}
		}
	}
	public static void resumeVideo (){
		if(view != null){
			if (view instanceof VideoSurfaceView){
				VideoSurfaceView videoView = (VideoSurfaceView)view;
				if (videoView.mediaPlayer != null && !videoView.mediaPlayer.isPlaying()){
					videoView.mediaPlayer.start();
				}
			}else if (view instanceof VideoView){
				VideoView videoView = (VideoView)view;
				videoView.start();
			}
		}
	}
	public static void stopVideo (final Context context){
		try{
			if(view != null){
				if (view instanceof VideoSurfaceView){
					VideoSurfaceView videoView = (VideoSurfaceView)view;
					if (videoView.mediaPlayer != null && videoView.mediaPlayer.isPlaying()){
						videoView.mediaPlayer.stop();
					}
				}else if (view instanceof VideoView){
					VideoView videoView = (VideoView)view;
					videoView.stopPlayback();
				}
				final Activity activity = (Activity)context;
				 activity.runOnUiThread(new Runnable() {
			            public void run() {
			                ViewGroup contentViewGroup = ((ViewGroup) activity.getWindow()
			                        .getDecorView());
			                // Runs later on the UI thread and reads the static view at that
			                // moment, so it removes whichever view is current then.
			                contentViewGroup.removeView(view);
				         }
			        });
			}
		}catch (IllegalStateException e){
			RGPluginsLog.e(e);
		}catch(Exception e){
			RGPluginsLog.e(e);
		}
	}
	public static boolean isPlaying (){
		if(view != null){
			if (view instanceof VideoSurfaceView){
				VideoSurfaceView videoView = (VideoSurfaceView)view;
				// Only a non-null, playing player returns true; otherwise control falls through to
				// the final false.
				if(videoView.mediaPlayer != null && videoView.mediaPlayer.isPlaying()){
					return videoView.mediaPlayer.isPlaying();
				}
			}else if (view instanceof VideoView){
				VideoView videoView = (VideoView)view;
				return videoView.isPlaying();
			}
			
		}
		return false;
	}
	public static View getVideoView (Context context, final String fileName){
		Log.d(TAG, "RG_VideoPlayer: FileName: "+fileName);
		View videoView = null;
		String filePath = getFilePathFromRawFolder(context, fileName);
		// API 14 and above use the GL surface view; older versions fall back to a VideoView, which
		// is started directly here.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			Log.d(TAG, "RG_VideoPlayer: Playing Video with API >= 14");
			try{ 
				videoView = new VideoSurfaceView(context, filePath);
				VideoSurfaceView videoSurfaceView = (VideoSurfaceView) videoView;
				videoSurfaceView.mediaPlayer.setOnCompletionListener(instance);
				view = videoView;
			}catch (Exception e){
				e.printStackTrace();
				videoView = null;
			}
		}else{
			Log.d(TAG, "RG_VideoPlayer: Playing Video with API < 14");
			 videoView = new VideoView(context);
			 VideoView videoView2 = (VideoView) videoView;
			 videoView2.setVideoURI(Uri.parse(filePath));
		     videoView2.requestFocus();
		     videoView2.setOnCompletionListener(instance);
		     videoView2.setZOrderOnTop(true);
		     videoView2.start();
		     view = videoView;
		}
     	return videoView;
	}
	
	
	// Strips any extension and builds a URI to the matching resource in res/raw
	private static String getFilePathFromRawFolder(Context context,String fileName){
		// Cuts at the first dot, so "intro.mp4" becomes "intro" and "a.b.mp4" becomes "a".
		if(fileName.contains(".")){
			fileName = fileName.substring(0, fileName.indexOf('.'));
		}
		int resourseId = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());
		// getIdentifier yields 0 when nothing matches; the miss is only logged and the URI is
		// still built, ending in "/0".
		if(resourseId<=0){
			Log.d(TAG, "No resource found with name: "+fileName);
		}
		return "android.resource://"+context.getPackageName()+"/"+ resourseId;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "On Completion Listener Called, Video Finished, Removinf Video View from Main Window");
		// Uses the context saved on first instance creation, not necessarily the one the finished
		// video was started with.
		stopVideo(context);
	}
}
