package com.pellarix.framework.http.Enum;

/**
 * Explicit codes via getValue(): WIFI 0, GPRS 1, ALL 2.
 */
public enum TaskMode$Condition {
        WIFI(0),GPRS(1),ALL(2);

        private int value=0;
        private TaskMode$Condition(int value){
            this.value=value;
        }

        public int getValue() {
            return value;
        }
    }
