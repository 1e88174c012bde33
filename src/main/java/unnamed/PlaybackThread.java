/*
 * Plays received 16-bit mono PCM through a streaming AudioTrack on the music stream. Producers
 * call pushToBuffer, which waits until the thread's Buffer accepts the data. run drains that
 * buffer into the track in chunks of at least the track's minimum size, pauses the track while too
 * little is queued, and reports a level through RalneTro.showVolume. stopRequested ends the loop
 * and releases the track. The buffer is created only in run, so pushToBuffer must not be called
 * before the thread has started.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.Virtualizer;

import com.ralnetro.RalneTro;

import java.util.HashMap;
import java.util.Map;

public final class PlaybackThread extends Thread {
   private Buffer buffer;
   private int sampleRate;
   private static AudioTrack track;
   public volatile boolean stopRequested;
   public long volume;
   /**
    * Static, so it reflects the most recent instance: the constructor clears it, and run sets it
    * when the track cannot start or resume.
    */
   private static boolean failed;
   public static Virtualizer virtualizer;
   private static final Map registry = new HashMap();

   public PlaybackThread() {
      this.stopRequested = false;
      this.volume = 0L;
      this.sampleRate = RalneTro.sampleRate;
      failed = false;
   }

   public static boolean hasFailed() {
      return failed;
   }

   // Sums the magnitude of every tenth 16-bit little-endian sample and scales it to a level
   private void updateVolume(byte[] data, int length) {
      this.volume = 0L;

      for(int offset = 0; offset < length - 18; offset += 20) {
         short sample;
         if(data[offset] < 0) {
            sample = (short)((data[offset + 1] + 1 << 8) + data[offset]);
         } else {
            sample = (short)((data[offset + 1] << 8) + data[offset]);
         }

         this.volume += Math.abs(sample);
      }

      this.volume = this.volume * 10L / (length * 5);
      RalneTro.showVolume(this.volume);
   }

   /**
    * Retries every 10 ms until append succeeds, blocking the caller while the buffer is full.
    */
   public final void pushToBuffer(byte[] data, int length) {
      while(!this.buffer.append(data, length)) {
         try {
            Thread.sleep(10L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Drops all queued audio by setting size to zero. The null check covers the time before run has
    * created the buffer.
    */
   public final void resetBuffer() {
      if(this.buffer != null) {
         this.buffer.size = 0;
      }

   }

   @Override
   public final void run() {
      int requestedSize = AudioTrack.getMinBufferSize(this.sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
      // A non-positive minimum falls back to 4096, and any value below 4096 is raised to 4096.
      int minBufferSize = requestedSize <= 0?4096:requestedSize;
      if(minBufferSize < 4096) {
         minBufferSize = 4096;
      }

      track = new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
      this.buffer = new Buffer();

      try {
         track.play();
      } catch (IllegalStateException e) {
         // The retry releases the track and recreates it with a 2048-byte floor. A second failure
         // releases that one too, sets failed and ends the thread without playing.
         int retrySize = AudioTrack.getMinBufferSize(this.sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
         minBufferSize = retrySize <= 0?4096:retrySize;
         if(minBufferSize < 2048) {
            minBufferSize = 2048;
         }

         track.release();
         track = new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);

         try {
            track.play();
         } catch (IllegalStateException retryError) {
            retryError.printStackTrace();
            track.release();
            failed = true;
            return;
         }
      }

      // minBufferSize is both the track's buffer size and the amount that must be queued before a
      // write.
      while(!this.stopRequested) {
         boolean paused = false;

         // Pause the track while too little audio is buffered
         while(this.buffer.size < minBufferSize && !this.stopRequested) {
            try {
               try {
                  Thread.sleep(25L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }

               // The track is paused at most once per wait, and the level is shown as 0. The
               // re-check avoids pausing when data arrived during the sleep.
               if(!paused && this.buffer.size < minBufferSize) {
                  track.pause();
                  paused = true;
                  this.volume = 0L;
                  RalneTro.showVolume(this.volume);

                  try {
                     Thread.sleep(25L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         // Playback resumes only if this wait paused the track.
         if(paused) {
            try {
               track.play();
            } catch (NullPointerException e) {
               e.printStackTrace();
               failed = true;
               return;
            }
         }

         int size = this.buffer.size;
         // An odd size drops the last byte so that only whole 16-bit samples are written; for
         // example, 4097 queued bytes write 4096 and leave 1.
         if(size % 2 > 0) {
            --size;
         }

         byte[] data = this.buffer.copyFirst(size);
         // This check fails when stopRequested ended the wait early, and then nothing is written.
         // Only the bytes the track accepts are discarded, so a short or failed write leaves the
         // rest queued for the next pass.
         if(size >= minBufferSize) {
            this.updateVolume(data, size);
            RalneTro.showVolume(this.volume);

            try {
               int written = track.write(data, 0, data.length);
               if(written > 0) {
                  this.buffer.discard(written);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

      // Runs once the stop is requested. The static track is cleared and the level is reset to 0.
      try {
         track.stop();
         track.release();
      } catch (Exception e) {
         e.printStackTrace();
      }

      track = null;
      this.volume = 0L;
      RalneTro.showVolume(this.volume);
   }
}
