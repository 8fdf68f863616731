/*
 * Collects the weight names a landscape declares in two lists, plain and biased, each kept in the
 * order added, which toString reports.
 */
package yo.lib.mp.gl.landscape.context;

import java.util.ArrayList;
import java.util.List;

/** The named weights a landscape declares, plain and biased. */
public class LandscapeWeights {
    /**
     * Names are never removed, and a name added twice appears twice.
     */
    private final List<String> weights = new ArrayList<>();
    private final List<String> biasedWeights = new ArrayList<>();

    public void addWeight(String name) {
        weights.add(name);
    }

    public void addBiasedWeight(String name) {
        biasedWeights.add(name);
    }

    @Override
    public String toString() {
        // One plain name "a" and no biased names read: weights [a], biased []
        return "weights " + weights + ", biased " + biasedWeights;
    }
}
