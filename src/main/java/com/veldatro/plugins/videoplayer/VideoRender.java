/*
 * Plays a MediaPlayer's video through OpenGL ES 2.0. When the GL surface is created, it builds the
 * shader program and external texture, wraps them in a SurfaceTexture and starts the player on it,
 * so setMediaPlayer must be called first. The frame callback only flags new frames. onDrawFrame on
 * the GL thread then latches the newest frame and draws the quad. The only state the two threads
 * share is frameAvailable, guarded by this object's lock.
 */
package com.veldatro.plugins.videoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the player's video frames on a quad that fills the view. The player renders into a
 * SurfaceTexture on an external (OES) texture; each frame takes the newest video frame, if one has
 * arrived, and draws it.
 */
public class VideoRender implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    /**
     * Passes each position through unchanged and maps each texture coordinate by the
     * SurfaceTexture's transform.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";
    /**
     * External textures need the OES extension and samplerExternalOES rather than sampler2D.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";
    /** x, y, u, v for each corner of a quad that fills the view. */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    /**
     * A direct buffer in native order, so GL can read it: 16 floats in 64 bytes.
     */
    private final FloatBuffer quad;
    /**
     * Refilled from the SurfaceTexture whenever a new frame is latched.
     */
    private final float[] texMatrix = new float[16];
    private MediaPlayer mediaPlayer;
    private SurfaceTexture surfaceTexture;
    /**
     * Written by the frame callback and read by the GL thread, both under this object's lock.
     */
    private boolean frameAvailable;
    private int program;
    private int textureId;

    public VideoRender(Context context) {
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinds after the put, so GL reads from the first corner.
        quad.put(QUAD).position(0);
    }

    public void setMediaPlayer(MediaPlayer player) {
        mediaPlayer = player;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        // The shaders are compiled and linked once, for the life of this GL context.
        GLES20.glLinkProgram(program);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // Video frames can be bound only as GL_TEXTURE_EXTERNAL_OES, not as GL_TEXTURE_2D.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // External textures have no mipmaps, so both filters are plain linear.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Frames the player writes here become the texture's image once updateTexImage runs.
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        Surface surface = new Surface(surfaceTexture);
        // Uses mediaPlayer directly, so a player must already be set.
        mediaPlayer.setSurface(surface);
        surface.release();
        try {
            // prepare blocks the GL thread until the source is ready. Any failure is logged, and
            // drawing carries on.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e(RGVideoPlayer.TAG, "Unable to start the video", e);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The viewport covers the whole surface, so the quad from -1 to 1 fills it.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // updateTexImage must run on the thread that owns the GL context, so the callback only
        // sets a flag and the frame is latched here.
        synchronized (this) {
            if (frameAvailable) {
                // Latches the newest queued frame; frames that arrived between draws are skipped.
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(texMatrix);
                frameAvailable = false;
            }
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        // The stride is 16 bytes, one x, y, u, v row. For example, the second corner starts at
        // byte 16 with x=1, y=-1, then u=1, v=0.
        quad.position(0);
        // Only 2 of the 4 vec4 parts are fed; GL fills z with 0 and w with 1.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        // An offset of 2 floats reads u and v from each row.
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        // Four strip vertices make two triangles, corners 0-1-2 and 1-2-3, covering the view.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture texture) {
        // Called on whatever thread the SurfaceTexture uses; it only flags the frame for the next
        // draw.
        frameAvailable = true;
    }

    /**
     * Compiles one shader stage and returns its handle, ready to attach.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
