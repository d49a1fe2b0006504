/*
 * As soon as it is created, this activity loads a video from the app's assets and writes it to the
 * external cache directory as VideoShare.mp4. It then starts a video share of that file through
 * SocialClass with no package filter, so every matching app is offered. getBitmapBytes and
 * getVideoBytes each read an asset fully into memory and return null when it cannot be opened.
 */
package com.veldatro.plugins.socialshare;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class Social_Share extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getBitmapBytes();
        byte[] video = getVideoBytes();

        String path = SocialClass.saveFileInCacheDir(this, video, "VideoShare.mp4");
        SocialClass.OnSocialShareVideoText(this, "Video", "Video Share", path,null);

    }

    public byte[] getBitmapBytes(){
        byte[] byteArray = null;
        try {
            AssetFileDescriptor assetDescriptor = getAssets().openFd("ImageToShare.jpg");
            Bitmap bitmap = BitmapFactory.decodeStream(assetDescriptor.createInputStream());
            assetDescriptor.close();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Re-encodes the decoded image as JPEG at quality 70, so the returned bytes differ
            // from the asset file itself.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);

            byteArray = stream.toByteArray();
        }catch (IOException ex) {
            ex.printStackTrace();
            byteArray = null;
        }
        return byteArray;
    }

    public byte[] getVideoBytes(){
        byte[] byteArray = null;
        try {
            AssetFileDescriptor assetDescriptor = getAssets().openFd("game_video.mp4");

            FileInputStream fis = assetDescriptor.createInputStream();

            System.out.println("Array Size: " + fis.available());

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int count = 0;
            try {
                // Copies in 1024-byte chunks until read returns 0 or -1, and count tallies the
                // chunks. For example, a 2500-byte asset read in full chunks gives 1024, 1024 and
                // 452 bytes, so count is 3.
                while(true) {
                    byte[] buf = new byte[1024];
                    int i = fis.read(buf);
                    if (i > 0)
                    {
                        bos.write(buf, 0, i);
                    }
                    else
                    {
                        break;
                    }
                    count++;
                }
            }catch (IOException ex){
                ex.printStackTrace();
            }
            bos.flush();
            byteArray = bos.toByteArray();
            System.out.println("Array Size: " + bos.size());
            System.out.println("Array Size Count: " + count);
            fis.close();
            bos.close();

        }catch (IOException ex) {
            ex.printStackTrace();
            byteArray = null;
        }
        return byteArray;
    }
}
