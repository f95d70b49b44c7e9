/*
 * Estimates in seconds how long a liquid-handling operation takes by adding up a cost for each
 * event in its event list. Aspirate and dispense events add their delay, with negative values
 * counted as zero, plus a Z move and a volume term. When moveFromPreviousEvent is set, they also
 * add a travel constant. Flush, wash and prime events add fixed or volume-based amounts, any other
 * event type adds nothing, and a null event list yields 0.
 */
package com.api.icsconnector.utils;

import com.api.applications.boxer.data.LiquidHandlingAspirateEvent;
import com.api.applications.boxer.data.LiquidHandlingDispenseEvent;
import com.api.applications.boxer.data.LiquidHandlingEvent;
import com.api.applications.boxer.data.LiquidHandlingFlushEvent;
import com.api.applications.boxer.data.LiquidHandlingOperation;
import com.api.applications.boxer.data.LiquidHandlingPrimeEvent;
import com.api.applications.boxer.data.LiquidHandlingWashEvent;

import java.util.Vector;

public class TimePointEstimator
{

  /**
   * These timings are in seconds, and because they are public and non-final, changing one affects
   * every later estimate.
   */
  public static double LIQUID_HANDLING_ASPIRATE_Z_MOVE = 1.2;
  public static double LIQUID_HANDLING_ASPIRATE_BUBBLE = 2.3;
  public static double LIQUID_HANDLING_ASPIRATE_MOVE_FROM_DISPENSE_POSITION = 2.1;

  public static double LIQUID_HANDLING_DISPENSE_Z_MOVE = 1.2;
  public static double LIQUID_HANDLING_DISPENSE_MOVE_FROM_ASPIRATE_POSITION = 2.1;

  public static double LIQUID_HANDLING_FLUSH = 35;
  public static double LIQUID_HANDLING_MOVE_FLUSH = 2.5;
  
  public static double LIQUID_HANDLING_MOVE_PRIME = 50;

  private TimePointEstimator()
  {
    super();
  }


  public static double getLiquidHandlingTime(LiquidHandlingOperation liquidHandlingOperation, boolean moveFromPreviousEvent)
  {
    double timeInSeconds = 0;
    Vector eventList = liquidHandlingOperation.getEventList();
    if (eventList != null)
    {
      LiquidHandlingEvent liquidHandlingEvent = null;
      for (int i = 0; i < eventList.size(); i++)
      {
        liquidHandlingEvent = (LiquidHandlingEvent)eventList.elementAt(i);
        if (liquidHandlingEvent instanceof LiquidHandlingAspirateEvent)
        {
          LiquidHandlingAspirateEvent aspirateEvent = (LiquidHandlingAspirateEvent)liquidHandlingEvent;
          int delay = aspirateEvent.getDelay_sec();
          // A negative delay adds nothing rather than shortening the estimate.
          if (delay < 0)
          {
            delay = 0;
          }
          if (moveFromPreviousEvent)
          {
            // With the move, 100 µl and no delay gives 2.1 + 2.3 + 0 + 1.2 + 100/50.0 = 7.6 s. The
            // bubble term is added only on this branch.
            timeInSeconds += LIQUID_HANDLING_ASPIRATE_MOVE_FROM_DISPENSE_POSITION + LIQUID_HANDLING_ASPIRATE_BUBBLE + delay + LIQUID_HANDLING_ASPIRATE_Z_MOVE + aspirateEvent.getVolume_ul() / 50.0;
          }
          else
          {
            // Without the move, the travel and bubble terms are left out, so 100 µl and no delay
            // gives 1.2 + 2 = 3.2 s.
            timeInSeconds += delay + LIQUID_HANDLING_ASPIRATE_Z_MOVE + aspirateEvent.getVolume_ul() / 50;
          }
        }
        else if (liquidHandlingEvent instanceof LiquidHandlingDispenseEvent)
        {
          LiquidHandlingDispenseEvent dispenseEvent = (LiquidHandlingDispenseEvent)liquidHandlingEvent;
          int delay = dispenseEvent.getDelay_sec();
          if (delay < 0)
          {
            delay = 0;
          }
          if (moveFromPreviousEvent)
          {
            // The volume is cast to double so the flow-rate division keeps fractions. For example,
            // 100 µl at a rate of 50 with no delay gives 2.1 + 1.2 + 2.0 = 5.3 s.
            timeInSeconds += LIQUID_HANDLING_DISPENSE_MOVE_FROM_ASPIRATE_POSITION + delay + LIQUID_HANDLING_DISPENSE_Z_MOVE + (double)dispenseEvent.getVolume_ul() / dispenseEvent.getFlowRate();
          }
          else
          {
            timeInSeconds += delay + LIQUID_HANDLING_DISPENSE_Z_MOVE + (double)dispenseEvent.getVolume_ul() / dispenseEvent.getFlowRate();
          }
        }
        else if (liquidHandlingEvent instanceof LiquidHandlingFlushEvent)
        {
          timeInSeconds += LIQUID_HANDLING_FLUSH;
        }
        else if (liquidHandlingEvent instanceof LiquidHandlingWashEvent)
        {
          LiquidHandlingWashEvent washEvent = (LiquidHandlingWashEvent)liquidHandlingEvent;
          if (moveFromPreviousEvent)
          {
            // With the move, a wash adds only the 2.5 s move plus volume/130.0, so 260 µl gives
            // 4.5 s. Without it, the 35 s flush is added too, giving 39.5 s.
            timeInSeconds += LIQUID_HANDLING_MOVE_FLUSH + washEvent.getVolume_ul() / 130.0;
          }
          else
          {
            timeInSeconds += LIQUID_HANDLING_MOVE_FLUSH + LIQUID_HANDLING_FLUSH + washEvent.getVolume_ul() / 130.0;
          }
        }
        else if (liquidHandlingEvent instanceof LiquidHandlingPrimeEvent)
        {
          // A prime always adds 52.5 s, whatever the flag.
          timeInSeconds += (LIQUID_HANDLING_MOVE_FLUSH + LIQUID_HANDLING_MOVE_PRIME);
        }
        
        
        
      }
    }
    
    
    return timeInSeconds;
  }
  

 }
