/*
 * Singleton motion scheme exposing six shared spring specs. The bouncy specs all use 0.9f as the
 * first spring argument and the no-bounce specs use 1.0f. The second argument rises from slow to
 * fast: 300, 700 and 1400 for bouncy, 800, 1600 and 3800 for no-bounce.
 */
package app.lambdas;

import animation.AnimationSpecs;
import animation.SpringSpec;

public final class MotionDefaults implements MotionScheme {
    public static final MotionDefaults instance = new MotionDefaults();
    public static final SpringSpec mediumBouncySpring = AnimationSpecs.spring(0.9f, 700.0f, null, 4);
    public static final SpringSpec fastBouncySpring = AnimationSpecs.spring(0.9f, 1400.0f, null, 4);
    public static final SpringSpec slowBouncySpring = AnimationSpecs.spring(0.9f, 300.0f, null, 4);
    public static final SpringSpec fastNoBounceSpring = AnimationSpecs.spring(1.0f, 3800.0f, null, 4);
    public static final SpringSpec slowNoBounceSpring = AnimationSpecs.spring(1.0f, 800.0f, null, 4);
    public static final SpringSpec mediumNoBounceSpring = AnimationSpecs.spring(1.0f, 1600.0f, null, 4);
}
