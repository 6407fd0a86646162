package net.dalvaza.showviewer.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeDeltaTest {

    @Test
    public void onlyTheFastestFifthOfRoundTripsCounts() {
        TimeDelta delta = new TimeDelta();
        delta.put(100, 0.010);
        // A slower trip than the fastest of fewer than ten is passed over.
        delta.put(900, 0.050);
        assertEquals(100, delta.getDelta());
        delta.put(300, 0.005);
        assertEquals(200, delta.getDelta());
        // With ten trips, the second fastest still counts.
        for (int i = 0; i < 6; i++) delta.put(5000, 1.0);
        delta.put(500, 0.010);
        assertEquals(300, delta.getDelta());
    }

    @Test
    public void deltaIsTheMeanOfTheLastThirtyAccepted() {
        TimeDelta delta = new TimeDelta();
        for (int i = 0; i < 30; i++) delta.put(1000, 0.001);
        for (int i = 0; i < 15; i++) delta.put(-1000, 0.001);
        assertEquals(0, delta.getDelta());
        for (int i = 0; i < 15; i++) delta.put(-1000, 0.001);
        assertEquals(-1000, delta.getDelta());
    }
}
