/*
 * Builds rotor nodes for a model from its configuration. loadRotors gathers shapes by name prefix
 * for up to six main rotors and one tail rotor. It derives two speeds in revolutions per minute
 * from the rev-per-minute and throttle-curve keys: the lower peak of two curves, and their mean.
 * It also reads the stall speed and visual factors. For each group that has shapes it calls
 * createRotor and adds the result to the entity. createRotor reparents a transform chain that
 * turns the shapes about the configured position and axis, and wraps it in a RotorNode.
 */
package app.scene.loader;

import app.demo.session.AppContext;
import app.model.ModelGroup;
import app.scene.EntityNode;
import app.scene.RotorNode;
import app.settings.Config;

import java.util.Vector;

import org.openmali.vecmath2.AxisAngle3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TransformGroup;

public final class RotorLoader {

    /**
     * Returns the five comma-separated ints of a key. Any other count prints a message and yields
     * five zeros, so "10,20,30" becomes a flat curve of 0.
     */
    private static int[] readFiveInts( final Config configFile, final String name ) {
        final int[] result = configFile.getInts( name, ",", true );

        if ( result.length != 5 ) {
            System.out.println( "Problems while reading tag " + name + ". Expecting 5 values" );

            return new int[5];
        } else {
            return result;
        }
    }

