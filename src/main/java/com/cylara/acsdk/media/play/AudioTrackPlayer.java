package com.cylara.acsdk.media.play;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.StreamSdkA;
import com.cylara.acsdk.media.StreamSdkR;
import com.cylara.acsdk.media.StreamSdkY;
import com.cylara.utils.Log;

public final class AudioTrackPlayer extends StreamSdkA implements Runnable
{
  private AudioTrack audioTrack = null;
  private com.cylara.acsdk.tools.StreamSdkQ ringBuffer;
  private byte[] pcmBuffer = null;
  private boolean muted = false;

  private int dropChunkSize, dropThreshold;
  private long nextDropTime;

  public AudioTrackPlayer()
  {
    super(AudioTrackPlayer.class.getSimpleName(), 1, null);
    StreamSdkP = 2000;
    registerCallbacks();
  }

  private void registerCallbacks()
  {
    // A non-Boolean argument is ignored and the mute state is kept.
    StreamSdkT_2.put("setMute", new StreamSdkR()
    {
      @Override
      public void StreamSdkQ(Object object)
      {
        if (object instanceof Boolean)
          muted = (Boolean) object;
      }
    });
  }

  @Override
  public void StreamSdkE()
  {
    audioTrack = createAudioTrack(StreamSdkI_2);
    if (audioTrack != null)
      StreamSdkY.StreamSdkQ(StreamSdkQ_3, audioTrack);
  }

  @Override
  public void StreamSdkR()
  {
    if (audioTrack != null)
    {
      StreamSdkY.StreamSdkE(StreamSdkQ_3, audioTrack);
      StreamSdkY.StreamSdkW(StreamSdkQ_3, audioTrack);
      audioTrack = null;
    }
    ringBuffer = null;
    pcmBuffer = null;
  }

  @Override
  public void StreamSdkT()
  {
    if (StreamSdkU_2)
      return;
    // While muted nothing is read, so queued audio stays in the ring buffer instead of being
    // drained.
    if (muted)
      return;
    com.cylara.acsdk.tools.StreamSdkQ.StreamSdkQ_2 readLock = ringBuffer.StreamSdkW();
    if (readLock == null)
    {
      // With nothing readable, the 20 ms sleep keeps the render loop from spinning.
      SystemClock.sleep(20);
      return;
    }
    readLock = skipStaleFrames(readLock);
    int len = ringBuffer.StreamSdkQ(readLock, pcmBuffer, 0, pcmBuffer.length);
    int written;
    // WRITE_NON_BLOCKING needs API 23; older devices use the blocking write.
    if (Build.VERSION.SDK_INT >= 23)
      written = audioTrack.write(pcmBuffer, 0, len, AudioTrack.WRITE_NON_BLOCKING);
    else
      written = audioTrack.write(pcmBuffer, 0, len);
    // A negative result is an AudioTrack error code, so back off 100 ms before retrying.
    if (written < 0)
    {
      Log.warn(StreamSdkQ_3, "mAudioTrack.write() = " + written);
      SystemClock.sleep(100);
    }
    else if (written == 0)
      SystemClock.sleep(20);
    else
    {
      // Adjust the read lock by the bytes the track actually accepted before releasing it.
      if (written <= readLock.StreamSdkE)
      {
        readLock.StreamSdkE = written;
        readLock.StreamSdkR = 0;
      }
      else
      {
        int padding = written - readLock.StreamSdkE;
        if (padding < readLock.StreamSdkR)
          readLock.StreamSdkR = padding;
      }
      int before_round = readLock.StreamSdkQ();
      // Four bytes is one 16-bit stereo frame; a smaller result is logged as rounded down.
      int after_round = readLock.StreamSdkQ(4);
      if (after_round < before_round)
        Log.info(StreamSdkQ_3, "readRounddown: " + (before_round - after_round));
      ringBuffer.StreamSdkQ(readLock);
    }
  }

  @Override
  public void StreamSdkW()
  {
    super.StreamSdkW();
    if (audioTrack != null)
      StreamSdkY.StreamSdkE(StreamSdkQ_3, audioTrack);
  }

