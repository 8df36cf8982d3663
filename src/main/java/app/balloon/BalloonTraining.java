/*
 * Runs a balloon training round. A setup dialog chooses balloon count, formation, scale and
 * difficulty. start lays the balloons out on a ring beyond the helicopter's start position, and
 * spawnBalloons builds a balloon model plus a rope for each one, anchored at ground level and
 * registered with the contact manager, the object registry and the helicopter. The vectors are
 * parallel by index: entry i of balloonTypes, balloonPositions, balloonOffsets, balloonNodes and
 * ropes all describe the same balloon. pendingCount counts down through decrementTimer, arming a
 * cooldown that tick runs out before respawning the whole set.
 */
package app.balloon;

import java.awt.Frame;
import java.util.Vector;

import app.demo.session.AppContext;
import app.demo.session.AppManager;
import app.dialog.ErrorDialog;
import app.effects.Explosion;
import app.license.ProtectionLicense;
import app.mode.ModeManager;
import app.mode.NetworkMode;
import app.paths.ResourcePaths;
import app.physics.RigidBody;
import app.physics.collision.Collidable;
import app.physics.collision.Collidable2;
import app.physics.collision.Collider;
import app.physics.collision.ContactManager;
import app.physics.collision.Body;
import app.physics.collision.PhysicsConnector;
import app.physics.collision.PhysicsListener;
import app.physics.collision.PhysicsUpdatable;
import app.scene.debris.Debris;
import app.scene.BalloonObject;
import app.scene.HelicopterEvent;
import app.scene.SceneObject;
import app.scene.loader.ModelFactory;
import app.settings.Settings;
import app.world.WorldBuilder;
import game.blade.ObjectRegistry;
import org.openmali.FastMath;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.scenegraph.Node;

/**
 * Set as the listener on every rope it creates.
 */
