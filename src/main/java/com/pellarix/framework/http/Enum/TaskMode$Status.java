package com.pellarix.framework.http.Enum;

/**
 * Explicit codes via getValue(): WAIT 0, DOWNLOADING 1, FINISH 2, FAILE 3.
 */
public enum TaskMode$Status {
        WAIT(0),DOWNLOADING(1),FINISH(2),FAILE(3);

        private int value=0;
        private TaskMode$Status(int value){
            this.value=value;
        }

        public int getValue() {
            return value;
        }
    }
