// Stand-in for Google Fit (com.google.android.gms.fitness), which is not served.
package com.google.android.gms.fitness.data;

import android.content.Context;

/**
 * Stand-in for Google Fit's data source.
 */
public class DataSource {
    final DataType dataType;

    private DataSource(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * setType takes raw (0) or derived (1).
     */
    public static class Builder {
        private DataType dataType;

        public Builder setAppPackageName(Context context) {
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setStreamName(String streamName) {
            return this;
        }

        public Builder setType(int type) {
            return this;
        }

        public DataSource build() {
            return new DataSource(dataType);
        }
    }
}
