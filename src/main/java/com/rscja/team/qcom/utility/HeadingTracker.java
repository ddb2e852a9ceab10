/*
 * Keeps a heading by integrating an angular rate over the wall-clock time between successive
 * update calls, holding the accumulated angle near -180..180 degrees and publishing it as a
 * rounded integer in 0..359. The first update after construction or reset only records the time
 * and rate.
 */
package com.rscja.team.qcom.utility;

public class HeadingTracker{
    public int heading;
    
    public long lastUpdateMillis;
    
    public float prevRate;
    
    public float biasX;
    
    public float biasY;
    
    public float offsetX;
    
    public float offsetY;
    
    public float angle;
    
    public HeadingTracker(){
        heading = 0;
        lastUpdateMillis = 0L;
        prevRate = 0.0F;
        biasX = 0.0F;
        biasY = 0.0F;
        offsetX = 0.0F;
        offsetY = 0.0F;
        angle = 0.0F;
    }
    
    // Integrates the angular rate over the elapsed time (trapezoidal rule) and derives the heading in degrees.
    public void update(float x, float y, float rate){
        // A zero timestamp marks that there is no prior sample, so there is no interval to
        // integrate over yet.
        if (lastUpdateMillis > 0L)
        {
            long interval = System.currentTimeMillis() - lastUpdateMillis;
            float c = (float)interval / 1000.0F;
            float delta = rate * c;
            // This equals the mean of the old and new rates times the interval: rate 10, prevRate
            // 6 and 500 ms give 5 - 1 = 4 degrees.
            delta -= (rate - prevRate) * c / 2.0F;
            angle += delta;
            if (angle > 180.0F)
                angle -= 360.0F;
            else
                if (angle < -180.0F)
                    angle += 360.0F;
            // Negates and rounds the angle: 30 gives 330, while -90.2 gives 450.7, which truncates
            // to 450, and 450 mod 360 is 90.
            heading = ((int)((-angle + 360.0F) + 0.5D)) % 360;
        }
        lastUpdateMillis = System.currentTimeMillis();
        prevRate = rate;
    }
    
    public void reset(){
        lastUpdateMillis = 0L;
        prevRate = 0.0F;
        biasX = 0.0F;
        biasY = 0.0F;
        offsetX = 0.0F;
        offsetY = 0.0F;
        angle = 0.0F;
    }
}
