/*
 * Computes contact forces and moments by sampling a disc of points around a centre, with
 * radialCount rings and azimuthSamples points per ring. Each point applies a piecewise slip-angle
 * force law; the points are summed per ring, weighted across rings by 4-point Gauss–Legendre
 * quadrature and scaled by 0.5·area·speed·density. The resulting totals drive a small per-instance
 * state of two positions and two rates, which shapes the moment returned to the caller. Every
 * public evaluator funnels into computeForcesFull and shares one set of scratch arrays and output
 * vectors. As a result, each call changes the state seen by the next one.
 */
package app.zaldetro;

import app.dialog.MatrixUtil;
import app.physics.RigidBody;

import org.openmali.FastMath;
import org.openmali.vecmath2.Vector3f;

public final class BrushTyreModel implements ForceSource {

   private RigidBody body;

   private float lateralStiffness;
   private float longitudinalStiffness;
   private float damping;
   private float relaxation;
   private float upperLimit;
   private float lowerLimit;
   private float density;
   private float speed;
   private float area;
   private int sign;
   private float camberCoefficient;
   private float bumpCoefficient;

   private float lateralForce;

   private Vector3f worldForce;
   private Vector3f localForce;
   private Vector3f centerForce;
   private final Vector3f centre;

   private float totalTorque;
   private float heightFactor;
   private float contactOffset;
   private float twistFactor;
   private float longitudinalPosition, lateralPosition, lateralVelocity, yawRate; 
   private float totalFx, totalFy, totalFz, totalMx, totalMy, totalMz;
   private float prevMz, prevMx;
   private float timeStep, heading, mass, inertia, threshold, peakValue, baseStiffness, couplingFactor, saturationGain, verticalGain, trailingOffset, forwardGain, sagFactor;
   private float ratio;
   private float sinLowerSoft, sinLowerLimit, sinUpperSoft, sinUpperLimit;
   private Vector3f contactPoint, forceVector, velocityLocal;
   private float progress, travel;

   private Vector3f outForce = new Vector3f();
   private Vector3f outVelocity = new Vector3f();
   private Vector3f outMoment = new Vector3f();
   private Vector3f outAux = new Vector3f();
   private Vector3f inputVelocity = new Vector3f();
   private Vector3f outPatch = new Vector3f();
   
   private int radialCount  = 4;    // radial increments M
   private int azimuthSamples = 16;    // azimuths N
   
   // Gaussian integration
   private float[] gaussWeights = new float [] { 0.34785485f, 0.65214515f, 0.65214515f, 0.34785485f };
   /**
    * These are the 4-point Gauss–Legendre nodes on [-1, 1], and their weights sum to 2. allocate
    * indexes both arrays by ring, so radialCount must stay at 4.
    */
   private float[] gaussNodes = new float[] { -0.8611363f, -0.33998105f, 0.33998105f, 0.8611363f };

   private float[] radii, radialWeights, azimuths, cosAzimuth, sinAzimuth;

   private float[][] 
      pointX, pointZ, forceXTerm, lateralForceTerm, forceZTerm, torqueTerm2, torqueTerm1, torqueTerm3,
      forceMagnitude, contactX, contactY, contactZ, slipAngle, cornerForce, cornerStiffnessFactor,
      speedSquared, lateralSpeed, wheelAngle;

   private float[]
      sumFx, sumFy, sumFz, sumTx, sumTy, sumTz, sumAlphaSquared;

   private Vector3f[][] ringPoints;

