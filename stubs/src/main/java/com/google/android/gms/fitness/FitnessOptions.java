// Stand-in for Google Fit (com.google.android.gms.fitness), which is not served.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;

/**
 * Stand-in for Google Fit's options under their plain name; the same thing as d.
 */
public class FitnessOptions extends d {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final FitnessOptions options = new FitnessOptions();

        public Builder addDataType(DataType dataType, int access) {
            options.dataTypes.put(dataType, access);
            return this;
        }

        public FitnessOptions build() {
            return options;
        }
    }
}
