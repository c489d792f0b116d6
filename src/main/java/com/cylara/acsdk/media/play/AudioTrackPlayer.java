/*
 * Plays 16-bit PCM audio. feed copies incoming sample data into a ring buffer, and render moves as
 * much of it as the AudioTrack accepts from the buffer into the track. configure must run first
 * because it creates the ring buffer and the drop threshold. onCreate then builds the AudioTrack
 * and the pcmBuffer staging array from the same params. Read and write locks are trimmed before
 * unlocking, so only 4-byte-aligned bytes that were actually written are committed or consumed.
 * When the backlog grows past a tenth of the buffer, skipStaleFrames discards old audio to cut
 * latency.
 */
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
import com.cylara.acsdk.helper.DebugMode;
import com.cylara.acsdk.media.AudioTracks;
import com.cylara.acsdk.media.CommandHandler;
import com.cylara.acsdk.media.ThreadedRenderer;
import com.cylara.acsdk.tools.RingBuffer;
import com.cylara.utils.Log;

public final class AudioTrackPlayer extends ThreadedRenderer implements Runnable
{
  private AudioTrack audioTrack = null;
  private RingBuffer ringBuffer;
  private byte[] pcmBuffer = null;
  /**
   * Set by the setMute command. While true, render reads nothing, so fed audio stays in the ring
   * buffer instead of being played or discarded.
   */
  private boolean muted = false;

  /**
   * Set in configure: dropThreshold is a tenth of the ring buffer capacity, and dropChunkSize is
   * the number of bytes discarded per drop.
   */
  private int dropChunkSize, dropThreshold;
  /**
   * Uptime in ms that must pass before skipStaleFrames drops again.
   */
  private long nextDropTime;

  public AudioTrackPlayer()
  {
    super(AudioTrackPlayer.class.getSimpleName(), 1, null);
    stopTimeoutMs = 2000;
    registerCallbacks();
  }

  private void registerCallbacks()
  {
    commands.put("setMute", new CommandHandler()
    {
      @Override
      public void handle(Object object)
      {
        // Non-Boolean payloads are ignored, leaving the mute state unchanged.
        if (object instanceof Boolean)
          muted = (Boolean) object;
      }
    });
  }

  @Override
  public void onCreate()
  {
    audioTrack = createAudioTrack(params);
    if (audioTrack != null)
      AudioTracks.play(tag, audioTrack);
  }

  @Override
  public void onDestroy()
  {
    if (audioTrack != null)
    {
      AudioTracks.stop(tag, audioTrack);
      AudioTracks.release(tag, audioTrack);
      audioTrack = null;
    }
    ringBuffer = null;
    pcmBuffer = null;
  }

  @Override
  public void render()
  {
    if (paused)
      return;
    if (muted)
      return;
    RingBuffer.Lock readLock = ringBuffer.readLock();
    if (readLock == null)
    {
      // No read lock is available, so sleep briefly to keep the render loop from spinning.
      SystemClock.sleep(20);
      return;
    }
    readLock = skipStaleFrames(readLock);
    int len = ringBuffer.read(readLock, pcmBuffer, 0, pcmBuffer.length);
    int written;
    // From API 23 the write is non-blocking, so a full track returns 0 instead of stalling the
    // render thread. Older releases use the blocking overload.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      written = audioTrack.write(pcmBuffer, 0, len, AudioTrack.WRITE_NON_BLOCKING);
    else
      written = audioTrack.write(pcmBuffer, 0, len);
    // A negative result is an error code. The read lock is not released, so the same bytes are
    // retried after a 100 ms back-off.
    if (written < 0)
    {
      Log.warn(tag, "mAudioTrack.write() = " + written);
      SystemClock.sleep(100);
    }
    else if (written == 0)
      SystemClock.sleep(20);
    else
    {
      // Shrink the lock to exactly the written byte count. If it fits in the first span, the
      // wrapped part is dropped; otherwise wrapped is cut to written minus first. E.g. first 3000,
      // wrapped 2000, written 4000 gives wrapped 1000.
      if (written <= readLock.first)
      {
        readLock.first = written;
        readLock.wrapped = 0;
      }
      else
      {
        int padding = written - readLock.first;
        if (padding < readLock.wrapped)
          readLock.wrapped = padding;
      }
      int before_round = readLock.length();
      // Round the consumed length down to a multiple of 4 bytes (one 16-bit stereo frame), so a
      // partial frame is not consumed.
      int after_round = readLock.alignDown(4);
      if (after_round < before_round)
        Log.info(tag, "readRounddown: " + (before_round - after_round));
      ringBuffer.readUnlock(readLock);
    }
  }