    public static void loadRotors( final EntityNode entity, final ModelGroup modelGroup, final boolean visual, final Config configFile, final AppContext app ) {
        final Vector mainRotors  = modelGroup.findShapesByPrefix( "Mainrotor" );
        final Vector main2Rotors = modelGroup.findShapesByPrefix( "Main2rotor" );
        final Vector main3Rotors = modelGroup.findShapesByPrefix( "Main3rotor" );
        final Vector main4Rotors = modelGroup.findShapesByPrefix( "Main4rotor" );
        final Vector main5Rotors = modelGroup.findShapesByPrefix( "Main5rotor" );
        final Vector main6Rotors = modelGroup.findShapesByPrefix( "Main6rotor" );
        final Vector tailRotors  = modelGroup.findShapesByPrefix( "Tailrotor" );

        // The default is -1. Main rotors 2, 4 and 6 and the tail receive the negated value, so
        // they turn the other way.
        final int direction = configFile.getInt( "SenseOfOrientation", false, -1 );

        float frequencyRatio = 1;
        // The ratio is read only when tail shapes exist; otherwise it stays 1. The first main
        // rotor also receives it, but RotorNode applies it to the tail only.
        if ( tailRotors.size() > 0 ) {
            frequencyRatio = configFile.getFloat( "TailFrequencyRatio", true, 0 );
        }

        float freq1 = 0;
        float freq2 = 0;

        float vmax = 0;
        float vmax1 = 0;
        float vmax2 = 0;

        float vmaxhelp1;
        float vmaxhelp2;

        // Erster Durchgang: kleinere der beiden Drehzahlen
        if ( configFile.hasKey( "RotorRevPerMin100" ) ) {
            vmax = configFile.getFloat( "RotorRevPerMin100", true, 0 );

            vmax *= (float)( 2 * Math.PI / 60 ); // Umrechnen in rad / sec
        } else {
            final float[] values = configFile.getFloats( "RotorRevPerMin", ",", true );

            if ( values.length < 1 ) {
                System.err.println( "Value for RotorRevPerMin and RotorRevPerMin100 is missing" );
                // With neither key, both speeds fall back to 1800 rpm, so vmax corresponds to
                // about 2117.6 rpm and both default curves come out at 70.
                vmaxhelp1 = vmaxhelp2 = 1800;
            } else {
                vmaxhelp1 = values[0];

                if ( values.length > 1 ) {
                    vmaxhelp2 = values[1];
                } else {
                    vmaxhelp2 = vmaxhelp1;
                }
            }

            vmax1 = (float)( vmaxhelp1 * ( 2 * Math.PI / 60 ) ); // Umrechnen in rad / sec
            vmax2 = (float)( vmaxhelp2 * ( 2 * Math.PI / 60 ) ); // Umrechnen in rad / sec
            vmax = vmax2 / 0.85f; // vmax2 entspricht 85% von vmax
        }

        final int[][] throttleCurve = new int[3][5];

        if ( configFile.hasKey( "ThrottleCurve" ) ) {

            final int[] c = readFiveInts( configFile, "ThrottleCurve" );

            for ( int i = 0; i < 5; i++ ) {
                throttleCurve[0][i] = c[i];
            }
        } else {
            // Without a curve key, the flat curve value is chosen so that the curve speed below
            // equals vmax1. For "1530,1700", vmax matches 2000 rpm and the value is round(100 ×
            // (−1 + 2 × 1530/2000)) = 53.
            int curve = 30;
            if ( vmax1 > 0 ) {
                curve = (int)Math.round( 100 * ( -1 + 2 * vmax1 / vmax ) );
            }

            for ( int i = 0; i < 5; i++ ) {
                throttleCurve[0][i] = curve;
            }
        }

        if ( configFile.hasKey( "ThrottleCurve2" ) ) {
            final int[] c = readFiveInts( configFile, "ThrottleCurve2" );

            for ( int i = 0; i < 5; i++ ) {
                throttleCurve[1][i] = c[i];
            }
        } else {
            // By the same formula the curve from vmax2 is always 70, since vmax2/vmax is 0.85; the
            // literal 70 covers the case where vmax2 is 0.
            int curve = 70;
            if ( vmax2 > 0 ) {
                curve = (int)Math.round( 100 * ( -1 + 2 * vmax2 / vmax ) );
            }

            for ( int i = 0; i < 5; i++ ) {
                throttleCurve[1][i] = curve;
            }
        }

        if ( configFile.hasKey( "ThrottleCurveA" ) ) {
            final int[] c = readFiveInts( configFile, "ThrottleCurveA" );

            for ( int i = 0; i < 5; i++ ) {
                throttleCurve[2][i] = c[i];
            }
        } else {
            for ( int i = 0; i < 5; i++ ) {
                throttleCurve[2][i] = -100;
            }
        }

        for ( int i = 0; i < 5; i++ ) {
            // Each curve point c in −100..100 maps linearly to a speed from 0 to vmax through
            // 0.005 × (c + 100) × vmax, so c = 70 gives 0.85 × vmax. freq1 and freq2 keep the
            // largest value over the five points, and they stay 0 if every point is −100 or less.
            if ( 0.005 * ( throttleCurve[0][i] + 100 ) * vmax > freq1 ) {
                freq1 = 0.005f * ( throttleCurve[0][i] + 100 ) * vmax;
            }

            if ( 0.005 * ( throttleCurve[1][i] + 100 ) * vmax > freq2 ) {
                freq2 = 0.005f * ( throttleCurve[1][i] + 100 ) * vmax;
            }
        }

        // freq is the lower of the two peak speeds. It is turned back into rpm by dividing by π
        // and multiplying by 30, the inverse of the earlier conversion; in the 1530/1700 example
        // it is 1530.
        float freq = freq1;

        if ( freq2 < freq1 ) {
            freq = freq2;
        }

        freq = (float)( freq / Math.PI * 30 ); // Umrechnen in U/min

        // Zweiter Durchgang: Mittelwert der beiden Drehzahlen
        freq1 = freq2 = vmax1 = vmax2 = vmax = 0;

        // The accumulators were reset, and the same reads and curve building are repeated so both
        // peaks are rebuilt. This pass differs from the first only in taking the mean of the two
        // peaks.
        if ( configFile.hasKey( "RotorRevPerMin100" ) ) {
            vmax = configFile.getFloat( "RotorRevPerMin100", true, 0 );

            vmax *= ( 2 * Math.PI / 60 ); // Umrechnen in rad / sec
        } else {
            final float[] values = configFile.getFloats( "RotorRevPerMin", ",", true );

            if ( values.length < 1 ) {
                System.err.println( "Value for RotorRevPerMin and RotorRevPerMin100 is missing" );
                vmaxhelp1 = vmaxhelp2 = 1800;
            } else {
                vmaxhelp1 = values[0];

                if ( values.length > 1 ) {
                    vmaxhelp2 = values[1];
                } else {
                    vmaxhelp2 = vmaxhelp1;
                }
            }

            vmax1 = (float)( vmaxhelp1 * ( 2 * Math.PI / 60 ) ); // Umrechnen in rad / sec
            vmax2 = (float)( vmaxhelp2 * ( 2 * Math.PI / 60 ) ); // Umrechnen in rad / sec
            vmax = vmax2 / 0.85f; // vmax2 entspricht 85% von vmax
        }

        final int[][] tc = new int[3][5];

        if ( configFile.hasKey( "ThrottleCurve" ) ) {

            final int[] c = readFiveInts( configFile, "ThrottleCurve" );

            for ( int i = 0; i < 5; i++ ) {
                tc[0][i] = c[i];
            }
        } else {
            int curve = 30;
            if ( vmax1 > 0 ) {
                curve = (int)Math.round( 100 * ( -1 + 2 * vmax1 / vmax ) );
            }

            for ( int i = 0; i < 5; i++ ) {
                tc[0][i] = curve;
            }
        }

        if ( configFile.hasKey( "ThrottleCurve2" ) ) {
            final int[] c = readFiveInts( configFile, "ThrottleCurve2" );

            for ( int i = 0; i < 5; i++ ) {
                tc[1][i] = c[i];
            }
        } else {
            int curve = 70;
            if ( vmax2 > 0 ) {
                curve = (int)Math.round( 100 * ( -1 + 2 * vmax2 / vmax ) );
            }

            for ( int i = 0; i < 5; i++ ) {
                tc[1][i] = curve;
            }
        }

        if ( configFile.hasKey( "ThrottleCurveA" ) ) {
            final int[] c = readFiveInts( configFile, "ThrottleCurveA" );

            for ( int i = 0; i < 5; i++ ) {
                tc[2][i] = c[i];
            }
        } else {
            for ( int i = 0; i < 5; i++ ) {
                tc[2][i] = -100;
            }
        }

        for ( int i = 0; i < 5; i++ ) {
            if ( 0.005 * ( tc[0][i] + 100 ) * vmax > freq1 ) {
                freq1 = 0.005f * ( tc[0][i] + 100 ) * vmax;
            }

            if ( 0.005 * ( tc[1][i] + 100 ) * vmax > freq2 ) {
                freq2 = 0.005f * ( tc[1][i] + 100 ) * vmax;
            }
        }

        // In the 1530/1700 example, peaks of 1530 and 1700 rpm give a mean of 1615 rpm.
        float meanFreq = ( freq1 + freq2 ) / 2;

        meanFreq = meanFreq / (float)Math.PI * 30; // Umrechnen in U/min

        // StallRPM
        final float defStallRPM = 0.8f * freq; // 80% der freq.

        // With freq at 1530, the default stall speed is 1224 rpm; a StallRevPerMin key replaces
        // it.
        final float stallRPM = configFile.getFloat( "StallRevPerMin", false, defStallRPM );

        float fv_Blat = 0; // Factor visual elastic blade pitch

        fv_Blat = configFile.getFloat( "FactorVisualElasticBladePitch", false, fv_Blat );

        float fv_Blac = 0; // Factor visual elastic blade cyclic

        fv_Blac = configFile.getFloat( "FactorVisualElasticBladeCyclic", false, fv_Blac );

        float VRF = 1; // Visual rotor factor

        VRF = configFile.getFloat( "VisualRotorFactor", false, VRF );

        float VTRF = 1; // Visual tailrotor factor

        VTRF = configFile.getFloat( "VisualTailRotorFactor", false, VTRF );

        // Each group reads its own position, axis and start-angle keys. Main rotors carry numbers
        // 1 to 6 and the visual rotor factor. The tail is flagged as a tail, uses
        // VisualTailRotorFactor and gets number 0.
        if ( mainRotors.size() > 0 ) {
            final RotorNode node = createRotor( entity, mainRotors, configFile.getVector3f( "MainrotorPosition" ), configFile.getVector3f( "MainrotorTurnAxis" ), direction, configFile.getFloats( "MainrotorAngle", ",", true ), visual, false, freq, meanFreq, stallRPM, frequencyRatio, fv_Blat, fv_Blac, VRF, 1 );
            entity.addRotor( node );
        }

        if ( main2Rotors.size() > 0 ) {
            final RotorNode node = createRotor( entity, main2Rotors, configFile.getVector3f( "Main2rotorPosition" ), configFile.getVector3f( "Main2rotorTurnAxis" ), -direction, configFile.getFloats( "Main2rotorAngle", ",", true ), visual, false, freq, meanFreq, stallRPM, 1, fv_Blat, fv_Blac, VRF, 2 );
            entity.addRotor( node );
        }

        if ( main3Rotors.size() > 0 ) {
            final RotorNode node = createRotor( entity, main3Rotors, configFile.getVector3f( "Main3rotorPosition" ), configFile.getVector3f( "Main3rotorTurnAxis" ), direction, configFile.getFloats( "Main3rotorAngle", ",", true ), visual, false, freq, meanFreq, stallRPM, 1, fv_Blat, fv_Blac, VRF, 3 );
            entity.addRotor( node );
        }

        if ( main4Rotors.size() > 0 ) {
            final RotorNode node = createRotor( entity, main4Rotors, configFile.getVector3f( "Main4rotorPosition" ), configFile.getVector3f( "Main4rotorTurnAxis" ), -direction, configFile.getFloats( "Main4rotorAngle", ",", true ), visual, false, freq, meanFreq, stallRPM, 1, fv_Blat, fv_Blac, VRF, 4 );
            entity.addRotor( node );
        }

        if ( main5Rotors.size() > 0 ) {
            final RotorNode node = createRotor( entity, main5Rotors, configFile.getVector3f( "Main5rotorPosition" ), configFile.getVector3f( "Main5rotorTurnAxis" ), direction, configFile.getFloats( "Main5rotorAngle", ",", true ), visual, false, freq, meanFreq, stallRPM, 1, fv_Blat, fv_Blac, VRF, 5 );
            entity.addRotor( node );
        }

        if ( main6Rotors.size() > 0 ) {
            final RotorNode node = createRotor( entity, main6Rotors, configFile.getVector3f( "Main6rotorPosition" ), configFile.getVector3f( "Main6rotorTurnAxis" ), -direction, configFile.getFloats( "Main6rotorAngle", ",", true ), visual, false, freq, meanFreq, stallRPM, 1, fv_Blat, fv_Blac, VRF, 6 );
            entity.addRotor( node );
        }

        if ( tailRotors.size() > 0 ) {
            final RotorNode node = createRotor( entity, tailRotors, configFile.getVector3f( "TailrotorPosition" ), configFile.getVector3f( "TailrotorTurnAxis" ), -direction, configFile.getFloats( "TailrotorAngle", ",", true ), visual, true, freq, meanFreq, stallRPM, frequencyRatio, fv_Blat, fv_Blac, VTRF, 0 );
            entity.addRotor( node );
        }
    }

