// Stand-in for Google Fit (com.google.android.gms.fitness), which is not served.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Fit's options (FitnessOptions), under the obfuscated name d the app uses:
 * the data types an app asks for, each with its access (0 read, 1 write).
 */
public class d {
    final Map<DataType, Integer> dataTypes = new HashMap<DataType, Integer>();

    public static Builder c() {
        return new Builder(new d());
    }

    public static class Builder {
        private final d options;

        Builder(d options) {
            this.options = options;
        }

        public Builder a(DataType dataType, int access) {
            options.dataTypes.put(dataType, access);
            return this;
        }

        public d a() {
            return options;
        }
    }
}
