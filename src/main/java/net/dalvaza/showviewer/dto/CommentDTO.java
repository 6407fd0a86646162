/*
 * Text tied to a bar, where bar is a primitive int that defaults to 0.
 */
package net.dalvaza.showviewer.dto;

public class CommentDTO {
    public int bar;
    public String text;
}
