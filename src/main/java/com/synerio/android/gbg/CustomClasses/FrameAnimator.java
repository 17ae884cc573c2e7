/*
 * Plays a frame-by-frame animation from an XML resource of item elements into an ImageView,
 * keeping decoded bitmaps only for the shown frame and the next one. A background thread reads
 * each item's image bytes and duration, then hands the frame list back on the main thread, where
 * the loaded listener gets the count and frame 0 is shown. Each shown frame starts a timer for its
 * duration and a thread that decodes the next frame; the later of the two shows that frame. The
 * finish listener runs after the last frame's duration.
 */
package com.synerio.android.gbg.CustomClasses;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FrameAnimator
{
    public interface FinishListener
    {
        void onFinished();
    }

    public interface FramesLoadedListener
    {
        void onLoaded(int numberOfFrames);
    }

    interface FramesCallback
    {
        void onFramesParsed(List<Frame> frames);
    }

    /**
     * One animation frame: its undecoded image bytes, the bitmap made from them while it is shown
     * or about to be, its duration in millis, and a flag set by whichever of the timer and the
     * decoder reaches it first.
     */
    private static class Frame
    {
        byte[] data;
        Drawable drawable;
        int duration;
        boolean loaded = false;
    }

    public static void playFrameAnimation(final int aResId, final ImageView aImageView, final FramesLoadedListener aFramesLoadedListener, final FinishListener aFinishedListener)
    {
        loadFrames(aResId, aImageView.getContext(), aFrames -> 
        {
            if (aFramesLoadedListener != null)
                aFramesLoadedListener.onLoaded(aFrames.size());

            startFrames(aFrames, aImageView, aFinishedListener);
        });
    }

    private static void startFrames(List<Frame> aFrames, ImageView aImageView, FinishListener aFinishedListener)
    {
        showFrame(aFrames, aImageView, aFinishedListener, 0);
    }

    private static void parseFrames(int aResId, Context context, FramesCallback aFramesCallback)
    {
        // Parsing reads every frame's bytes, so it runs on its own thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final ArrayList<Frame> result = new ArrayList<>();
                final XmlResourceParser xrp = context.getResources().getXml(aResId);

                try
                {
                    // Walks the parser's events; only start tags named item become frames, so the
                    // root and any other tags are skipped.
                    for (int i = xrp.getEventType(); i != XmlPullParser.END_DOCUMENT; i = xrp.next())
                        if (i != XmlPullParser.START_TAG)
                            continue;
                        else if (xrp.getName().equals("item"))
                        {
                            byte[] data = null;
                            // An item without a duration attribute lasts 1000 ms, and one without
                            // a drawable attribute keeps null bytes.
                            int duration = 1000;

                            for (int j = 0; j < xrp.getAttributeCount(); ++j)
                            {
                                if (xrp.getAttributeName(j).equals("drawable"))
                                {
                                    String drawableName = xrp.getAttributeValue(j);
                                    // The attribute value's first character is dropped and the
                                    // rest is parsed as a resource id, whose raw bytes are read in
                                    // one go into a buffer sized by what the stream reports
                                    // available.
                                    int drawableId = Integer.parseInt(drawableName.substring(1));
                                    InputStream is = context.getResources().openRawResource(drawableId);
                                    data = new byte[is.available()];
                                    is.read(data);
                                }
                                else if (xrp.getAttributeName(j).equals("duration"))
                                {
                                    duration = getIntAttribute(xrp, j, 1000);
                                }
                            }

                            Frame frame = new Frame();
                            frame.data = data;
                            frame.duration = duration;

                            result.add(frame);
                        }
                }
                catch (XmlPullParserException | IOException e)
                {
                    // On a parse or read failure, the frames gathered so far are still delivered
                    // below.
                    e.printStackTrace();
                }

                // The callback runs on the main thread, where the frames will be shown.
                new Handler(context.getMainLooper())
                    .post(() -> 
                    {
                        if (aFramesCallback != null)
                            aFramesCallback.onFramesParsed(result);
                    });
                }

                private int getIntAttribute(XmlResourceParser xrp, int aIndex, int aDefault)
                {
                    // A reference to an integer resource is resolved first; otherwise the plain
                    // integer value is used, or the default.
                    int resId = xrp.getAttributeResourceValue(aIndex, -1);

                    if (-1 != resId)
                        return context.getResources().getInteger(resId);

                    return xrp.getAttributeIntValue(aIndex, aDefault);
                }
        }).start();
    }

    private static void loadFrames(int aResId, Context aContext, FramesCallback aFramesCallback)
    {
        parseFrames(aResId, aContext, aFramesCallback);
    }

    private static void showFrame(final List<Frame> aFrames, final ImageView aImageView, final FinishListener aFinishedListener, final int aFrameIndex)
    {
        final Frame frame = aFrames.get(aFrameIndex);

        // Frame 0 has no earlier step to decode it, so it is decoded here on the calling thread.
        if (aFrameIndex == 0)
        {
            frame.drawable = new BitmapDrawable(aImageView.getContext().getResources(), BitmapFactory.decodeByteArray(frame.data, 0, frame.data.length));
        }
        else
        {
            // The previous frame's bitmap is recycled and dropped before this frame is set, so
            // only this frame and the next hold bitmaps.
            Frame prevframe = aFrames.get(aFrameIndex - 1);
            BitmapDrawable bm = (BitmapDrawable)prevframe.drawable;
            bm.getBitmap().recycle();
            prevframe.drawable = null;
            prevframe.loaded = false;
        }

        aImageView.setImageDrawable(frame.drawable);

        new Handler().postDelayed(() -> 
        {
            // The timer acts only while the view still shows this frame, so replacing the view's
            // image ends this chain.
            if (aImageView.getDrawable() == frame.drawable)
            {
                int nextFrameIndex = aFrameIndex + 1;

                if (nextFrameIndex < aFrames.size())
                {
                    Frame nextframe = aFrames.get(nextFrameIndex);

                    // Example: with a 500 ms frame and a next frame taking 700 ms to decode, the
                    // timer sets the flag at 500 ms and the decoder's hand-over shows the frame at
                    // 700 ms; a faster decode swaps the roles.
                    if (nextframe.loaded)
                        showFrame(aFrames, aImageView, aFinishedListener, nextFrameIndex);
                    else
                        nextframe.loaded = true;
                }
                else
                {
                    if (aFinishedListener != null)
                        aFinishedListener.onFinished();
                }
            }
        }, frame.duration);

        if (aFrameIndex + 1 < aFrames.size())
        {
            // The next frame is decoded on its own thread; the hand-over runs on the view's
            // thread, as the delay above does, so only one of the two shows the frame.
            new Thread(() -> 
            {
                int nextFrameIndex = aFrameIndex + 1;
                Frame nextframe = aFrames.get(nextFrameIndex);
                nextframe.drawable = new BitmapDrawable(aImageView.getContext().getResources(), BitmapFactory.decodeByteArray(nextframe.data, 0, nextframe.data.length));

                aImageView.post(() ->
                {
                    if (nextframe.loaded)
                        showFrame(aFrames, aImageView, aFinishedListener, nextFrameIndex);
                    else
                        nextframe.loaded = true;
                });
            }).start();
        }
    }
}
