/*
 * Paces a loop to a target frame rate by sleeping inside delay, which the caller invokes once per
 * frame.
 */
package com.renvozo.mtmvcore.application;

import com.renvozo.mtlab.hmacsha.TimeUtils;

public class FPSLimiter {
	private boolean        reset        = true;
	private float          animationInterval;
	private long           previousTime = 0;
	private long           currentTime = 0;
	private long           deltaTime = 0;

	public FPSLimiter(float fps){
		this.setFPS(fps);
	}

	/**
	 * The first call after reset only records the time. Each later call adds the elapsed
	 * nanoseconds to deltaTime, sleeps whole milliseconds minus one, and spins until one interval
	 * has passed, then carries the overshoot into the next frame. At 30 fps (33333333 ns) with 10
	 * ms already elapsed, the remaining 23 ms leads to a 22 ms sleep.
	 */
	public void delay(){
		if(reset){
			previousTime = System.nanoTime();
			reset        = false;
		}else{
			currentTime  = System.nanoTime();
			deltaTime   += currentTime - previousTime;
			while(deltaTime < animationInterval){
				previousTime = currentTime;
				long sleepTime = (long) (animationInterval - deltaTime);
				if(sleepTime/1000000 > 1){
					try {
						Thread.sleep(sleepTime/1000000 - 1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				currentTime  = System.nanoTime();
				deltaTime   += currentTime - previousTime;
				previousTime = currentTime;
			}
			previousTime = currentTime;
			deltaTime    = (long) (deltaTime - animationInterval);
		}
	}

	public void reset(){
		deltaTime    = 0;
		reset        = true;
	}

	public void setFPS(float fps){
		this.animationInterval = 1000000000f / fps;
	}
}