    /**
     * Builds the chain oldParent → tg2 → rotation → tg1. tg1 shifts by the negated offset, and tg2
     * rotates about the axis and shifts back by the offset, so content under tg1 turns about the
     * configured position. The shapes are detached from their parent here and handed to RotorNode
     * together with tg1.
     */
    private static RotorNode createRotor( final EntityNode entity, final Vector shapesToRotate, final Vector3f offsetPosition, final Vector3f axis, final int direction, final float[] startAngles, final boolean visual, final boolean isTail, final float freq, final float meanFreq, final float stallRpm, final float tailRatio, final float fv_Blat, final float fv_Blac, final float visualFactor, final int mainRotorNumber ) {
        final TransformGroup rotation = new TransformGroup();
        final TransformGroup tg1 = new TransformGroup();

        // The offset vector is negated in place for t1 and negated back further down, so the
        // caller's vector ends unchanged. That second negate must stay after t1 is built.
        offsetPosition.negate();

        final Transform3D t1 = new Transform3D();

        t1.setTranslation( offsetPosition );

        tg1.setTransform( t1 );

        GroupNode oldParent = null;

        for ( int i = 0; i < shapesToRotate.size(); i++ ) {
            final Shape3D shape = (Shape3D)shapesToRotate.get( i );

            // oldParent ends as the parent of the last shape in the list, and only that parent
            // receives tg2.
            oldParent = shape.getParent();

            oldParent.removeChild( shape );
        }

        final TransformGroup tg2 = new TransformGroup();

        // oldParent is still null only when the list is empty, and loadRotors calls this only for
        // non-empty groups.
        if ( oldParent != null ) {
            oldParent.addChild( tg2 );
        } else System.out.println( "Problems with Rotor" );

        tg2.addChild( rotation );
        rotation.addChild( tg1 );

        offsetPosition.negate();

        final Transform3D t2 = new Transform3D();
        // The axis-angle object is built once and passed to RotorNode along with t2 and tg2.
        final AxisAngle3f axisAngle = new AxisAngle3f( axis, 3 );

        t2.setRotation( axisAngle );
        t2.setTranslation( offsetPosition );

        tg2.setTransform( t2 );

        return new RotorNode( entity, shapesToRotate, tg1, direction, startAngles, axisAngle, t2, tg2, visual, freq, meanFreq, stallRpm, isTail, tailRatio, fv_Blat, fv_Blac, visualFactor, mainRotorNumber );
    }

}