   /**
    * Maps each node from [-1, 1] onto the radius interval held in the two limit fields. For
    * example, limits 0 and 2 give radii 1 + node, about 0.139, 0.660, 1.340 and 1.861. Each ring
    * weight divides by azimuthSamples, so the plain sum over a ring acts as its mean. The limit
    * fields and both counts must be set before this runs.
    */
   private void allocate() {
      radii = new float [radialCount];
      radialWeights = new float [radialCount];
      for (int i = 0; i < radialCount; i++) {
         radii[i] = 0.5f * (upperLimit + lowerLimit) + 0.5f * (upperLimit - lowerLimit) * gaussNodes[i];
         radialWeights[i] = gaussWeights[i] * 0.5f * (upperLimit - lowerLimit) / azimuthSamples;
      }

      azimuths = new float [azimuthSamples];
      cosAzimuth = new float [azimuthSamples];
      sinAzimuth = new float [azimuthSamples];
      for (int j = 0; j < azimuthSamples; j++) {
         // Steps are 2π/N apart; with N = 16, j = 4 lands at π/2.
         azimuths[j] = 2 * j * 3.1415927f / azimuthSamples;
         cosAzimuth[j] = FastMath.cos(azimuths[j]);
         sinAzimuth[j] = FastMath.sin(azimuths[j]);
      }

      pointX = new float [radialCount][azimuthSamples];
      pointZ = new float [radialCount][azimuthSamples];
      forceXTerm = new float [radialCount][azimuthSamples];
      lateralForceTerm = new float [radialCount][azimuthSamples];
      forceZTerm = new float [radialCount][azimuthSamples];
      torqueTerm2 = new float [radialCount][azimuthSamples];
      torqueTerm1 = new float [radialCount][azimuthSamples];
      torqueTerm3 = new float [radialCount][azimuthSamples];
      forceMagnitude = new float [radialCount][azimuthSamples];
      contactX = new float [radialCount][azimuthSamples];
      contactY = new float [radialCount][azimuthSamples];
      contactZ = new float [radialCount][azimuthSamples];
      slipAngle = new float [radialCount][azimuthSamples];
      cornerForce = new float [radialCount][azimuthSamples];
      cornerStiffnessFactor = new float [radialCount][azimuthSamples];
      speedSquared = new float [radialCount][azimuthSamples];
      lateralSpeed = new float [radialCount][azimuthSamples];
      wheelAngle = new float [radialCount][azimuthSamples];

      sumFx = new float [radialCount];
      sumFy = new float [radialCount];
      sumFz = new float [radialCount];
      sumTx = new float [radialCount];
      sumTy = new float [radialCount];
      sumTz = new float [radialCount];
      sumAlphaSquared = new float [radialCount];
   }

