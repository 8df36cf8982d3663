package app.zaldetro;

/**
 * A main rotor as the tail rotor's trim sees it (StringExcitation.computeContacts).
 */
public interface ForceSource {

    /**
     * Finds the collective stick position in -1..1 at which the rotor's thrust carries the load.
     *
     * @param load the weight to carry (negative, as a Y force)
     * @param inflow the induced inflow velocity
     * @param rpmGain rotor rpm at full throttle
     * @param wheel the transmitter mixer whose curves map the stick to pitch and throttle
     * @param row the curve row (flight mode)
     */
    float solve(float load, float inflow, float rpmGain, SteeringWheel wheel, int row);

    /** @return the rotor's yaw torque at the given pitch, rpm and inflow */
    float evaluate(float pitch, float rpm, float inflow);
}
