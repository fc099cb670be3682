// Stand-in for Google Fit (com.google.android.gms.fitness), which is not served.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Fit's options: the data types an app asks for, each with its access (0 read,
 * 1 write).
 */
public class FitnessOptions {
    final Map<DataType, Integer> dataTypes = new HashMap<DataType, Integer>();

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