public final class BalloonTraining
  implements PhysicsListener, Resettable
{
  private SetupDialog setupDialog;
  private boolean trainingActive;
  
  private int balloonCount;
  private int formation;
  private int radius;
  private int scaleIndex;
  private int difficulty;
  
  /**
   * Indexed by scale level 1 to 5. Entry 0 is never read, because level 0 is replaced by a random
   * level first.
   */
  private float[] scales = new float[] { 0.0F, 0.5F, 0.75F, 1.0F, 1.25F, 1.5F };
  
  /**
   * Per-type tables indexed by balloon type 1 to 5; the 0 entries let the type number serve
   * directly as the index.
   */
  private float[] dampings = new float[] { 0.0F, 0.001F, 0.001F, 0.004F, 0.02F, 0.025F };
  private float[] stiffnesses = new float[] { 0.0F, 5.0F, 5.0F, 10.0F, 10.0F, 15.0F };
  private float[] masses = new float[] { 0.0F, 5.0E-4F, 5.0E-4F, 5.0E-4F, 8.0E-4F, 0.001F };
  private float[] radii = new float[] { 0.0F, 0.34F, 0.4F, 1.33F, 3.15F, 6.16F };
  private float[] heights = new float[] { 0.0F, 0.03F, 0.03F, 0.1F, 0.24F, 0.47F };
  private float[] densities = new float[] { 0.0F, 0.13F, 0.13F, 0.282F, 0.5F, 0.785F };
  private float[] volumes = new float[] { 0.0F, 4.8E-4F, 4.8E-4F, 0.00367F, 0.01544F, 0.04712F };
  
  private AppContext helicopter;
  
  private Vector balloonNodes = new Vector();
  private Vector ropes = new Vector();
  
  private Vector balloonPositions = new Vector();
  private Vector balloonOffsets = new Vector();
  private Vector balloonTypes = new Vector();
  
  /**
   * Settings store an index into this array, so setting 0 means one balloon and setting 9 means
   * ten.
   */
  String[] levelLabels = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
  
  /**
   * Reused by updateSensor on every call instead of allocating new objects.
   */
  private Point3f position;
  private float[] positionBuffer;
  private Explosion bang;
  
  /**
   * pendingCount starts at balloonCount on each spawn; cooldown counts down in ticks before a
   * respawn.
   */
  private int pendingCount;
  private int cooldown;
  
  public BalloonTraining()
  {
    this.scaleIndex = Settings.getInstance().getScaleIndex();
    this.balloonCount = Integer.parseInt(this.levelLabels[Settings.getInstance().getBalloonCount()]);
    this.formation = Settings.getInstance().getFormation();
    this.radius = Settings.getInstance().getRadius();
    this.difficulty = Settings.getInstance().getDifficulty();
    
    this.trainingActive = false;
    this.setupDialog = null;
    
    this.position = new Point3f();
    this.positionBuffer = new float[3];
    this.bang = null;
  }
  
  public final void setHelicopter(AppContext h)
  {
    this.helicopter = h;
  }
  
  /**
   * The session is paused while the setup dialog shows and resumed once setVisible returns. Only
   * then are the chosen settings read back.
   */
  public final void show(Frame p, AppContext h)
  {
    if (h.getPlayerObject() == null)
    {
      new ErrorDialog(p, "No helicopter selected");
      return;
    }
    AppManager.getInstance().stopSession();
    
    if (this.setupDialog == null) {
      this.setupDialog = new SetupDialog(p, h, this);
    }
    this.setupDialog.refresh();
    this.setupDialog.setVisible(true);
    
    AppManager.getInstance().startSession();
    
    boolean wasActive = this.trainingActive;
    
    this.trainingActive = this.setupDialog.isTrainingActive();
    this.scaleIndex = this.setupDialog.settings.getScaleIndex();
    this.balloonCount = Integer.parseInt(this.levelLabels[this.setupDialog.settings.getBalloonCount()]);
    this.formation = this.setupDialog.settings.getFormation();
    this.radius = this.setupDialog.settings.getRadius();
    this.difficulty = this.setupDialog.settings.getDifficulty();
    // An earlier round's balloons are removed before a new round is chosen.
    if ((this.trainingActive) && (wasActive)) {
      removeBalloons();
    }
    if (this.trainingActive)
    {
      // Choosing training sets only the TRAINING flag and clears the registry. trainingActive
      // stays false here, and balloons appear only through begin or the respawn in tick.
      this.trainingActive = false;
      Environment.getInstance().setFlag(Environment.TRAINING, true);
      ObjectRegistry.getInstance().clear();
    }
    else
    {
      Environment.getInstance().setFlag(Environment.TRAINING, this.trainingActive);
    }
    // The helicopter is reset whatever the user chose.
    if (h.getPlayerObject() != null) {
      h.getPlayerObject().getPhysicsBody().reset();
    }
  }
  
  /**
   * Only the call that brings the count to exactly zero arms the 10000-tick cooldown; if the count
   * drops below zero, the cooldown is never armed again.
   */
  public final void decrementTimer()
  {
    this.pendingCount -= 1;
    if (this.pendingCount == 0) {
      this.cooldown = 10000;
    }
  }
  
  public final void updateSensor(Debris d)
  {
    // bang exists only when physics was enabled at start, so without physics this does nothing.
    if ((this.bang != null) && (this.helicopter.isPhysicsEnabled()))
    {
      d.getPosition(this.position);
      this.positionBuffer[0] = this.position.getX();
      this.positionBuffer[1] = this.position.getY();
      this.positionBuffer[2] = this.position.getZ();
      
      this.bang.setPosition(this.positionBuffer);
      this.bang.applyCollisions();
    }
  }
  
  public final void stop()
  {
    this.trainingActive = false;
    
    removeBalloons();
    
    ModeManager.getInstance().deactivate(NetworkMode.TRAINING_WITH_OBJECTS);
  }
  
  private boolean start(boolean centerInFront)
  {
    // An expired license tears down any round and starts nothing.
    if (ProtectionLicense.getInstance().isExpired())
    {
      stop();
      return false;
    }
    // The explosion is created once and kept for later rounds.
    if (this.bang == null) {
      if (this.helicopter.isPhysicsEnabled()) {
        this.bang = new Explosion(ResourcePaths.getBangSoundPath(), false, false, 1.0F);
      } else {
        this.bang = null;
      }
    }
    this.helicopter.prepare();
    
    this.trainingActive = true;
    
    ModeManager.getInstance().activate(NetworkMode.TRAINING_WITH_OBJECTS);
    boolean ok;
    SceneObject playerObject;
    if ((playerObject = this.helicopter.getPlayerObject()) != null)
    {
      Vector3f startPosition = playerObject.getPhysicsBody().getInitialPosition();
      
      this.balloonPositions.clear();
      this.balloonOffsets.clear();
      this.balloonTypes.clear();
      
      // The ring centre moves outward along the line from the origin through the start position,
      // by distanceFromPlayer minus 1. For example, a start of (3,?,4) with radius 1 gives
      // distance 5, scale factor (5+3-1)/5 = 1.4 and centre (4.2, 5.6), with a ring radius of 3.
      float distanceFromPlayer = 2 + this.radius;
      float centerX = startPosition.getX();
      float centerZ = startPosition.getZ();
      
      float distanceFromOrigin = FastMath.sqrt(centerX * centerX + centerZ * centerZ);
      
      // a helicopter above the origin gives no direction to shift in, so the ring stays around it
      float centerXShifted = distanceFromOrigin == 0.0F ? centerX : centerX * (distanceFromOrigin + distanceFromPlayer - 1.0F) / distanceFromOrigin;
      float centerZShifted = distanceFromOrigin == 0.0F ? centerZ : centerZ * (distanceFromOrigin + distanceFromPlayer - 1.0F) / distanceFromOrigin;
      for (int i = 0; i < this.balloonCount; i++)
      {
        int formationIndex = 0;
        // Formation 0 picks types 1 to 5 at random, -1 picks 1 to 3, -2 picks 3 to 5; any other
        // value fixes the type.
        switch (this.formation)
        {
        case 0: 
          formationIndex = 1 + (int)Math.floor(Math.random() * 5.0D);
          break;
        case -1: 
          formationIndex = 1 + (int)Math.floor(Math.random() * 3.0D);
          break;
        case -2: 
          formationIndex = 3 + (int)Math.floor(Math.random() * 3.0D);
          break;
        default: 
          formationIndex = this.formation;
        }
        this.balloonTypes.add(Integer.valueOf(formationIndex));
        
        // Larger types float their offset point higher, by 0.1 per type above the ground.
        float formationSpacing = 0.1F * formationIndex;
        

        // Balloon i sits at angle 2πi/balloonCount, so balloons are spaced evenly around the ring.
        float xunit = FastMath.cos(6.2831855F * i / this.balloonCount);
        float zunit = FastMath.sin(6.2831855F * i / this.balloonCount);
        
        float x = centerXShifted + distanceFromPlayer * xunit;
        float z = centerZShifted + distanceFromPlayer * zunit;
        
        // The balloon's own start point is placed 0.5 further out than its rope anchor.
        float tiltedX = x + 0.5F * xunit;
        float tiltedZ = z + 0.5F * zunit;
        
        this.balloonPositions.add(new Point3f(x, WorldBuilder.getGroundHeight(x, z), z));
        
        this.balloonOffsets.add(new Point3f(tiltedX, WorldBuilder.getGroundHeight(x, z) + formationSpacing + 0.01F, tiltedZ));
      }
      // Contact handling stays off until removeBalloons turns it back on.
      ContactManager.getInstance().setEnabled(false);
      


      spawnBalloons(centerInFront);
      ok = true;
    }
    else
    {
      ok = false;
    }
    if (!ok)
    {
      stop();
      Environment.getInstance().setFlag(Environment.TRAINING, false);
      return false;
    }
    return true;
  }
  
  public final boolean begin()
  {
    return start(true);
  }
  
  /**
   * Resets every balloon body, then reattaches each rope to its balloon's anchor 1 and to its
   * ground point before advancing all ropes.
   */
  public final void update()
  {
    for (int i = 0; i < this.balloonNodes.size(); i++) {
      ((SceneObject)this.balloonNodes.get(i)).getPhysicsBody().reset();
    }
    for (int i = 0; i < this.ropes.size(); i++)
    {
      Body rope;
      if ((rope = (Body)this.ropes.get(i)) != null)
      {
        SceneObject object;
        if ((object = (SceneObject)this.balloonNodes.get(i)) != null) {
          rope.attachTo((Collidable2)object.getPhysicsBody(), 
            ((PhysicsConnector)object.getPhysicsBody()).getAnchor(1));
        }
        ((Collidable2)object.getPhysicsBody()).attachBody(rope, false);
        
        rope.anchorTo(null, (Tuple3f)this.balloonPositions.get(i));
      }
    }
    for (int i = 0; i < this.ropes.size(); i++) {
      ((Body)this.ropes.get(i)).update();
    }
  }
  
  /**
   * When the cooldown runs out, the round is rebuilt with start(false), so the helicopter is not
   * reset.
   */
  public final void tick()
  {
    Environment.getInstance().updateEnvironment();
    if (this.cooldown > 0)
    {
      this.cooldown -= 1;
      if (this.cooldown == 0)
      {
        stop();
        start(false);
      }
    }
  }
  
  private void spawnBalloons(boolean centerInFront)
  {
    // Each spawn restarts the count from the full balloon count.
    this.pendingCount = this.balloonCount;
    for (int i = 0; i < this.balloonCount; i++)
    {
      String model = "Balloon" + this.balloonTypes.get(i) + ".obj";
      
      BalloonObject balloonNode = ModelFactory.createBalloon(
        model, 
        this.helicopter, 
        this.heights[((Integer)this.balloonTypes
        .get(i)).intValue()], 
        this.radii[((Integer)this.balloonTypes
        .get(i)).intValue()], 
        this.densities[((Integer)this.balloonTypes
        .get(i)).intValue()], 
        this.volumes[((Integer)this.balloonTypes.get(i)).intValue()]);
      

      balloonNode.getPhysicsBody().setInitialPosition(
        ((Point3f)this.balloonOffsets.get(i)).getX(), 
        ((Point3f)this.balloonOffsets.get(i)).getY(), 
        ((Point3f)this.balloonOffsets.get(i)).getZ());
      
      this.balloonNodes.add(balloonNode);
      Collidable balloonBody = (Collidable)balloonNode
        .getPhysicsBody();
      
      // scale index 0 picks a random scale
      int level;
      if ((level = this.scaleIndex) == 0) {
        level = (int)Math.floor(Math.random() * 5.0D) + 1;
      }
      float balloonScale = this.scales[level];
      int stacks = 1;
      // Harder levels give longer ropes more segments. At scale 1.25, difficulty 1 gives 1+6 = 7
      // stacks and difficulty 2 gives 1+12 = 13; any other difficulty gives 1.
      switch (this.difficulty)
      {
      case 0: 
        stacks = 1;
        break;
      case 1: 
        stacks = 1 + (int)(balloonScale / 0.2D);
        break;
      case 2: 
        stacks = 1 + (int)(balloonScale / 0.1D);
      }
      // Damping is scaled by the balloon's scale; stiffness and mass come from the type tables.
      Body rope = new Body(
        this.dampings[((Integer)this.balloonTypes.get(i)).intValue()] * 
        balloonScale, balloonScale, 
        this.stiffnesses[((Integer)this.balloonTypes.get(i)).intValue()], 
        this.masses[((Integer)this.balloonTypes.get(i)).intValue()], 
        stacks, 1, 1);
      
      rope.setListener(this);
      this.ropes.add(rope);
      
      // The rope is fixed at its ground point first, then tied to the balloon's anchor 1, and the
      // balloon is linked back to the rope.
      rope.anchorTo(null, (Tuple3f)this.balloonPositions.get(i));
      
      rope.attachTo((Collidable2)balloonBody, 
        ((PhysicsConnector)balloonBody).getAnchor(1));
      ((Collidable2)balloonBody).attachBody(rope, false);
      
      // Every registration made here is undone in removeBalloons.
      ContactManager.getInstance().registerCollidable(balloonBody);
      ObjectRegistry.getInstance().register(rope);
      ContactManager.getInstance().registerUpdatable(rope);
      
      rope.bindTo(this.helicopter);
      
      this.helicopter.addEvent(new HelicopterEvent(balloonNode, this.helicopter
        .getRoot()));
      balloonNode.applyCollisions();
    }
    SceneObject playerObject;
    // Only begin passes true, which resets the helicopter to its start.
    if (((playerObject = this.helicopter.getPlayerObject()) != null) && (centerInFront)) {
      playerObject.getPhysicsBody().reset();
    }
  }
  
  /**
   * Reverses spawnBalloons for every rope and balloon, then clears both vectors. The position,
   * offset and type vectors are left for start to clear.
   */
  private void removeBalloons()
  {
    for (int i = 0; i < this.ropes.size(); i++)
    {
      ObjectRegistry.getInstance().unregister((Collider)this.ropes.get(i));
      ((Body)this.ropes.get(i)).unbindFrom(this.helicopter);
      
      ContactManager.getInstance().unregisterUpdatable((PhysicsUpdatable)this.ropes.get(i));
    }
    for (int i = 0; i < this.balloonNodes.size(); i++)
    {
      this.helicopter.removeEvent(new HelicopterEvent((Node)this.balloonNodes.get(i), this.helicopter
        .getRoot()));
      RigidBody physicsBody; if (((physicsBody = ((SceneObject)this.balloonNodes.get(i))
        .getPhysicsBody())) instanceof Collidable) {
        ContactManager.getInstance().unregisterCollidable((Collidable)physicsBody);
      }
    }
    this.ropes.clear();
    this.balloonNodes.clear();
    ContactManager.getInstance().setEnabled(true);
  }
  
  /**
   * A null rope fails the instanceof test and is ignored. Otherwise the rope is tied to the body
   * at its current centre, converted to the body's local anchor.
   */
  public final void attachBalloon(Body rope, Collidable2 body)
  {
    if ((rope instanceof Body))
    {
      Point3f center = new Point3f();
      rope.getCenter(center);
      rope.attachTo(body, ((PhysicsConnector)body)
        .toLocalAnchor(center));
      body.attachBody(rope, false);
    }
  }
  
  public final void detachBalloon(Body rope, Collidable2 body)
  {
    // The rope's attachment is always cleared; the body side is unlinked only when a body is
    // given.
    rope.attachTo(null, null);
    if (body != null) {
      body.detachBody(rope);
    }
  }
}
