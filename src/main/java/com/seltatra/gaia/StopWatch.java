/*
 * Measures wall-clock time in labelled laps using System.currentTimeMillis. start marks the
 * beginning of a lap and, on its first call only, the beginning of the whole run. stop or
 * stopAndRestart turns the span since the last start into a Lap, and getTotalTime measures from
 * that first start. A stop without a running start yields a Lap marked not started with elapsed -1
 * instead of throwing.
 */
package com.seltatra.gaia;

/**
 * A utility class to measure elapsed time.
 */
public class StopWatch {
    private long startTime = 0;
    private long firstStartTime = -1;
    private boolean running = false;
    private String name;

    public StopWatch(String name){
        this.name = name;
    }
    public void start() {
        this.startTime = System.currentTimeMillis();
        if (firstStartTime == -1){
            this.firstStartTime = this.startTime;
        }
        this.running = true;
    }

    public Lap stop(String lapName) {
        if (this.running == false) {
            return new Lap("!!NOTSTARTED!!" + this.name + " -" + lapName + " ", -1);
        }
        return recordLap( lapName, System.currentTimeMillis());
    }

    private Lap recordLap( String lapName, long endTime) {
        Lap result = new Lap(this.name + " -" + lapName + " ", endTime - startTime);
        // Clearing running means a second stop without a new start gets the not-started lap.
        this.running = false;
        return result;
    }

    public Lap stopAndRestart(String lapName) {
        if (this.running == false) {
            return new Lap("!!NOTSTARTED!!" + this.name + " -" + lapName + " ", -1);
        }
        long endTime = System.currentTimeMillis();
        Lap result = recordLap(lapName, endTime);
        // Reads the clock again, so the few milliseconds between endTime and this restart fall in
        // neither lap.
        this.start();
        return result;
    }

    public Lap getTotalTime() {
        long endTime = System.currentTimeMillis();
        // Counts from the first start across all stops and restarts, whether or not a lap is
        // running.
        return new Lap(this.name + " ", (endTime - firstStartTime));
    }

    public static class Lap {
        public long getElapsed() {
            return elapsed;
        }

        public String getLabel() {
            return label;
        }

        public Lap(String label, long elapsed) {
            this.label = label;
            this.elapsed = elapsed;
        }

        public String describe() {
            return label + " using:" + elapsed + "ms";
        }

        private String label;
        private long elapsed;
    }
}
