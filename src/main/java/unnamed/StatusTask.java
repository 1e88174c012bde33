/*
 * Timer task that confirms channel switches, periodically refreshes the controller, starts
 * reconnects, toggles the blink state, passes changed shared values on and steps a channel scan.
 * Its own counters are static fields. All other state it uses is RalneTro's static state, which
 * other threads and the other timer task also change.
 */
package unnamed;

import com.ralnetro.RalneTro;

import java.util.TimerTask;

public final class StatusTask extends TimerTask {
   public static int tickCount;
   public static long lastSeenValue;
   private static int ticksSinceReset;
   private static int timeoutTicks;
   private static AudioFrame lastSample;
   private static int cooldownTicks;

   @Override
   public final void run() {
      // A switch is confirmed no earlier than the third consecutive tick, and only once the
      // channel matches the expected one. Command 0 is then sent, and the refresh countdown
      // restarts.
      if(RalneTro.channelSwitching && RalneTro.powerOn && RalneTro.connected) {
         ++tickCount;
         if(tickCount > 2 && RalneTro.channel == RalneTro.expectedChannel) {
            PlaybackController.sendCommand(0);
            RalneTro.channelSwitching = false;
            tickCount = 0;
            timeoutTicks = 0;
         }
      } else {
         tickCount = 0;
      }

      // PlaybackController.refresh runs after 3001 connected ticks without a confirmed switch.
      if(RalneTro.powerOn && RalneTro.connected) {
         ++timeoutTicks;
         if(timeoutTicks > 3000) {
            PlaybackController.refresh();
            timeoutTicks = 0;
         }
      }

      ++ticksSinceReset;
      // The counter is 1 right after the increment, so this branch runs on every tick. blinkOn
      // flips on each tick while blinkEnabled is set and stays false otherwise.
      if(ticksSinceReset > 0) {
         ticksSinceReset = 0;
         RalneTro.updateTimers();
         RalneTro.tickEventCount = 0;
         RalneTro.blinkOn = RalneTro.blinkEnabled && !RalneTro.blinkOn;
         // reconnecting keeps a second reconnect thread from starting. That thread disconnects,
         // waits one second and connects, and it clears the flag even when an interrupt skips the
         // connect.
         if(!RalneTro.reconnecting && RalneTro.powerOn && RalneTro.autoReconnect && !RalneTro.connected) {
            RalneTro.statusText = "Menyambung..";
            RalneTro.sessionReady = false;
            RalneTro.reconnecting = true;
            new Thread(new Runnable() {
               @Override
               public final void run() {
                  RalneTro.disconnect();

                  try {
                     Thread.sleep(1000L);
                     RalneTro.connect();
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }

                  RalneTro.reconnecting = false;
               }
            }).start();
         }
      }

      if(RalneTro.connected) {
         // Each value is compared with the last one handed on, so applyStateValue and applyFrame
         // run only on a change. The frame check compares references.
         if(lastSeenValue != RalneTro.stateValue) {
            RalneTro.applyStateValue(lastSeenValue = RalneTro.stateValue);
         }

         if(lastSample != RalneTro.currentFrame) {
            RalneTro.applyFrame(lastSample = RalneTro.currentFrame);
         }

         // Channel scan: step to the next channel each tick until the target is reached
         if(!RalneTro.scanStopped) {
            RalneTro.soundPool.play(RalneTro.scanSound, 0.5F, 0.5F, 1, 0, 0.5F);
            ++RalneTro.channel;
            // Wraps around, so after maxChannel the scan continues from minChannel.
            if(RalneTro.channel > RalneTro.maxChannel) {
               RalneTro.channel = RalneTro.minChannel;
            }
            RalneTro.channelView.showChannel(RalneTro.channel);

            // A target of 0 or less never stops the scan here.
            if(RalneTro.scanTargetChannel > 0 && RalneTro.channel == RalneTro.scanTargetChannel) {
               RalneTro.scanStopped = true;
               RalneTro.onScanStopped(0);
               RalneTro.scanIndicator = false;
            }
         }
      }

      // The cooldown clears on the 101st tick after it starts.
      if(RalneTro.cooldownActive) {
         ++cooldownTicks;
         if(cooldownTicks > 100) {
            cooldownTicks = 0;
            RalneTro.cooldownActive = false;
         }
      }
   }
}
