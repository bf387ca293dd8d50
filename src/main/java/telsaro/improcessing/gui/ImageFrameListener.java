/*
 * Handles the three File menu items of an ImageFrame. Close hides the window; Load and Save each
 * open a single-file chooser in the working directory and, only when the user approves, either
 * read a file into the frame through setImage or write the frame's current image with BMPImage.
 * Errors from either are reported in a modal error dialog titled for loading or saving, and the
 * frame stays open.
 */
package telsaro.improcessing.gui;

import telsaro.improcessing.BMPImage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.sourceforge.jiu.ops.MissingParameterException;
import net.sourceforge.jiu.ops.OperationFailedException;

/**

Listens to the <code>ImageFrame</code> menu.
Calls the <code>BMPImage</code> to load and save picture files.
 */

public class ImageFrameListener implements ActionListener  {

    private ImageFrame la_session;

    public ImageFrameListener(ImageFrame s) {
        la_session = s;

    }

    public void actionPerformed(ActionEvent evt) {

        Object obj = evt.getSource();

        if (obj == la_session.jMenuFileExit) {

            // Hides the frame without disposing of it, so it can be shown again with its image.
            la_session.setVisible(false);

        } else if(obj == la_session.jMenuFileLoad) {


            try  {

                // open dialog to load a single image
                JFileChooser fchooser = new JFileChooser();
                fchooser.setCurrentDirectory(new File("."));
                fchooser.setMultiSelectionEnabled(false);

                // Cancelling or closing the chooser returns a value other than APPROVE_OPTION, so
                // nothing is loaded.
                if(fchooser.showOpenDialog(la_session) == JFileChooser.APPROVE_OPTION)  {

                    String name = fchooser.getSelectedFile().getAbsolutePath();
                    BufferedImage im = BMPImage.loadBufferedARGBImage(name);
                    // setImage copies the loaded image and resizes the window to it.
                    la_session.setImage(im);

                }
            } catch(FileNotFoundException e)  {

                // The three exception types each get the same kind of message dialog; runtime
                // exceptions are not caught here.
                JOptionPane.showMessageDialog(la_session, e,
                                   "Error loading image", JOptionPane.ERROR_MESSAGE);
            }
            catch(MissingParameterException mpe)  {

                JOptionPane.showMessageDialog(la_session, mpe,
                                   "Error loading image", JOptionPane.ERROR_MESSAGE);
            }
            catch (OperationFailedException ofe)  {

                JOptionPane.showMessageDialog(la_session, ofe,
                                   "Error loading image", JOptionPane.ERROR_MESSAGE);
            }


        } else if(obj == la_session.jMenuFileSave) {

            try  {

                JFileChooser fchooser = new JFileChooser();
                fchooser.setCurrentDirectory(new File("."));
                fchooser.setMultiSelectionEnabled(false);

                if(fchooser.showSaveDialog(la_session) == JFileChooser.APPROVE_OPTION)  {
                    String name = fchooser.getSelectedFile().getAbsolutePath();
                    // Writes the frame's copy of the image, the one last passed to setImage.
                    BMPImage.save( la_session.getImage(), name);
                }

            } catch(FileNotFoundException e)  {

                JOptionPane.showMessageDialog(la_session, e,
                                    "Error saving image", JOptionPane.ERROR_MESSAGE);
            } catch (MissingParameterException mpe)  {

                JOptionPane.showMessageDialog(la_session, mpe,
                                    "Error saving image", JOptionPane.ERROR_MESSAGE);
            } catch (OperationFailedException ofe)  {

                JOptionPane.showMessageDialog(la_session, ofe,
                                    "Error saving image", JOptionPane.ERROR_MESSAGE);
            }
        } // end if
    }
}
