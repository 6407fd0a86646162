/*
 * Playback state, with start and stop dates as Doubles, whereas Model.state takes longs.
 */
package net.dalvaza.showviewer.dto;

public class StateDTO {
    public Integer countInBars;
    public String next;
    public Double startDate;
    public Integer setIndex;
    public Integer currentBar;
    public String prev;
    public Double stopDate;
    public Boolean isPlaying;
}
