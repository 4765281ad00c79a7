// Stand-in for CameraX's CameraSelector (obfuscated y.q_2) and its Builder (a_2). The stand-in
// device has one camera, which serves either lens facing.
package y;

public final class q_2 {
    private q_2() {
    }

    public static final class a_2 {
        /** requireLensFacing: 1 back, 0 front */
        public a_2 b(int lensFacing) {
            return this;
        }

        /** build */
        public q_2 a() {
            return new q_2();
        }
    }
}
