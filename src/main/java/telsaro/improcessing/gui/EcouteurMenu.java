package telsaro.improcessing.gui;

import telsaro.improcessing.ARGBImage;
import telsaro.improcessing.ImageAccessException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JOptionPane;

/**
Listens to the <code>MainFrame</code> menu located in the main panel.<br>
Activates the inner class <code>AdjustmentByTranslationThread</code>
that calls the stack module doing the real
image translation work.<br>
Produces the composite image in <code>MeanThread</code>.
 */

public class EcouteurMenu implements ActionListener  {

    private MainFrame la_session;

    public EcouteurMenu(MainFrame s) {
        la_session = s;
    }

    public void actionPerformed(ActionEvent evt) {

        Object obj = evt.getSource();

        if (obj == la_session.jMenuCadre) {

            try  {

                int i = la_session.jListImage.getSelectedIndex();
                if(i>=0)  {

                    // Launch a modal dialog to select a box on the image
                    BoxSelectorDialog box_gsel = new BoxSelectorDialog();
                    // Throws ImageAccessException when the stack cannot supply the image, which is
                    // reported in the dialog below.
                    box_gsel.setImage(la_session.stack.getImVector().get(i));

                    // Blocks here until the modal box dialog is closed.
                    box_gsel.show();

                    // Cancel, or Ok without a box, leaves the dialog's box empty: the previous
                    // reference image and box are then kept.
                    if(box_gsel.x1()>box_gsel.x0() && box_gsel.y1()>box_gsel.y0())  {
                    la_session.stack.setImRef(la_session.stack.getImVector().get(i));
                    la_session.stack.setBox(box_gsel.x0(), box_gsel.y0(), box_gsel.x1(), box_gsel.y1());
                    }

                }

            } catch(ImageAccessException e)  {

                JOptionPane.showMessageDialog(la_session, e,
                        e.toString(), JOptionPane.ERROR_MESSAGE);
            }


        } else if(obj == la_session.jMenuAjustOptions)  {
            // launch stack editor
            StackingEditor sed = new StackingEditor(la_session.stack);
            sed.show();

        } else if(obj == la_session.jMenuAjustTransl)  {

            // Runs on a separate thread so the menu event handler returns and the window stays
            // responsive during the translation.
            AdjustmentByTranslationThread th = new AdjustmentByTranslationThread(this);
            th.start();

        } else if(obj == la_session.jMenuCompoMoy)  {

            MeanThread th = new MeanThread(this);
            th.start();
        }

    }

    // Translation of all buffered images of the stack
   
    static class AdjustmentByTranslationThread extends Thread {

        private final EcouteurMenu menu;

        AdjustmentByTranslationThread(EcouteurMenu menu) {
            this.menu = menu;
        }

        public void run() {

            try  {

                menu.la_session.stack.adjustmentByTranslation();
            } catch(ImageAccessException e)  {

                JOptionPane.showMessageDialog(menu.la_session, e,
                        e.toString(), JOptionPane.ERROR_MESSAGE);
            }

        }
    } // AdjustmentByTranslationThread

    // composite image

    static class MeanThread extends Thread {
        private final EcouteurMenu menu;

        MeanThread(EcouteurMenu menu) {
            this.menu = menu;
        }

        public void run() {

            try  {

                // The progress bar is switched on before averaging; nothing in this method
                // switches it off again.
                menu.la_session.stack.setProgressBar(true, menu.la_session);
                ARGBImage im_compo = menu.la_session.stack.mean();

                // launch image window
                ImageFrame imf = new ImageFrame();

                // TYPE_INT_RGB drops the alpha channel of the ARGB values copied in below.
                BufferedImage resu = new BufferedImage(im_compo.getWidth(), im_compo.getHeight(), BufferedImage.TYPE_INT_RGB);
                // The scan width equals the image width, so the ARGB array is read row by row with
                // no padding.
                resu.setRGB(0,0,im_compo.getWidth(), im_compo.getHeight(), im_compo.getARGB(), 0, im_compo.getWidth());

                imf.setVisible(true);
                imf.setImage(resu);
                imf.show();

            } catch(ImageAccessException e)  {

                JOptionPane.showMessageDialog(menu.la_session, e,
                        e.toString(), JOptionPane.ERROR_MESSAGE);
            }

        }
    } // MeanThread

} // EcouteurMenu
