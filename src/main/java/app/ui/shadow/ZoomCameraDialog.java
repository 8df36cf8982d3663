/*
 * Builds a modal camera-zoom settings dialog. The constructor fills a ZoomPanel's controls from a
 * new CameraSettings, turning stored radians and fractions into degrees and percentages for
 * display. When OK is pressed, each field is read back and converted to stored units, and
 * everything is passed to saveCameraSettings in one call. The result is then applied through
 * AppContext and the dialog is closed. OK, Cancel and the title-bar close all end in closeDialog,
 * which disposes the window and notifies AppManager.
 */
package app.ui.shadow;

import app.demo.session.AppContext;
import app.demo.session.AppManager;
import app.dialog.ErrorDialog;
import app.locale.Localizer;
import app.menu.MainWindow;
import app.settings.CameraSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public final class ZoomCameraDialog extends JDialog implements ActionListener, WindowListener
{
    /**
     * Localized strings used both for labels and for the error messages the read methods build.
     */
    ResourceBundle bundle;
    private JButton cancelButton;
    private Component parentComponent;
    private JButton okButton;
    /**
     * Created in the constructor to fill the controls, and then reused by OK to save them.
     */
    private CameraSettings settings;
    private AppContext context;
    private ZoomPanel zoomPanel;

    public ZoomCameraDialog(Frame frame, AppContext context)
    {
        super(frame);
        parentComponent = frame;
        this.context = context;
        bundle = Localizer.getInstance().getBundle();
        setTitle(bundle.getString("zoomCameraConfiguration"));
        // Being modal, the dialog blocks whoever calls setVisible(true) until closeDialog disposes
        // it.
        setModal(true);
        // The dialog listens to itself so that windowClosing can send a title-bar close through
        // the Cancel path.
        addWindowListener(this);
        getContentPane().setLayout(new BorderLayout(10, 10));
        zoomPanel = new ZoomPanel(this);
        add(zoomPanel, BorderLayout.CENTER);
        okButton = new JButton(bundle.getString("buttonOK"));
        okButton.setPreferredSize(new Dimension(140, 23));
        okButton.addActionListener(this);
        cancelButton = new JButton(bundle.getString("buttonCancel"));
        cancelButton.setPreferredSize(new Dimension(140, 23));
        cancelButton.addActionListener(this);
        JPanel buttonPanel = new JPanel();
        ((FlowLayout) buttonPanel.getLayout()).setAlignment(FlowLayout.RIGHT);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        add(buttonPanel, BorderLayout.SOUTH);
        String iconPath = "/icon.jpg";
        URL url = MainWindow.class.getResource(iconPath);
        if (url != null)
        {
            try
            {
                ImageIO.read(url);
            }
            catch (Exception exception) { }
        }
        else
        {
            System.out.println("Couldn't find file: " + iconPath);
        }
        // Pressing Enter anywhere in the dialog triggers OK and saves.
        getRootPane().setDefaultButton(okButton);
        Point parentLocation = parentComponent.getLocation();
        Dimension parentSize = parentComponent.getPreferredSize();
        setLocationRelativeTo(parentComponent);
        // This centres the dialog on the parent using preferred sizes and replaces the position
        // from setLocationRelativeTo. For example, a parent at x 100 with width 800 and a dialog
        // width of 400 gives 100 + 400 − 200 = 300.
        setLocation(parentLocation.x + parentSize.width / 2 - getPreferredSize().width / 2, parentLocation.y + parentSize.height / 2 - getPreferredSize().height / 2);
        pack();
        settings = new CameraSettings();
        zoomPanel.autoZoomPanel.autoZoomCheck.setSelected(settings.isAutoZoomOn());
        // The spinner holds an integer index rather than the factor itself. For example, 0.5
        // becomes floor(5 + 9) = 14.
        float factor = settings.getAutoZoomFactor();
        // Factors up to 0.1 step by 0.01 on the control, larger ones by 0.1
        zoomPanel.autoZoomPanel.autoZoomSpinner.setValue(factor <= 0.1F ? (int)Math.floor(factor * 100F) : (int)Math.floor(factor * 10F + 9F));
        zoomPanel.autoZoomPanel.innerZoomCheck.setSelected(settings.isAutoZoomInnerZoomOn());
        zoomPanel.autoZoomPanel.setAutoZoomReferenceDistance(settings.getAutoZoomReferenceDistance());
        zoomPanel.autoZoomPanel.setAutoZoomFactorValue(settings.getAutoZoomFactor());
        zoomPanel.horizontalPanel.horizontalCheck.setSelected(settings.isSoftCameraModeHorizontalOn());
        zoomPanel.verticalPanel.verticalCheck.setSelected(settings.isSoftCameraModeVerticalOn());
        // Angular velocities are kept in radians but shown as whole degrees, so about 1.5708 shows
        // as 90.
        zoomPanel.horizontalPanel.horizontalVelocityField.setText(String.valueOf(Math.round(Math.toDegrees(settings.getMaxAngularVelocityHorizontal()))));
        zoomPanel.verticalPanel.verticalVelocityField.setText(String.valueOf(Math.round(Math.toDegrees(settings.getMaxAngularVelocityVertical()))));
        zoomPanel.horizontalPanel.horizontalTimeConstantField.setText(String.valueOf(settings.getTimeConstantHorizontal()));
        zoomPanel.verticalPanel.verticalTimeConstantField.setText(String.valueOf(settings.getTimeConstantVertical()));
        // Inner-area fractions are shown as whole percentages, so 0.25 shows as 25.
        // readHorizontalInnerArea and readVerticalInnerArea divide by 100 again.
        zoomPanel.horizontalPanel.horizontalInnerAreaField.setText(String.valueOf(Math.round(settings.getInnerAreaFractionHorizontal() * 100F)));
        zoomPanel.verticalPanel.verticalInnerAreaField.setText(String.valueOf(Math.round(settings.getInnerAreaFractionVertical() * 100F)));
        // Radians are converted to tenths of a degree and divided by 10.0, keeping the tenth:
        // 0.35 rad gives 200.5, rounds to 201 and shows as 20.1.
        zoomPanel.anglePanel.defaultViewAngleField.setText(String.valueOf(Math.round(settings.getDefaultViewAngle() * 1800F / Math.PI) / 10.0));
        // Rounded to tenths of a degree and divided by 10F: 35.46 becomes 355 and then 35.5.
        zoomPanel.anglePanel.minFieldOfViewField.setText(String.valueOf(Math.round(10F * settings.getMinFieldOfViewDegree()) / 10F));
        zoomPanel.anglePanel.maxFieldOfViewField.setText(String.valueOf(Math.round(10F * settings.getMaxFieldOfViewDegree()) / 10F));
        zoomPanel.objectZoomPanel.objectAutoZoomCheck.setSelected(settings.isObjectAutoZoomOn());
        zoomPanel.objectZoomPanel.objectInnerZoomCheck.setSelected(settings.isObjectAutoZoomInnerZoomOn());
        zoomPanel.objectZoomPanel.setObjectReferenceDistance(settings.getObjectAutoZoomReferenceDistance());
        // The object zoom factor is stored on the spinner in twentieths, and OK divides by 20
        // again. A factor of 0.35 gives 7 here and 0.35 on save, so only steps of 0.05 survive a
        // round trip.
        zoomPanel.objectZoomPanel.objectAutoZoomFactorSpinner.setValue(Math.round(20F * settings.getObjectAutoZoomFactor()));
        zoomPanel.fpvPanel.fpvCheck.setSelected(settings.isFpvOn());
        zoomPanel.fpvPanel.setFpvRigidMode(settings.getFpvRigidMode());
        zoomPanel.fpvPanel.setFpvDistance(settings.getFpvDistance());
    }

    /**
     * Reads a percentage and returns it as a fraction, so 25 gives 0.25. If parsing fails, an
     * error dialog is shown and 0 is returned, and the save still goes ahead with that value.
     */
    private float readHorizontalInnerArea()
    {
        float f = 0.0F;
        try
        {
            f = Float.parseFloat(zoomPanel.horizontalPanel.horizontalInnerAreaField.getText());
        }
        catch (Exception exception)
        {
            new ErrorDialog(this, "\"" + zoomPanel.horizontalPanel.horizontalInnerAreaField.getText() + " " + bundle.getString("zoomINAVIAF"));
        }
        return f * 0.01F;
    }

    private float readVerticalInnerArea()
    {
        float f = 0.0F;
        try
        {
            f = Float.parseFloat(zoomPanel.verticalPanel.verticalInnerAreaField.getText());
        }
        catch (Exception exception)
        {
            new ErrorDialog(this, "\"" + zoomPanel.verticalPanel.verticalInnerAreaField.getText() + " " + bundle.getString("zoomINAVIAF"));
        }
        return f * 0.01F;
    }

    /**
     * Reads degrees per unit time and returns radians, so 90 gives about 1.5708. If the text
     * cannot be parsed, the error dialog is shown and 1 degree is used.
     */
    private float readHorizontalVelocity()
    {
        float f = 1.0F;
        try
        {
            f = Float.parseFloat(zoomPanel.horizontalPanel.horizontalVelocityField.getText());
        }
        catch (Exception exception)
        {
            new ErrorDialog(this, "\"" + zoomPanel.horizontalPanel.horizontalVelocityField.getText() + " " + bundle.getString("zoomINAVMAV"));
        }
        return (float) Math.PI * f / 180F;
    }

    private float readVerticalVelocity()
    {
        float f = 1.0F;
        try
        {
            f = Float.parseFloat(zoomPanel.verticalPanel.verticalVelocityField.getText());
        }
        catch (Exception exception)
        {
            new ErrorDialog(this, "\"" + zoomPanel.verticalPanel.verticalVelocityField.getText() + " " + bundle.getString("zoomINAVMAV"));
        }
        return (float) Math.PI * f / 180F;
    }

    /**
     * Converts the typed degrees to radians, which reverses the tenth-of-degree display set in the
     * constructor. If the text cannot be parsed, 20 degrees is used after the error dialog.
     */
    private float readDefaultViewAngle()
    {
        float f = 20F;
        try
        {
            f = Float.parseFloat(zoomPanel.anglePanel.defaultViewAngleField.getText());
        }
        catch (Exception exception)
        {
            new ErrorDialog(this, "\"" + zoomPanel.anglePanel.defaultViewAngleField.getText() + " " + bundle.getString("zoomINAVDVA"));
        }
        return (float) Math.PI * f / 180F;
    }

    /**
     * Unlike the other readers, this one falls back to 1 degree without showing any error dialog.
     * The value stays in degrees, not radians.
     */
    private float readMinFieldOfView()
    {
        float degrees;
        try
        {
            degrees = Float.parseFloat(zoomPanel.anglePanel.minFieldOfViewField.getText());
        }
        catch (Exception exception)
        {
            degrees = 1.0F;
        }
        return degrees;
    }

    /**
     * Falls back silently to 35 degrees when parsing fails, and returns degrees just like
     * readMinFieldOfView.
     */
    private float readMaxFieldOfView()
    {
        float degrees;
        try
        {
            degrees = Float.parseFloat(zoomPanel.anglePanel.maxFieldOfViewField.getText());
        }
        catch (Exception exception)
        {
            degrees = 35F;
        }
        return degrees;
    }

    /**
     * Time constants are saved exactly as typed, with no unit conversion. If parsing fails, 1 is
     * used after the error dialog.
     */
    private float readHorizontalTimeConstant()
    {
        float f = 1.0F;
        try
        {
            f = Float.parseFloat(zoomPanel.horizontalPanel.horizontalTimeConstantField.getText());
        }
        catch (Exception exception)
        {
            new ErrorDialog(this, "\"" + zoomPanel.horizontalPanel.horizontalTimeConstantField.getText() + " " + bundle.getString("zoomISAVTC"));
        }
        return f;
    }

    private float readVerticalTimeConstant()
    {
        float f = 1.0F;
        try
        {
            f = Float.parseFloat(zoomPanel.verticalPanel.verticalTimeConstantField.getText());
        }
        catch (Exception exception)
        {
            new ErrorDialog(this, "\"" + zoomPanel.verticalPanel.verticalTimeConstantField.getText() + " " + bundle.getString("zoomISAVTC"));
        }
        return f;
    }

    /**
     * Java evaluates arguments from left to right, so when several fields are invalid their error
     * dialogs appear in parameter order. Velocities come first, then time constants, then inner
     * areas and then the view angle.
     */
    public final void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == okButton)
        {
            if (settings == null)
            {
                settings = new CameraSettings();
            }
            // Every control is read at the moment OK is pressed, and the auto zoom spinner index
            // is turned back into a factor by ZoomFactorScale.toFactor. The argument order must
            // match the saveCameraSettings signature exactly, because many neighbouring parameters
            // share the boolean or float type and would not be caught if swapped.
            settings.saveCameraSettings(zoomPanel.autoZoomPanel.autoZoomCheck.isSelected(), zoomPanel.horizontalPanel.horizontalCheck.isSelected(), zoomPanel.verticalPanel.verticalCheck.isSelected(), readHorizontalVelocity(), readVerticalVelocity(), readHorizontalTimeConstant(), readVerticalTimeConstant(), ZoomFactorScale.toFactor(zoomPanel.autoZoomPanel.autoZoomSpinner.getValue()), readHorizontalInnerArea(), readVerticalInnerArea(), readDefaultViewAngle(), zoomPanel.objectZoomPanel.objectAutoZoomCheck.isSelected(), ((Number)zoomPanel.objectZoomPanel.objectAutoZoomFactorSpinner.getValue()).floatValue() / 20F, zoomPanel.objectZoomPanel.objectInnerZoomCheck.isSelected(), zoomPanel.objectZoomPanel.getObjectReferenceDistance(), zoomPanel.autoZoomPanel.innerZoomCheck.isSelected(), zoomPanel.autoZoomPanel.getAutoZoomReferenceDistance(), readMinFieldOfView(), readMaxFieldOfView(), zoomPanel.fpvPanel.fpvCheck.isSelected(), zoomPanel.fpvPanel.getFpvRigidMode(), zoomPanel.fpvPanel.getFpvDistance());
            // Settings are saved first, then applied, and only then is the dialog closed. The
            // caller therefore sees the new values once the modal call returns.
            AppContext.applyCameraSettings(settings);
            closeDialog();
        } else
        if (event.getSource() == cancelButton)
        {
            // Cancel discards every edit; nothing is written back to settings.
            closeDialog();
        }
    }

    /**
     * Both buttons close through here, so the manager is told about every OK and Cancel. Closing
     * from the title bar counts as Cancel.
     */
    private void closeDialog()
    {
        dispose();
        AppManager.getInstance().onDialogClosed();
    }

    public final void windowOpened(WindowEvent event)
    {
    }

    public final void windowClosing(WindowEvent event)
    {
        // doClick fires this dialog's own actionPerformed with cancelButton as the source, so the
        // title-bar close follows exactly the Cancel path.
        cancelButton.doClick();
    }

    public final void windowClosed(WindowEvent event)
    {
    }

    public final void windowIconified(WindowEvent event)
    {
    }

    public final void windowDeiconified(WindowEvent event)
    {
    }

    public final void windowActivated(WindowEvent event)
    {
    }

    public final void windowDeactivated(WindowEvent event)
    {
    }
}
