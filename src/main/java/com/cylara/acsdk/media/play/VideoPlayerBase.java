/*
 * Base for video renderers that refuses samples through feed and is driven by commands instead:
 * setting a UI callback, binding a view, and changing orientation. An orientation change stores a
 * packed mode and re-runs updateLayout with the bound view's size. updateLayout orders the
 * dimensions by the mode's low byte and passes them, with the mode and its second byte, to the
 * adapter calls. Touches go to the UI callback and then, unless the session is watch-only, to the
 * input adapter.
 */
package com.cylara.acsdk.media.play;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.cylara.acsdk.PlaySession;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.media.CommandHandler;
import com.cylara.acsdk.media.Renderer;
import com.cylara.acsdk.player.UICallback;

public abstract class VideoPlayerBase extends Renderer implements View.OnTouchListener
{
  /**
   * The low byte is the layout mode and the next byte a secondary mode. The initial -1 decodes as
   * 255 for both, which matches neither layout branch.
   */
  private int packedMode = -1;
  public final AcsInputEx inputAdapter = new AcsInputEx();
  public View videoView;
  private final boolean useInputAdapter;
  private UICallback uiCallback;

  @Override
  public boolean feed(Object param)
  {
    return false;
  }

  public abstract void bindVideoView(View view);

  public VideoPlayerBase(String TAG)
  {
    super(TAG, 2, null);
    // Fixed at construction; in watch-only sessions touches are never forwarded to the input
    // adapter.
    useInputAdapter = !PlaySession.get().isWatchOnly();
    registerCallbacks();
  }

  private void registerCallbacks()
  {
    commands.put("setUICallback", new CommandHandler()
    {
      @Override
      public void handle(Object param)
      {
        VideoPlayerBase.this.uiCallback =
            param instanceof UICallback
            ? (UICallback) param : null;
      }
    });

    commands.put("changeOrientation", new CommandHandler()
    {
      @Override
      public void handle(Object param)
      {
        if (param instanceof Point)
        {
          // The Point's y carries the packed mode; e.g. 0x0201 gives mode 1 and secondary mode 2.
          VideoPlayerBase.this.packedMode = ((Point) param).y;
          if (VideoPlayerBase.this.videoView != null)
          {
            updateLayout(VideoPlayerBase.this.videoView.getWidth(), VideoPlayerBase.this.videoView.getHeight());
          }
        }
      }
    });

    commands.put("bindVideoView", new CommandHandler()
    {
      @Override
      public void handle(Object param)
      {
        if (param instanceof View)
        {
          bindVideoView((View) param);
        }
        else
        {
          // Any non-View payload unbinds the view by passing null.
          bindVideoView((View) null);
        }
      }
    });
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    UICallback cb = uiCallback;
    if (cb != null)
      cb.onTouch(v, event);
    // Watch-only sessions still consume every touch by returning true.
    return useInputAdapter
           ? this.inputAdapter.onTouch(v, event)
           : true;
  }

  public void updateLayout(int width, int height)
  {
    int mode = getMode();
    int screenMode = getSecondaryMode();
    // E.g. a 1920x1080 view is sent as 1080x1920 in mode 1 and as 1920x1080 in mode 2. Other modes
    // skip the resize but still reach StreamSdkE.
    if (mode == 1)
    {
      // shorter side first
      int windowWidth = width > height ? height : width;
      int windowHeight = width <= height ? height : width;
      com.cylara.acsdk.adapter.StreamSdkW.StreamSdkY().StreamSdkQ(windowWidth, windowHeight);
    }
    else if (mode == 2)
    {
      // longer side first
      int windowWidth = width > height ? width : height;
      int windowHeight = width > height ? height : width;
      com.cylara.acsdk.adapter.StreamSdkW.StreamSdkY().StreamSdkQ(windowWidth, windowHeight);
    }
    AcsInputEx.StreamSdkE(mode, screenMode);
  }

  private int getMode()
  {
    return packedMode & 0xFF;
  }

  private int getSecondaryMode()
  {
    return (packedMode >> 8) & 0xFF;
  }
}