   /**
    * The assignment order matters here. The limit fields must be set before allocate(), and
    * allocate() must run before the ring loop, because the loop reads radii and the trig tables.
    * centre is kept by reference, but the ring points are built from it once, here.
    */
   public BrushTyreModel(final RigidBody body, final Vector3f centre, final float speed, final float density, final float area, final float lowerLimit, final float upperLimit, final float kp, final float kx, final float ky, final float kz, final int sign, final float camberCoefficient, final float bumpCoefficient, final float sinLowerLimit, final float sinLowerSoft, final float sinUpperLimit, final float offset, final float radiusScale, final float heightFactor, final float twistFactor, final float mass, final float peak, final float baseStiffness, final float threshold, final float coupling, final float inertia, final float travel, final float timeStep, final float heading, final float saturationGain, final float verticalGain, final float trailingOffset, final float forwardGain, final float sagFactor) {
      this.twistFactor = twistFactor;
      this.heightFactor = heightFactor;
      this.contactOffset = 0.2f * offset;

      this.speed = speed;
      this.density = density;
      this.area = area;
      // The ring radii span from the upperLimit argument to the lowerLimit argument scaled by
      // radiusScale. allocate reads these two fields.
      this.upperLimit = lowerLimit * radiusScale;
      this.lowerLimit = upperLimit;

      this.body = body;
      this.travel = travel;
      this.centre = centre;
      this.sign = sign;
      this.camberCoefficient = camberCoefficient;
      this.bumpCoefficient = bumpCoefficient;
      this.timeStep = timeStep;
      this.heading = heading;
      this.mass = mass;
      this.inertia = inertia;
      this.peakValue = peak;
      this.baseStiffness = baseStiffness;
      this.threshold = threshold;
      this.couplingFactor = coupling;
      this.saturationGain = saturationGain;
      this.verticalGain = verticalGain;
      this.trailingOffset = trailingOffset;
      this.forwardGain = forwardGain;
      this.sagFactor = sagFactor;

      // ratio uses the raw arguments and is divided by density, so a density of 0 yields an
      // infinite or NaN ratio. Both stiffnesses are 2π·ratio/(ratio+2) times their gain; for
      // example, ratio 2 gives π·ky.
      this.ratio = (lowerLimit - this.lowerLimit) / density;
      this.lateralStiffness = 6.2831855f * ratio / (ratio + 2.0f) * ky;
      this.longitudinalStiffness = 6.2831855f * ratio / (ratio + 2.0f) * kz;
      this.damping = 1.0e-2f * kp;
      this.relaxation = lateralStiffness * lateralStiffness / (3.1415927f * ratio) * kx;

      this.lateralForce = 0.0f;
      this.worldForce = new Vector3f();
      this.localForce = new Vector3f();
      this.centerForce = new Vector3f();

      this.contactPoint = new Vector3f();
      this.forceVector = new Vector3f();
      this.velocityLocal = new Vector3f();

      allocate();

      ringPoints = new Vector3f[radialCount][azimuthSamples];
      for (int i = 0; i < radialCount; i++) {
         for (int j = 0; j < azimuthSamples; j++) {
            ringPoints[i][j] = new Vector3f();
            ringPoints[i][j].setX(centre.getX() + radii[i] * sinAzimuth[j]);
            ringPoints[i][j].setY(centre.getY());
            ringPoints[i][j].setZ(centre.getZ() + radii[i] * cosAzimuth[j]);
            pointX[i][j] = radii[i] * sinAzimuth[j];
            pointZ[i][j] = radii[i] * cosAzimuth[j]; 
         }
      }

      // Each soft threshold is 75% of the sine of its limit angle. For example, a limit of π/6
      // gives a sine of 0.5 and a soft value of 0.375.
      this.sinLowerLimit = FastMath.sin(sinLowerLimit);
      this.sinLowerSoft = 0.75f * FastMath.sin(sinLowerLimit);
      this.sinUpperLimit = FastMath.sin(sinUpperLimit);
      this.sinUpperSoft = 0.75f * FastMath.sin(sinUpperLimit);

      reset();
   }

   /**
    * Clears only the two positions, the two rates, the previous moments and totalTorque. The force
    * and moment totals, lateralForce and progress remain, so a later separate call still reuses
    * the last sampled totals.
    */
   public final void reset() {
      longitudinalPosition = 0.0f;
      lateralPosition = 0.0f;
      lateralVelocity = 0.0f;
      yawRate = 0.0f;
      prevMz = 0.0f;
      prevMx = 0.0f;
      this.totalTorque = 0.0f;
   }

   /**
    * outVelocity fills the moment slot with lateral false, so its y is -totalMy and this returns
    * |totalMy|. The turn argument acts as boost, and settle is on.
    */
   public final float slipForce(final float speed, final float turn) {
      computeForcesFull(0.0f, 0.0f, speed, 0.0f, 0.0f, 0.0f, outForce, outVelocity, outMoment, outAux, inputVelocity, turn, outPatch, false, true, false);

      return Math.abs(outVelocity.getY());
   }

   public final float computeForces(final float steeringAngle, final float drive, final float machineSpeed, final float frontTwist, final float softLimit, final float bay, final Vector3f force, final Vector3f moment, final Vector3f position, final Vector3f surface, final Vector3f spin, final float boost, final Vector3f patch, final boolean lateral, final boolean settle, final boolean separate, final float constant) {
      return computeForcesFull(steeringAngle, drive, machineSpeed, frontTwist, softLimit, bay, force, moment, position, surface, spin, boost, patch, lateral, settle, separate);
   }