  @Override
  public void stop()
  {
    // The track is stopped after the base stop so that its own playback halts as well.
    super.stop();
    if (audioTrack != null)
      AudioTracks.stop(tag, audioTrack);
  }

  @Override
  public void configure(Bundle param)
  {
    AcsConfig.nativeSetRenderType(handle, AudioTrack.class.getSimpleName());
    // One second of 16-bit PCM, but at least 102400 bytes. E.g. 48000 Hz stereo gives 48000*2*2 =
    // 192000, and a matching capacity gives a dropThreshold of 19200.
    int rbufSize = param.getInt("sampleRate") * param.getInt("channels") * 2;
    ringBuffer = new RingBuffer(Math.max(rbufSize, 102400));

    dropThreshold = ringBuffer.capacity() / 10;
    dropChunkSize = 4096;

    super.configure(param);
  }

  private AudioTrack createAudioTrack(Bundle param)
  {
    int sampleRate = param.getInt("sampleRate");
    int channels = param.getInt("channels");
    int audioChannelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
    // The minimum buffer size is used both for the track's buffer and for pcmBuffer, which caps
    // how much each render call writes.
    int bufferSize = AudioTrack.getMinBufferSize(sampleRate, audioChannelConfig, AudioFormat.ENCODING_PCM_16BIT);
    pcmBuffer = new byte[bufferSize];
    Log.info(tag, "createAudioTrack sampleRate:%d, channels:%d", sampleRate, channels);
    return new AudioTrack(
        AudioManager.STREAM_MUSIC,
        sampleRate,
        audioChannelConfig,
        AudioFormat.ENCODING_PCM_16BIT,
        bufferSize,
        AudioTrack.MODE_STREAM);
  }

  @Override
  public boolean feed(Object object)
  {
    int datalen = 0, written = 0;
    boolean committed = false;
    RingBuffer.Lock writeLock = ringBuffer.writeLock();
    if (writeLock == null)
    {
      Log.warn(tag, "rb.writeLock() = " + writeLock);
    }
    else
    {
      if (object instanceof FrameSample)
      {
        FrameSample sample = (FrameSample) object;
        // Bytes that do not fit in the free space are not written, and the shortfall is only
        // logged. Object types other than the two sample types write nothing.
        datalen = sample.data.remaining();
        written = ringBuffer.write(writeLock, sample.data);
      }
      else if (object instanceof StreamSample)
      {
        StreamSample sample = (StreamSample) object;
        datalen = sample.data.remaining();
        written = ringBuffer.write(writeLock, sample.data);
      }
      if (written < datalen)
      {
        Log.info(tag, "writeDropFrame: " + (datalen - written) + ", datalen = " + datalen);
      }
      // Commit only whole 4-byte frames of what was written.
      int after_round = writeLock.alignDown(4);
      if (after_round < written)
      {
        Log.info(tag, "writeRounddown: " + (written - after_round));
      }

      // Reports success only when the unlock commits more than zero bytes.
      committed = ringBuffer.writeUnlock(writeLock) > 0;
    }
    return committed;
  }

  @Override
  public void release()
  {
    super.release();
    // References are cleared only if the base release actually marked this renderer released.
    if (released)
    {
      ringBuffer = null;
      pcmBuffer = null;
      audioTrack = null;
      DebugMode.onReleased(tag);
    }
  }

  // When too much audio is buffered, drop down to one chunk, at most once every 600 ms
  private RingBuffer.Lock skipStaleFrames(RingBuffer.Lock readLock)
  {
    int available_before;
    available_before = readLock.length();
    if (available_before > dropThreshold)
    {
      long current = SystemClock.uptimeMillis();
      if (current > nextDropTime)
      {
        nextDropTime = current + 600;
        // Cut this read to dropChunkSize (4096) bytes; a smaller lock gets the remainder as
        // wrapped.
        if (readLock.first > dropChunkSize)
        {
          readLock.first = dropChunkSize;
          readLock.wrapped = 0;
        }
        else
        {
          // Take the rest of the chunk from the wrapped span. E.g. first 3000 gives wrapped 1096,
          // 4096 bytes in total.
          int readRound = dropChunkSize - readLock.first;
          readLock.wrapped = readRound;
        }
        Log.info(tag, "readDropFrame:" + readLock.length() + ", rb.readable() = " + available_before);
        // Unlocking the trimmed lock consumes those bytes without playing them. A fresh lock then
        // covers whatever remains.
        ringBuffer.readUnlock(readLock);
        return ringBuffer.readLock();
      }
    }
    return readLock;
  }
}
