/*
 * Opens the zoom and camera dialog (options item 4) and checks how spinner, field and file values
 * correspond. OK saves and applies the edits, while closing from the title bar acts as Cancel: the
 * file stays byte-identical and the field of view is unchanged. The second test shows that view
 * angles with a tenth survive a save and reopen, and that a second OK rewrites the same bytes.
 */
package app.ui.shadow;

import static app.menu.OptionsDriver.*;
import static org.junit.Assert.*;

import app.demo.session.AppManager;
import app.demo.session.Camera;
import app.menu.OptionsDriver;
import app.settings.CameraSettings;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZoomCameraDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void okSavesAndAppliesTheCameraSettingsAndTheTitleBarCancels() throws Exception {
        File file = new File(tmp.getRoot(), "Application/CameraSettings.xml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("<project><AutoZoomFactor>0.3</AutoZoomFactor><AutoZoomReferenceDistance>42</AutoZoomReferenceDistance>"
                + "<ObjectAutoZoomFactor>0.5</ObjectAutoZoomFactor><FPVdistance>40</FPVdistance></project>").getBytes());
        OptionsDriver app = new OptionsDriver(tmp.getRoot());
        try {
            final ZoomCameraDialog d = app.open(4, ZoomCameraDialog.class);
            assertTrue(AppManager.getInstance().isPaused());
            final ZoomPanel p = field(d, "zoomPanel");
            // The file's 0.5 object factor is shown as 10 on its spinner; 12 is saved below as
            // 0.6, so that spinner is the factor times 20.
            assertEquals("12 0.3 42.0 10 40", edt(() -> p.autoZoomPanel.autoZoomSpinner.getValue() + " " + p.autoZoomPanel.getAutoZoomFactorValue() + " "
                    + p.autoZoomPanel.getAutoZoomReferenceDistance() + " " + p.objectZoomPanel.objectAutoZoomFactorSpinner.getValue() + " " + p.fpvPanel.getFpvDistance()));
            edt(() -> {
                p.autoZoomPanel.autoZoomSpinner.setValue(5);
                p.autoZoomPanel.setAutoZoomReferenceDistance(55f);
                p.objectZoomPanel.objectAutoZoomFactorSpinner.setValue(12);
                return null;
            });
            click(field(d, "okButton"));
            app.awaitClosed();

            CameraSettings saved = new CameraSettings();
            // The auto zoom spinner value 5 is saved as factor 0.05.
            assertEquals(0.05f, saved.getAutoZoomFactor(), 1e-6f);
            assertEquals(55f, saved.getAutoZoomReferenceDistance(), 0);
            assertEquals(0.6f, saved.getObjectAutoZoomFactor(), 1e-6f);
            assertFalse(AppManager.getInstance().isPaused());

            // Kept to prove that the title-bar close writes nothing.
            final byte[] before = Files.readAllBytes(file.toPath());
            final ZoomCameraDialog again = app.open(4, ZoomCameraDialog.class);
            final ZoomPanel q = field(again, "zoomPanel");
            assertEquals(55f, (float) edt(q.autoZoomPanel::getAutoZoomReferenceDistance), 0);
            edt(() -> {
                q.autoZoomPanel.setAutoZoomReferenceDistance(99f);
                q.anglePanel.defaultViewAngleField.setText("20");
                return null;
            });
            // Closing from the title bar discards both edits: the reference distance of 99 and the
            // angle of 20.
            closeFromTitleBar(again);
            app.awaitClosed();
            assertArrayEquals(before, Files.readAllBytes(file.toPath()));
            // The camera keeps 15 degrees rather than the 20 typed.
            assertEquals(Math.toRadians(15), Camera.getInstance().getView().getFieldOfView(), 1e-4);
            assertFalse(AppManager.getInstance().isPaused());
        } finally {
            app.close();
        }
    }

    @Test
    public void viewAnglesKeepTheirTenthWhenTheDialogIsOpenedAgain() throws Exception {
        // No file is written beforehand, so the dialog starts from defaults and the first OK
        // creates the file.
        File file = new File(tmp.getRoot(), "Application/CameraSettings.xml");
        OptionsDriver app = new OptionsDriver(tmp.getRoot());
        try {
            final ZoomCameraDialog d = app.open(4, ZoomCameraDialog.class);
            final ZoomPanel p = field(d, "zoomPanel");
            edt(() -> {
                p.anglePanel.defaultViewAngleField.setText("17.5");
                p.anglePanel.minFieldOfViewField.setText("5.5");
                p.anglePanel.maxFieldOfViewField.setText("35.5");
                return null;
            });
            click(field(d, "okButton"));
            app.awaitClosed();
            final byte[] before = Files.readAllBytes(file.toPath());

            final ZoomCameraDialog again = app.open(4, ZoomCameraDialog.class);
            final ZoomPanel q = field(again, "zoomPanel");
            assertEquals("17.5 5.5 35.5", edt(() -> q.anglePanel.defaultViewAngleField.getText() + " "
                    + q.anglePanel.minFieldOfViewField.getText() + " " + q.anglePanel.maxFieldOfViewField.getText()));
            click(field(again, "okButton"));
            app.awaitClosed();
            // The setting is stored in radians and converts back to 17.5 degrees.
            assertEquals(17.5f, (float) Math.toDegrees(new CameraSettings().getDefaultViewAngle()), 1e-4f);
            // The second OK, with no edits, rewrites the same bytes, so the tenths survive the
            // round trip.
            assertArrayEquals(before, Files.readAllBytes(file.toPath()));
        } finally {
            app.close();
        }
    }
}