   /**
    * Samples every ring point unless separate is set, and in that case reuses the totals from the
    * last sampling pass. It then advances the four state values and fills force (the rotated
    * vertical force), position (the rotated in-plane force), surface, and moment. It returns
    * sign·totalMy.
    */
   public final float computeForcesFull(final float steeringAngle, final float drive, final float machineSpeed, final float frontTwist, final float softLimit, final float bay, final Vector3f force, final Vector3f moment, final Vector3f position, final Vector3f surface, final Vector3f spin, final float boost, final Vector3f patch, final boolean lateral, final boolean settle, final boolean separate) {
      
      int analyticalHits = 0;
      
      // The patch vector is rotated into the body frame and negated. spin is then added to give
      // the base velocity that every sample shares.
      body.inverseRotateVector(velocityLocal, patch);
      velocityLocal.mul(-1);
      final float vx = velocityLocal.getX(), vy = velocityLocal.getY(), vz = velocityLocal.getZ(), vx0 = vx + spin.getX(), vy0 = vy + spin.getY(), vz0 = vz + spin.getZ();
 
      final float vy1 = spin.getY();
      final float steeringRad = steeringAngle;
      final float sideSlip = sign * softLimit;
      final float longitudinalSlip = -sign * machineSpeed;
      // lateral swaps in the longitudinal stiffness for the slip law. The same k variable is later
      // reassigned to the ramped stiffness.
      float k = lateralStiffness;
      
      if (lateral)
         k = longitudinalStiffness;

      float alpha;

      if (!separate) {
         for (int i = 0; i < radialCount; i++) {
            for (int j = 0; j < azimuthSamples; j++) {
               body.pointVelocity(contactPoint, ringPoints[i][j]);
  
               // The boost term rotates with azimuth, which makes it tangential to the ring. The
               // point's own velocity adds on, scaled by contactOffset.
               contactX[i][j] = sign * boost * radii[i] * cosAzimuth[j] + vx0 + contactOffset * contactPoint.getX();
               contactY[i][j] = vy0 + contactPoint.getY() * heightFactor - twistFactor * vy1 * (pointX[i][j] * contactPoint.getX() + pointZ[i][j] * contactPoint.getZ());
               contactZ[i][j] = -sign * boost * radii[i] * sinAzimuth[j] + vz0 + contactOffset * contactPoint.getZ();

               // Compute the wheel angle
               wheelAngle[i][j] = steeringRad + longitudinalSlip * cosAzimuth[j] + sideSlip * sinAzimuth[j];
  
               // Compute the lateral velocity of point (r,theta) on the ring
               lateralSpeed[i][j] = sign * (contactX[i][j] * cosAzimuth[j] - contactZ[i][j] * sinAzimuth[j]);
  
               // Compute alpha_ij
               slipAngle[i][j] = wheelAngle[i][j] - FastMath.atan2(contactY[i][j], lateralSpeed[i][j]);
  
               // Compute K_ij
               speedSquared[i][j] = lateralSpeed[i][j] * lateralSpeed[i][j] + contactY[i][j] * contactY[i][j];
  
               float x, y, xx;
               if (lateral) {
                  xx = sinUpperSoft;
                  alpha = sinUpperLimit;
               }
               else {
                  xx = sinLowerSoft;
                  alpha = sinLowerLimit;
               }
               
               x = FastMath.sin(slipAngle[i][j]);
               y = x;
               
               // There are three regimes. Below the soft threshold the force is linear,
               // k·sin(slip). Between the soft threshold and the limit it falls back with slope
               // -k; for example, k = 1, xx = 0.375 and x = 0.45 give 0.375 - 0.075 = 0.3. Beyond
               // the limit the sample counts as saturated.
               if (Math.abs(x) < xx) {
                  cornerForce[i][j] = k * y;
                  cornerStiffnessFactor[i][j] = (damping + relaxation * x * x);
               }
               else {
                  if (Math.abs(x) < alpha) {
                     if (x > 0.0f)
                        cornerForce[i][j] = k * xx - k * (x - xx);  
                     else
                        cornerForce[i][j] = -k * xx - k * (x + xx);
                            
                     cornerStiffnessFactor[i][j] = (damping + sagFactor * (relaxation * x * x));
                  }
                  else {
                     // The saturated force shrinks with π/2 - |slip|, reaching 0 at a right angle
                     // and changing sign past it. Its sign follows the sine.
                     cornerForce[i][j] = saturationGain * 0.3f * k * xx * (1.5707964f - Math.abs(slipAngle[i][j])) * Math.signum(y);
                     ++analyticalHits;
                     // The stiffness factor continues along the tangent of relaxation·x² at alpha,
                     // so it stays continuous in value and slope where the regime changes.
                     cornerStiffnessFactor[i][j] = (damping + sagFactor * (relaxation * alpha * alpha + 2.0f * relaxation * alpha * (Math.abs(x) - alpha)));
                  }
               }
  
            // Compute forces
               lateralForceTerm[i][j] = speedSquared[i][j] * cornerForce[i][j] * FastMath.cos(wheelAngle[i][j] - slipAngle[i][j]);
               // The component of the sample force normal to lateralForceTerm is split into x and
               // z below by the sample's azimuth.
               forceMagnitude[i][j] = -cornerForce[i][j] * speedSquared[i][j] * FastMath.sin(wheelAngle[i][j] - slipAngle[i][j]) -
                  cornerStiffnessFactor[i][j] * speedSquared[i][j] * FastMath.cos(wheelAngle[i][j] - slipAngle[i][j]);
               forceXTerm[i][j] = sign * cosAzimuth[j] * forceMagnitude[i][j];
               forceZTerm[i][j] = -sign * sinAzimuth[j] * forceMagnitude[i][j];

               // Compute torques
               torqueTerm1[i][j] = -sign * forceMagnitude[i][j] * radii[i];
               torqueTerm2[i][j] = -lateralForceTerm[i][j] * radii[i] * cosAzimuth[j];
               torqueTerm3[i][j] = lateralForceTerm[i][j] * radii[i] * sinAzimuth[j];
            }
         }
   
         // On each concentric circle, compute the integral of radial forces and Mz, and do Gauss quadrature
         totalFx = 0.0f;
         totalFy = 0.0f;
         totalFz = 0.0f;
         totalMx = 0.0f;
         totalMy = 0.0f;
         totalMz = 0.0f;
         this.totalTorque = 0.0f;

         for (int i = 0; i < radialCount; i++) {
            sumFx[i] = 0.0f; sumFy[i] = 0.0f; sumFz[i] = 0.0f;
            sumTx[i] = 0.0f; sumTy[i] = 0.0f; sumTz[i] = 0.0f;
            sumAlphaSquared[i] = 0.0f;
            for (int j = 0; j < azimuthSamples; j++) {
              sumFx[i] += forceXTerm[i][j];
              sumFy[i] += lateralForceTerm[i][j];
              sumFz[i] += forceZTerm[i][j];
              sumTx[i] += torqueTerm2[i][j];
              sumTy[i] += torqueTerm1[i][j];
              sumTz[i] += torqueTerm3[i][j];
              // alpha^2 weighted by the squared speed
              sumAlphaSquared[i] += (slipAngle[i][j] * slipAngle[i][j] * speedSquared[i][j]);
            }

            // Each ring's sum is weighted by its Gauss weight times the half-width, divided by N,
            // before being added to the totals.
            totalFx += sumFx[i] * radialWeights[i];
            totalFy += sumFy[i] * radialWeights[i];
            totalFz += sumFz[i] * radialWeights[i];
            totalMx += sumTx[i] * radialWeights[i];
            totalMy += sumTy[i] * radialWeights[i];
            totalMz += sumTz[i] * radialWeights[i];
            this.totalTorque += sumAlphaSquared[i] * radialWeights[i];
         }

         // The scale factor is computed in double and cast back, and it applies only to the six
         // force and moment totals, not to totalTorque.
         totalFx = (float) (totalFx * (0.5 * area * speed * density));
         totalFy = (float) (totalFy * (0.5 * area * speed * density));
         totalFz = (float) (totalFz * (0.5 * area * speed * density));
         totalMx = (float) (totalMx * (0.5 * area * speed * density));
         totalMy = (float) (totalMy * (0.5 * area * speed * density));
         totalMz = (float) (totalMz * (0.5 * area * speed * density));
         
         lateralForce = totalFy;
      }

      // contactPoint held per-sample point velocities inside the loop and is reused here for the
      // body's local velocity.
      body.copyLocalVelocity(contactPoint);
      
      float p = lateral ? boost : 0.25f * travel;

      // These terms oppose the in-plane velocity. They grow with p and camberCoefficient, and also
      // with |steeringAngle| through bumpCoefficient.
      float hackFrictionX = -(vx0 + contactPoint.getX()) * 0.005f * p * camberCoefficient;
      float hackFrictionZ = -(vz0 + contactPoint.getZ()) * 0.005f * p * camberCoefficient;
      hackFrictionX = (float)(hackFrictionX - (vx0 + contactPoint.getX()) * Math.abs(steeringAngle) * 0.025 * p * bumpCoefficient);
      hackFrictionZ = (float)(hackFrictionZ - (vz0 + contactPoint.getZ()) * Math.abs(steeringAngle) * 0.025 * p * bumpCoefficient);

      // Stiffness ramps linearly from baseStiffness at boost = threshold to peakValue at boost =
      // travel. For example, base 10, peak 20, threshold 0.2, travel 1 and boost 0.6 give 10 +
      // 10·0.4/0.8 = 15. If travel equals threshold and boost exceeds it, this divides by zero.
      k = baseStiffness;
      if (boost > threshold)
         k = k + (peakValue - baseStiffness) * (boost - threshold) / (travel - threshold);
      // Each rate change combines three parts: a term from the change in the total since the
      // stored previous value, damping of the rates with cross-coupling, and a pull of the
      // position toward the total divided by mass². Both are computed before any state changes.
      float zSpin = (2 * k * inertia * (totalMz - prevMz)) / (mass * timeStep) - (2 * k / mass) * (yawRate + couplingFactor * lateralVelocity) + (totalMz - longitudinalPosition) / (mass * mass);
      float xSpin = (2 * k * inertia * (totalMx - prevMx)) / (mass * timeStep) - (2 * k / mass) * (lateralVelocity - couplingFactor * yawRate) + (totalMx - lateralPosition) / (mass * mass);
      
      // settle snaps the positions to the totals and leaves the previous values untouched.
      // Otherwise the positions step with the old rates and the previous values take the current
      // totals.
      if (settle) {
         longitudinalPosition = totalMz;
         lateralPosition = totalMx;
      } else {
         longitudinalPosition += timeStep * yawRate;
         lateralPosition += timeStep * lateralVelocity;
         prevMz = totalMz;
         prevMx = totalMx;
      }
      // The rates update after the positions, so the positions above always use the rates from
      // before this step.
      lateralVelocity += timeStep * xSpin;
      yawRate += timeStep * zSpin;


      // The world force carries only the vertical total, plus verticalGain·drive once boost
      // reaches 80% of travel.
      forceVector.setY(totalFy);
      
      if (boost >= 0.8f * travel)
         forceVector.addY(verticalGain * drive);

  //Сила в мировой системе координат     
      forceVector.setX(0.0f);
      forceVector.setZ(0.0f);
      body.rotateVector(worldForce, forceVector);
      
      force.set(worldForce);      
      
//сила в ЛСК
      forceVector.setY(0.0f);
      forceVector.setX(totalFx + hackFrictionX);
      forceVector.setZ(totalFz + hackFrictionZ);
      body.rotateVector(localForce, forceVector);
      position.set(localForce);

//сила в Локальной системе координат относительно ЦМ
      MatrixUtil.multiply(centerForce, centre, forceVector);
      surface.set(centerForce);

      // Rotates the filtered positions by heading and flips them with sign. For example, heading 0
      // gives x = sign·longitudinalPosition and z = -sign·lateralPosition.
      moment.setX(sign * longitudinalPosition * FastMath.cos(heading) + sign * lateralPosition * FastMath.sin(heading));
      moment.setZ(sign * longitudinalPosition * FastMath.sin(heading) - sign * lateralPosition * FastMath.cos(heading));

      if (boost >= 0.8f * travel) {
         moment.addX(forwardGain * bay);
         moment.subZ(trailingOffset * frontTwist);
      }

      // The y moment is zeroed when lateral is set, yet the return value below still carries
      // sign·totalMy.
      if (lateral) 
         moment.setY(0.0f);
      else
         moment.setY(-totalMy);
      
      // This is the fraction of samples in the saturated regime, e.g. 16 of 64 gives 0.25. A
      // separate call keeps the fraction that belongs to the totals it reuses.
      if (!separate)
         progress = ((float)analyticalHits) / ((float)(azimuthSamples * radialCount));

      return sign * totalMy;
   }

