/*
 * Holds one integer quality setting for a pathway finder, zero until it is set.
 */
package uk.ac.ic.doc.automed.reps.pathway;

public class PathwayFinderConfiguration {
  private int _qlty;

  public void setQuality(int qlty) {
    _qlty = qlty;
  }

  public int getQuality() {
    return (_qlty);
  }
}
