/*
 * Timer task that keeps counter-based timeouts on RalneTro's shared state. Most steps advance or
 * reset a tick counter only while power is on and the link is connected. A tick may start a
 * PlaybackController.PeriodicRunnable, count down the lockout and return delays, clear the status
 * text, end overlong talking and hide a notice. All limits are counted in ticks, so their real
 * duration depends on the timer period.
 */
package unnamed;

import com.ralnetro.RalneTro;

import java.util.TimerTask;

public final class PeriodicCheckTask extends TimerTask {
   private static int tickCounter;
   private static int retryTicks;
   private static int idleTicks;

   @Override
   public final void run() {
      // Example: with an interval of 10, the counter climbs from 0 to 11, and the runnable starts
      // on every 12th tick. While the link is down the counter keeps climbing.
      if(RalneTro.powerOn && RalneTro.connected && tickCounter > RalneTro.periodicTaskInterval) {
         new Thread(new PlaybackController.PeriodicRunnable()).start();
         tickCounter = 0;
      } else {
         ++tickCounter;
      }

      if(RalneTro.powerOn && RalneTro.connected && RalneTro.lockoutTicks > 0) {
         --RalneTro.lockoutTicks;
      }

      // The pending return switches to returnChannel once returnDelayTicks reaches zero. Nothing
      // happens while channel equals 250.
      if(RalneTro.powerOn && RalneTro.connected && RalneTro.returnPending && RalneTro.channel != 250) {
         if(RalneTro.returnDelayTicks <= 0) {
            RalneTro.returnPending = false;
            PlaybackController.changeChannel(RalneTro.returnChannel);
         } else {
            --RalneTro.returnDelayTicks;
         }
      }

      // The counter also rises while disconnected, so the first connected tick after a long gap
      // clears the status right away.
      if(RalneTro.powerOn && RalneTro.connected && RalneTro.statusClearTicks > 5) {
         RalneTro.statusClearTicks = 0;
         if(!RalneTro.receiving) {
            RalneTro.statusText = " ";
         }
      } else {
         ++RalneTro.statusClearTicks;
      }

      // Ends talking once the allowed talk time has run out
      if(RalneTro.powerOn && RalneTro.connected && RalneTro.talkTicks > RalneTro.talkLimit + RalneTro.talkLimitExtra && RalneTro.talking) {
         // Sets the recorder's recording flag and clears talking, then restarts the talk counter
         // and plays the timeout sound.
         RalneTro.recorder.recording = true;
         RalneTro.setTalking(false);
         RalneTro.talking = false;
         RalneTro.talkTicks = 0;
         RalneTro.soundPool.play(RalneTro.talkTimeoutSound, 1.0F, 1.0F, 5, 0, 1.0F);
      } else if(RalneTro.powerOn && RalneTro.connected && RalneTro.talking) {
         ++RalneTro.talkTicks;
      } else {
         RalneTro.talkTicks = 0;
      }

      if(RalneTro.powerOn && RalneTro.connected && RalneTro.receiving || RalneTro.powerOn && RalneTro.listening) {
         ++RalneTro.activityTicks;
      } else {
         RalneTro.activityTicks = 0;
      }

      // A visible, unheld notice is hidden on the second consecutive tick, because the first tick
      // only moves idleTicks from 0 to 1.
      if(RalneTro.noticeVisible && !RalneTro.noticeHeld) {
         if(idleTicks > 0) {
            RalneTro.noticeVisible = false;
         }

         ++idleTicks;
      } else {
         idleTicks = 0;
      }

   }
}
