package b.b.a.c;

/** Stand-in for FastBle's scan rule under its obfuscated name: only the scan time-out is set. */
public class b_2 {
    long timeout = 10000;

    public long timeout() {
        return timeout;
    }

    public static class a_2 {
        private final b_2 rule = new b_2();

        public a_2 c(long timeout) {
            rule.timeout = timeout;
            return this;
        }

        public b_2 b() {
            return rule;
        }
    }
}
