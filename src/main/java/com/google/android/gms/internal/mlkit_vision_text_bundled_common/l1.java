/*
 * Same shape as I1 but with String fields: one default instance is passed to y5.d at class load,
 * and i answers one-based codes.
 */
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

public final class l1 extends y5 {
    private static final l1 zbb = new l1();
    private Object zbe;
    private int zbd = 0;
    /**
     * The three String fields start non-null and zbd starts at zero, so a fresh instance from code
     * 4 holds no null strings.
     */
    private String zbf = "";
    private String zbg = "";
    private String zbh = "";

    static {
        y5.d(l1.class, zbb);
    }

    // Answers the base class by code: default instance, builder, new instance or field layout.
    @Override
    public final Object i(int i, y5 other) {
        // i=5 gives step 4 and returns a new L0_2 built around the default instance; i=4 gives
        // step 3 and a fresh l1.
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
                    return new L0_2(zbb);
                }
                return new l1();
            }
            Object[] objects = {"", "", "", "", ""};
            l1 defaultInstance = zbb;
            return new X5(defaultInstance, "", objects);
        }
        return (byte) 1;
    }
}
