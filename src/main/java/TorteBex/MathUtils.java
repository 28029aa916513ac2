package TorteBex;

class MathUtils {
    /**
     * Math.tanh does the work; the result lies between -1 and 1.
     */
    static double tanh(double x) {
        return Math.tanh(x);
    }
}