  @Override
  public void StreamSdkQ(Bundle param)
  {
    AcsConfig.nativeSetRenderType(StreamSdkW_3, AudioTrack.class.getSimpleName());
    // One second of 16-bit PCM, e.g. 48000 Hz × 2 channels × 2 bytes = 192000; never below 102400.
    int rbufSize = param.getInt("sampleRate") * param.getInt("channels") * 2;
    ringBuffer = new com.cylara.acsdk.tools.StreamSdkQ(Math.max(rbufSize, 102400));

    dropThreshold = ringBuffer.StreamSdkQ() / 10;
    dropChunkSize = 4096;

    super.StreamSdkQ(param);
  }

  private AudioTrack createAudioTrack(Bundle param)
  {
    int sampleRate = param.getInt("sampleRate");
    int channels = param.getInt("channels");
    // Any channel count other than 1 is played as stereo.
    int audioChannelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
    int bufferSize = AudioTrack.getMinBufferSize(sampleRate, audioChannelConfig, AudioFormat.ENCODING_PCM_16BIT);
    // The copy buffer matches the track's minimum buffer, so one write never exceeds it.
    pcmBuffer = new byte[bufferSize];
    Log.info(StreamSdkQ_3, "createAudioTrack sampleRate:%d, channels:%d", sampleRate, channels);
    return new AudioTrack(
        AudioManager.STREAM_MUSIC,
        sampleRate,
        audioChannelConfig,
        AudioFormat.ENCODING_PCM_16BIT,
        bufferSize,
        AudioTrack.MODE_STREAM);
  }

  @Override
  public boolean StreamSdkQ(Object object)
  {
    int datalen = 0, writed = 0;
    boolean writed_total = false;
    com.cylara.acsdk.tools.StreamSdkQ.StreamSdkQ_2 writeLock = ringBuffer.StreamSdkR();
    if (writeLock == null)
    {
      Log.warn(StreamSdkQ_3, "rb.writeLock() = " + writeLock);
    }
    else
    {
      if (object instanceof FrameSample)
      {
        FrameSample sample = (FrameSample) object;
        datalen = sample.data.remaining();
        writed = ringBuffer.StreamSdkQ(writeLock, sample.data);
      }
      else if (object instanceof StreamSample)
      {
        StreamSample sample = (StreamSample) object;
        datalen = sample.data.remaining();
        writed = ringBuffer.StreamSdkQ(writeLock, sample.data);
      }
      // Bytes the ring buffer could not take are dropped and logged, not retried.
      if (writed < datalen)
      {
        Log.info(StreamSdkQ_3, "writeDropFrame: " + (datalen - writed) + ", datalen = " + datalen);
      }
      int after_round = writeLock.StreamSdkQ(4);
      if (after_round < writed)
      {
        Log.info(StreamSdkQ_3, "writeRounddown: " + (writed - after_round));
      }

      // Returns true only when the commit reports more than zero bytes; a null write lock gives
      // false.
      writed_total = ringBuffer.StreamSdkW(writeLock) > 0;
    }
    return writed_total;
  }

  @Override
  public void StreamSdkQ()
  {
    super.StreamSdkQ();
    if (StreamSdkA)
    {
      ringBuffer = null;
      pcmBuffer = null;
      audioTrack = null;
      com.cylara.acsdk.helper.StreamSdkQ.StreamSdkQ(StreamSdkQ_3);
    }
  }

  // When too much audio is buffered, drop down to one chunk, at most once every 600 ms
  private com.cylara.acsdk.tools.StreamSdkQ.StreamSdkQ_2 skipStaleFrames(com.cylara.acsdk.tools.StreamSdkQ.StreamSdkQ_2 readLock)
  {
    int available_before;
    available_before = readLock.StreamSdkQ();
    if (available_before > dropThreshold)
    {
      long current = SystemClock.uptimeMillis();
      // nextDropTime starts at 0, so the first drop can happen at once.
      if (current > nextDropTime)
      {
        nextDropTime = current + 600;
        // Cut this read to dropChunkSize (4096) bytes; a smaller lock gets the remainder as
        // StreamSdkR.
        if (readLock.StreamSdkE > dropChunkSize)
        {
          readLock.StreamSdkE = dropChunkSize;
          readLock.StreamSdkR = 0;
        }
        else
        {
          int readRound = dropChunkSize - readLock.StreamSdkE;
          readLock.StreamSdkR = readRound;
        }
        Log.info(StreamSdkQ_3, "readDropFrame:" + readLock.StreamSdkQ() + ", rb.readable() = " + available_before);
        ringBuffer.StreamSdkQ(readLock);
        // The old lock is released and a fresh one returned in its place.
        return ringBuffer.StreamSdkW();
      }
    }
    return readLock;
  }
}
