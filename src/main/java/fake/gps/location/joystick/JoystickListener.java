package fake.gps.location.joystick;

/**
 * Receives JoystickView reports: angle in degrees clockwise from up, strength 0 to 100 and the
 * sector 1..8 (0 when centred).
 */
public interface JoystickListener {
    void onMove(int angle, int strength, int direction);
}
