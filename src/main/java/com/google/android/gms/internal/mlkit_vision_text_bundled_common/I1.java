/*
 * Builds one default instance when the class loads and passes it to y5.d; i returns objects chosen
 * by a one-based code.
 */
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

public final class I1 extends y5 {
    private static final I1 zbb = new I1();
    private int zbd;
    private int zbf;
    private w1 zbh;
    /**
     * Instances start with zbe at 1.0 and zbg at 0.3f.
     */
    private double zbe = 1.0d;
    private float zbg = 0.3f;

    static {
        y5.d(I1.class, zbb);
    }

    // Answers the base class by code: default instance, builder, new instance or field layout.
    @Override
    public final Object i(int i, y5 other) {
        // i=6 gives step 5 and returns zbb; i=2 gives step 1 and, like any code outside 1 to 6,
        // returns null.
        int step = i - 1;
        if (step != 0) {
            if (step != 2) {
                if (step != 3) {
                    if (step != 4) {
                        if (step != 5) {
                            return null;
                        }
                        return zbb;
                    }
                    return new q1(zbb);
                }
                return new I1();
            }
            Object[] objects = {"", "", "", "", ""};
            I1 defaultInstance = zbb;
            return new X5(defaultInstance, "", objects);
        }
        return (byte) 1;
    }
}
