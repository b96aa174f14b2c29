package u0;

/**
 * Whether BubbleTask has already warmed up the web engine in this process.
 */
public final class q_2 {
    public static boolean a;
}