   /**
    * Returns the saturated fraction from the last sampling pass.
    */
   public final float getProgress() {
      return progress;
   }

   /**
    * Holds totalFy from the last sampling pass, without the verticalGain addition.
    */
   public final float getLateralForce() {
      return lateralForce;
   }

   /**
    * Returns the Gauss-weighted sum of slip²·speed² from the last sampling pass, without the area,
    * speed and density scale.
    */
   public final float getTotalTorque() {
      return totalTorque;
   }

   /**
    * Bisects the curve parameter over [-1, 1] for ten steps, aiming for outForce.y =
    * -lateralVelocity. The final bracket is 2/1024, about 0.002, wide. Each step feeds the wheel's
    * curve value as steering and speed times its normalized curve as boost. Every evaluation runs
    * with settle on, so the rates and positions change as a side effect.
    */
   public final float findRoot(final float lateralVelocity, final float yRate, final float speed, final SteeringWheel wheel, final int frame) {
   
      float a, b;
      float result;
      int i;
      float fa, fc;
      final int sanityLimit = 10;
      
      outForce.setZero();
      outVelocity.setZero();
      outMoment.setZero();
      outAux.setZero();
      inputVelocity.setZero();
      outPatch.setZero();

      // finds the zero-point of the lateral force vs turn function by bisection
      a = -1;
      b = 1;
      inputVelocity.setY(yRate);
      float curveA = -1;
      float valueA = wheel.getCurveValue(curveA, frame);
      float boostA = speed * wheel.getNormalizedCurve(curveA, frame);
      computeForcesFull(valueA, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, outForce, outVelocity, outMoment, outAux, inputVelocity, boostA, outPatch, false, true, false);
      // and get force
      fa = outForce.getY() + lateralVelocity;

      float curveB = 1;
      float valueB = wheel.getCurveValue(curveB, frame);
      float boostB = speed * wheel.getNormalizedCurve(curveB, frame);
      computeForcesFull(valueB, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, outForce, outVelocity, outMoment, outAux, inputVelocity, boostB, outPatch, false, true, false);

      for (i = 0; i < sanityLimit; i++) {
         result = 0.5f * (a + b);
         float value = wheel.getCurveValue(result, frame);
         float boostC = speed * wheel.getNormalizedCurve(result, frame);
         computeForcesFull(value, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, outForce, outVelocity, outMoment, outAux, inputVelocity, boostC, outPatch, false, true, false);

         // get force
         fc = outForce.getY() + lateralVelocity;

         // A sign change means the root lies between a and the midpoint. Otherwise, including when
         // fc·fa is exactly 0, a moves up. With no sign change anywhere, the bracket closes in on
         // 1.
         if (fc * fa < 0)
            b = result;
         else {
            a = result;
            fa = fc;
         }
      }
      // return the midpoint of the final bracket
      return 0.5f * (a + b);
   }

   /**
    * The spin is (0, speed, 0), i sets the steering and area acts as boost. It returns moment.y,
    * which is -totalMy.
    */
   public final float probeLateral(float i, float area, float speed) {
      inputVelocity.setZero();
      inputVelocity.setY(speed);
      computeForcesFull(i, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, outForce, outVelocity, outMoment, outAux, inputVelocity, area, outPatch, false, true, false);
      return outVelocity.getY();
   }   
   

   /**
    * The arguments pass through by position, so load becomes lateralVelocity, inflow becomes yRate
    * and rpmGain becomes speed.
    */
   public final float solve(float load, float inflow, float rpmGain, SteeringWheel wheel, int row) {
      return findRoot(load, inflow, rpmGain, wheel, row);
   }

   /**
    * The arguments pass through by position: pitch becomes i, rpm becomes area and inflow becomes
    * speed.
    */
   public final float evaluate(float pitch, float rpm, float inflow) {
      return probeLateral(pitch, rpm, inflow);
   }
}
