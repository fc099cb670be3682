// Stand-in for Google Fit (com.google.android.gms.fitness), which is not served.
package com.google.android.gms.fitness.data;

import android.content.Context;

/**
 * Stand-in for Google Fit's data source (DataSource), under the obfuscated name a_2 the app uses.
 */
public class a_2 {
    final DataType dataType;

    private a_2(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * Builder (DataSource.Builder): a(Context) sets the app, a(DataType) the type, b(String) the
     * stream name, a(int) raw (0) or derived (1), a() builds.
     */
    public static class a_3 {
        private DataType dataType;

        public a_3 a(Context context) {
            return this;
        }

        public a_3 a(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public a_3 b(String streamName) {
            return this;
        }

        public a_3 a(int type) {
            return this;
        }

        public a_2 a() {
            return new a_2(dataType);
        }
    }
}
