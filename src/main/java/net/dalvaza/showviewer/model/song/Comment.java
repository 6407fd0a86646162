/*
 * Pairs a text note with a bar number. Ordering compares the bar alone, so notes on the same bar
 * keep their relative order in a stable sort.
 */
package net.dalvaza.showviewer.model.song;

public class Comment implements Comparable<Comment> {
  private final int bar;
  private final String text;

  public Comment(int bar, String text) {
    this.bar = bar;
    this.text = text;
  }

  public int getBar() {
    return bar;
  }

  public String getText() {
    return text;
  }

  @Override
  public String toString() {
    return "Comment{" +
        "bar=" + bar +
        ", text='" + text + '\'' +
        '}';
  }

  @Override
  public int compareTo(Comment other) {
    return Integer.compare(bar, other.bar);
  }
}
