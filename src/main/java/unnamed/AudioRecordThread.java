/*
 * Captures microphone audio in a worker thread and feeds it to a PacketWriter's buffer, reporting
 * a level through RalneTro.showVolume after each read. init must run before start, because it
 * creates the shared static recorder and the read buffer that run depends on. While recording is
 * true, run stops the recorder and waits; when recording turns false, capture resumes. Setting
 * finished ends the loop, after which the recorder is stopped, released and cleared.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ralnetro.RalneTro;

public final class AudioRecordThread extends Thread {
   /**
    * Volatile so that a change made from another thread is seen by the run loop: true pauses
    * capture and false resumes it.
    */
   public volatile boolean recording = true;
   public boolean error = false;
   public boolean started = false;
   public volatile boolean finished = false;
   /**
    * Destination for captured audio. run sets its draining flag when capture pauses and appends
    * every chunk it reads to its buffer.
    */
   private final PacketWriter sink;
   private byte[] buffer;
   private byte[] spareBuffer;
   private byte[] spareBuffer2;
   private static int sampleRate;
   private int bufferSize;
   private static AudioRecord recorder;
   private long volume = 0L;
   private int retries = 0;
   private boolean active = true;
   private boolean paused = false;
   private int audioSource = MediaRecorder.AudioSource.DEFAULT;
   private static int quietLimit = 5;
   private static int loudLimit = 15;

   public AudioRecordThread(PacketWriter sink) {
      this.sink = sink;
   }

   // Sums the magnitude of every tenth 16-bit little-endian sample and scales it to a level
   private void computeVolume(byte[] data, int length) {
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
   }

   /**
    * The buffer is sized from the minimum for 11025 Hz mono 16-bit, while the recorder opens at
    * RalneTro.sampleRate. Failures from startRecording are ignored.
    */
   public final void init() {
      this.error = false;
      int minBufferSize = AudioRecord.getMinBufferSize(11025, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
      sampleRate = RalneTro.sampleRate;
      if(minBufferSize <= 0) {
         minBufferSize = 4096;
      }

      if(minBufferSize < 4096) {
         minBufferSize = 4096;
      }

      // Round the buffer size up to a multiple of 4096 bytes
      int remainder = minBufferSize % 4096;
      // For example, a minimum of 5000 leaves a remainder of 904 and becomes 4096 - 904 + 5000 =
      // 8192.
      if(remainder > 0) {
         this.bufferSize = 4096 - remainder + minBufferSize;
      } else {
         this.bufferSize = minBufferSize;
      }

      try {
         recorder = new AudioRecord(this.audioSource, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
      } catch (IllegalArgumentException e) {
         this.error = true;
      }

      if(this.bufferSize > 0) {
         this.buffer = new byte[this.bufferSize];
      }

      // These fields hold references to RalneTro's arrays, not copies.
      this.spareBuffer = RalneTro.spareBuffer;
      this.spareBuffer2 = RalneTro.spareBuffer2;

      try {
         recorder.startRecording();
      } catch (Exception e) {
      }

   }

   @Override
   public final void run() {
      int readResult = 0;

      while(!this.finished) {
         // When recording turns true, the recorder stops once, the sink is told to drain and the
         // level shows 0. The thread then polls every 25 ms until recording turns false or
         // finished is set. The paused flag keeps this block from running again during the same
         // pause.
         if(this.recording && !this.paused) {
            try {
               recorder.stop();
            } catch (Exception e) {
            }

            this.sink.draining = true;
            RalneTro.showVolume(0L);
            this.paused = true;

            while(this.recording && !this.finished) {
               try {
                  Thread.sleep(25L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            }
         }

         // Resumes after a pause. A failed restart sets error, but the loop still goes on to read.
         if(!this.recording && this.paused) {
            try {
               recorder.startRecording();
            } catch (Exception e) {
               this.error = true;
            }

            this.paused = false;
         }

         try {
            // A read that throws counts as an invalid operation.
            readResult = recorder.read(this.buffer, 0, this.buffer.length);
         } catch (Exception e) {
            readResult = AudioRecord.ERROR_INVALID_OPERATION;
         }

         // ERROR_INVALID_OPERATION and ERROR_BAD_VALUE end the thread.
         if(readResult != AudioRecord.ERROR_INVALID_OPERATION && readResult != AudioRecord.ERROR_BAD_VALUE) {
            // A read that returns zero bytes backs off for 25 ms before the next attempt.
            if(readResult <= 0) {
               try {
                  Thread.sleep(25L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            } else {
               byte[] data = this.buffer;
               // The level and the sink both use only the bytes read.
               int length = readResult;
               this.computeVolume(data, length);
               RalneTro.showVolume(this.volume);
               // Retries every 25 ms until the sink's buffer accepts the chunk, so a full sink
               // stalls capture at this point.
               while(!this.sink.buffer.append(data, length)) {
                  try {
                     Thread.sleep(25L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
               }

               // When the player is silent and the link is connected, powered, not scanning and
               // not switching channels, the level is recomputed with no wait. Otherwise the level
               // may be reset to 0 and the loop sleeps 25 ms before reading again.
               if(RalneTro.player != null && RalneTro.player.volume == 0L && RalneTro.connected && RalneTro.powerOn && RalneTro.scanStopped && !RalneTro.channelSwitching) {
                  this.computeVolume(data, length);
               } else {
                  if(RalneTro.player != null && RalneTro.player.volume <= 0L && RalneTro.scanStopped && !RalneTro.channelSwitching) {
                     RalneTro.showVolume(0L);
                  }

                  try {
                     Thread.sleep(25L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
               }
            }
         } else {
            this.finished = true;
         }
      }

      // Stop and release errors are ignored, and the static reference is cleared, so another
      // instance needs init before its run can read.
      try {
         recorder.stop();
      } catch (Exception e) {
      }

      try {
         recorder.release();
      } catch (NullPointerException e) {
      }

      recorder = null;
   }
}
