/*
 * Handles the progress window's Stop button: it sets the frame's stop flag so the stacking loop
 * breaks, then disposes the window.
 */
package telsaro.improcessing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StopButtonListener implements ActionListener {
  private final Stacking.ProgressBarFrame frame;

  StopButtonListener(Stacking.ProgressBarFrame frame) {
    this.frame = frame;
  }

  public void actionPerformed(ActionEvent e) {
    frame.stop = true;
    frame.dispose();
  }
}
