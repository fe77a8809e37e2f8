/*
 * Animates a path being drawn bit by bit over 500ms with linear timing. The constructor splits the
 * path into its contours and records the running total of their lengths. Each frame turns the
 * 0-to-1 value into a length along all contours, adds every finished contour to the revealed path,
 * adds the partial piece of the current contour, and passes the progress to the listeners.
 * Starting the animation resets the contour index, the progress and the revealed path.
 */
package com.elverix.gluon.feature.deity.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public final class PathRevealAnimator extends AnimatorListenerAdapter
    implements ValueAnimator.AnimatorUpdateListener {
  ValueAnimator animator;
  List<PathUpdateListener> listeners = new ArrayList<>();
  PathMeasure measure;
  float totalLength = 0f;
  List<Path> segments = new ArrayList<>();
  /**
   * Running totals of contour length: contours of 100 and 50 give 100 and 150.
   */
  ArrayList<Float> segmentEnds = new ArrayList<>();

  private Path revealedPath = new Path();
  private Path segmentPath = new Path();

  private float progress = 0f;
  private Path path;
  private int segmentIndex = 0;

  public PathRevealAnimator(Path path) {
    this.path = path;
    this.measure = new PathMeasure(this.path, false);

    this.buildSegments();

    this.animator = ValueAnimator.ofFloat(0.0f, 1.0f);
    this.animator.setDuration(500);
    this.animator.setInterpolator(new LinearInterpolator());
    this.animator.addUpdateListener(this);
    this.animator.addListener(this);
  }

  private void buildSegments() {
    // break up the path into segments
    PathMeasure measure = new PathMeasure(path, false);
    // The do-while ensures a path with a single contour still yields one segment.
    do {
      Path p = new Path();
      measure.getSegment(0, measure.getLength(), p, true);
      this.totalLength += measure.getLength();
      this.segments.add(p);
      segmentEnds.add((float) this.totalLength);
    } while (measure.nextContour());
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    progress = (float) animation.getAnimatedValue();
    // With contour ends of 100 and 150 and progress 0.8, newLength is 120. The loop passes the
    // first contour, segmentIndex becomes 1, and the partial piece is 120 - 100 = 20.
    float newLength = progress * totalLength;

    // Every contour whose end has been passed is completed in this frame.
    while (segmentIndex < segmentEnds.size() && newLength > segmentEnds.get(segmentIndex)) {
      // Moves the shared measure on in step with segmentIndex, so the getSegment call below reads
      // the current contour.
      measure.nextContour();

      Path segment = segments.get(segmentIndex);
      revealedPath.addPath(segment);
      segmentIndex++;
    }

    segmentPath.reset();
    float segmentLength = newLength;
    if (segmentIndex > 0) {
      segmentLength -= segmentEnds.get(segmentIndex - 1);
    }

    measure.getSegment(0, segmentLength, segmentPath, true);
    segmentPath.rLineTo(0, 0); // avoid only MoveTo situations
    revealedPath.addPath(segmentPath);

    for (PathUpdateListener listener : this.listeners) {
      segments.get(segmentIndex);
      listener.onPathUpdate(this, progress);
    }
  }

  @Override
  public void onAnimationStart(Animator animation, boolean isReverse) {
    segmentIndex = 0;
    progress = 0f;
    revealedPath.reset();
    // Rewinds measure to the first contour so it matches segmentIndex 0.
    measure.setPath(path, false);
  }

  @Override
  public void onAnimationEnd(Animator animation, boolean isReverse) {}

  public interface PathUpdateListener {
    void onPathUpdate(PathRevealAnimator animator, float progress);
  }
}
