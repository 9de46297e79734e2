/*
 * Holds two float arrays through plain getters and setters, and offers a static helper that writes
 * a bitmap to a file path in a chosen compression format.
 */
package com.renvozo.makeup.tool;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapData {

    private float[] mFaceResPoint;

    private float[] mPointMask;

    static public boolean saveBitmap2SD(Bitmap bmp, String filePath, Bitmap.CompressFormat format)
    {
        File file = new File(filePath);
        if (bmp == null || bmp.isRecycled())
        {
            return false;
        }

        try
        {
            // createNewFile returns false when the file already exists; that result is ignored, so
            // an existing file is overwritten by the stream opened below.
            file.createNewFile();
        }
        catch (IOException e)
        {
            return false;
        }
        FileOutputStream fOut = null;
        try
        {
            fOut = new FileOutputStream(file);
        }
        catch (FileNotFoundException e)
        {
            return false;
        }

        // Quality is fixed at 100. The compress result is returned only if flush and close both
        // succeed, so a failed close reports false even after a good compression.
        boolean compressed = bmp.compress(format, 100, fOut);

        try
        {
            fOut.flush();

            fOut.close();

            return compressed;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    public float[] getFaceResPoint() {
        return mFaceResPoint;
    }

    public float[] getPointMask() {
        return mPointMask;
    }

    public void setFaceResPoint(float[] faceResPoint) {
        mFaceResPoint = faceResPoint;
    }

    public void setPointMask(float[] pointMask) {
        mPointMask = pointMask;
    }
}
