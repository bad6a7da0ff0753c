package co.selvevia.poli.helpers;

import java.util.Random;

public class UtilRandom {

    /**
     * Both ends are included: (0, 2) gives 0, 1 or 2.
     */
    public static int getRandomNumberInRange(int min, int max) {
        return new Random().nextInt((max - min) + 1) + min;
    }
}
